package app.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import app.graphics.Board;
import app.graphics.ColorPalette;
import app.graphics.Score;
import app.util.Wallet;

import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.List;

/*
 * The score animation is used to display the score gained by a combo
 */
public final class ScoreAnimation implements GameAnimation
{
    /* The list of scores to be displayed */
    private List<Score> scores;

    /* Used to paint the numbers on the screen */
    private Paint paint;

    /* The gameView will get notified when the score changes */
    private ClassicGameView gameView;

    /* Dimension of a cell for cellSize */
    private float cellSize;

    /* Density is required as we specify dimension in SP's */
    private float scaledDensity;

    /* Used to draw the animation: scores fade out from alpha = 255 after the first 15 frames */
    private int alpha;

    /* Counts the number of frames displayed */
    private int frameCounter;

    /* Used to compute the animation parameters */
    private float riseSpeed;
    private float textY;

    /* Flag indicating if the animation has started or not */
    private boolean started = false;

    /*
     * Creates a new ScoreAnimation for a series of scores
     */
    public ScoreAnimation(ClassicGameView gameView, Board board, int cellSize, List<Score> scores) {
        this.gameView = gameView;
        this.cellSize = cellSize;
        this.scores = scores;

        this.paint = new Paint();
        this.paint.setTypeface(Typeface.createFromAsset(gameView.getContext().getAssets(), "fonts/GRO_BOLD.ttf"));
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.alpha = 255;
        this.frameCounter = 0;
        // Text starts half a cell down and rises cellSize/50 per frame. With cellSize 100 it
        // starts at 50 and moves 2 per frame, 60 over 30 frames.
        this.textY = this.cellSize / 2f;
        this.riseSpeed = this.cellSize / 50f;
        // scaledDensity converts the score's size from sp to pixels in draw.
        this.scaledDensity = gameView.getResources().getDisplayMetrics().scaledDensity;
    }

    /*
     * Stops the animation and notifies the redraw of the score
     */
    @Override
    public void stop() {
        if (!started) return;
        started = false;
        AnimationPool.onFinished(this);
        gameView.notifyScoreChanged();
    }

    /*
     * Starts the animation and updates the player's score
     */
    @Override
    public void start() {
        if (started) return;
        started = true;
        // An empty list finishes at once, and the loop below then does nothing.
        if(scores.isEmpty()) stop();
        // Points go to the wallet at start, not when the animation ends. The guard keeps this to
        // once per animation.
        for (Score s : scores) {
            Wallet.addScore(s.getValue());
            gameView.notifyScoreChanged();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || o.getClass() != ScoreAnimation.class) return false;

        ScoreAnimation other = (ScoreAnimation) o;
        return scores.equals(other.scores);
    }

    @Override
    public View getView() {
        return gameView;
    }

    @Override
    public int hashCode() {
        return scores.hashCode();
    }

    @Override
    public String toString() {
        return "[ScoreAnimation, hash = " + hashCode() + "]";
    }

    /*
     * Updates a single frame of the animation
     */
    @Override
    public void draw(Canvas cv) {
        if (frameCounter >= 30) return;

        for (Score score : scores) {
            paint.setColor(ColorPalette.colorAt(score.getColor()));
            // getTextSize is in sp.
            paint.setTextSize(scaledDensity * score.getTextSize());
            paint.setAlpha(alpha);
            // Centred over the score's cell (x is the row, y the column), textY below its top.
            cv.drawText(score.getText(), (score.getPosition().getY() + 0.5f) * cellSize,
                    score.getPosition().getX() * cellSize + textY, paint);
        }

        /* We update the alpha and stop when it is negative */
        if(frameCounter > 15) {
            alpha -= 15;
            if (alpha <= 0) this.stop();
        }

        // % 1 is always 0, so the text rises every frame.
        if (frameCounter % 1 == 0) {
            textY -= riseSpeed;
        }
        frameCounter++;

        /* Stop after 30 frames */
        if (frameCounter >= 30) this.stop();
    }
}
