package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.Tool;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.List;

/*
 * A paint animation drawn over a group of monsters, which are repainted once it ends
 */
public final class PaintAnimation implements GameAnimation
{
    /* List of monsters we need to repaint */
    private List<Monster> monsters;

    /* Bitmaps used for animation */
    private Bitmap[] frames;

    /* Index of the current frame */
    private int frameIndex;

    /* The view we draw on, also notified of the used super power */
    private ClassicGameView gameView;

    /* In order to do any computation we need access to the underlying model */
    private Board board;

    /* Used to loop the animation slower */
    private int tick;

    /* Flag indicating if the animation has started or not */
    private boolean started;

    /* All sizes will be multiples of cellSizes */
    private int cellSize;

    /* Colour passed to the board when repainting the monsters */
    private int color;

    /*
     * Creates a PaintAnimation with the given list of bitmaps and target
     */
    public PaintAnimation(ClassicGameView gameView, Board board, int cellSize, List<Monster> monsters, Bitmap[] frames, int color)
    {
        started = false;
        tick = 0;
        frameIndex = 0;

        this.gameView = gameView;
        this.board = board;
        this.cellSize = cellSize;
        this.monsters = monsters;
        this.frames = frames;
        this.color = color;
    }

    /*
     * Stops the animation: repaints the monsters and checks them for
     * follow-up animations
     */
    @Override
    public void stop() {
        // The guard makes the repaint happen once, and only after start.
        if (!started) return;
        started = false;
        // The repaint is applied before the follow-up checks so they see the repainted cells.
        board.paintCells(monsters, color);
        for (Monster monster : monsters) {
            AnimationPool.checkNewAnimations(gameView, board, cellSize, monster);
        }
        gameView.selectSuperPower(Tool.BRUSH, false);
        AnimationPool.onFinished(this);
    }

    /*
     * Manually starts the animation
     */
    @Override
    public void start() {
        if (started) return;
        started = true;
        // Charges one brush use per animation. The started guard keeps a second start from
        // charging again.
        Wallet.useSuperPower(Tool.BRUSH, 1);
        gameView.notifyActivity();
        SoundManager.playSound(R.raw.paint, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || o.getClass() != PaintAnimation.class) return false;

        PaintAnimation other = (PaintAnimation) o;
        // List equality is order-sensitive. hashCode uses the same list, so the two agree.
        return monsters.equals(other.monsters);
    }

    @Override
    public View getView() {
        return gameView;
    }

    @Override
    public int hashCode() {
        return monsters.hashCode();
    }

    @Override
    public String toString() {
        return "[PaintAnimation, hash = " + hashCode() + "]";
    }

    /*
     * Draws the current frame over every target monster
     */
    @Override
    public synchronized void draw(Canvas cv) {
        for (Monster m : monsters) {
            // Left comes from the column (getY) and top from the row (getX). The frame sits at the
            // cell's top-left corner.
            cv.drawBitmap(frames[frameIndex], m.getY() * cellSize, m.getX() * cellSize, null);
        }

        // Frames advance every third draw. With 4 frames the index moves at ticks 0, 3, 6 and 9,
        // and stop runs on the tenth draw.
        if (tick % 3 == 0) {
            frameIndex++;

            // Stops right after the last frame has been shown.
            if (frameIndex >= frames.length) this.stop();
        }
        tick++;
    }
}
