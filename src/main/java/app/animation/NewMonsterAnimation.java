package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;

import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.List;

/*
 * Animation run before the upcoming monsters are placed on the board
 */
public final class NewMonsterAnimation implements GameAnimation
{
    /* The list of pending monsters */
    private List<Monster> monsters;

    /* The bitmaps used for drawing the upcoming monsters */
    private Bitmap[] upcomingBitmaps;

    /* The index of the current frame */
    private int frameIndex;

    /* Reference to the board and the view */
    private Board board;
    private ClassicGameView gameView;

    /* Flag indicating if the animation has started or not */
    private boolean started = false;

    /* The current cell size */
    private int cellSize;

    private int frameTick = 0;

    /*
     * Creates a new animation for the upcoming monsters
     */
    public NewMonsterAnimation(ClassicGameView gameView, Board board, List<Monster> monsters, int cellSize) {
        this.gameView = gameView;
        this.board = board;
        this.monsters = monsters;
        upcomingBitmaps = this.gameView.getUpcomingMonstersBitmaps();
        // Starts on the last frame, so the first draw pushes the index past the end and calls
        // stop. The animation lasts a single draw call.
        frameIndex = upcomingBitmaps.length - 1;
        this.cellSize = cellSize;
    }

    /*
     * Stops the animation and places the upcoming monsters
     */
    @Override
    public void stop() {
        if (!started) return;
        started = false;

        // Upcoming monsters reach the board only here, when the animation ends. Each one placed is
        // checked for follow-up animations.
        for(Monster spawnedMonster: board.placeUpcoming()) {
            AnimationPool.checkNewAnimations(gameView, board, cellSize, spawnedMonster);
        }

        AnimationPool.onFinished(this);
    }

    /*
     * Marks the animation as started
     */
    @Override
    public void start() {
        if (started) return;
        started = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || o.getClass() != NewMonsterAnimation.class) return false;

        NewMonsterAnimation other = (NewMonsterAnimation) o;
        return monsters.size() == other.monsters.size() && monsters.containsAll(other.monsters);
    }

    @Override
    public View getView() {
        return gameView;
    }

    @Override
    public int hashCode() {
        int h = 0;
        // Only each monster's x counts (31·x + x = 32·x), so the sum ignores order as equals does.
        // Monsters at x 1 and 2 give 96.
        for (Monster m : monsters) h += m.getX() * 31 + m.getX();
        return h;
    }

    @Override
    public String toString() {
        return "[NewMonsterAnimation, hash = " + hashCode() + "]";
    }

    /*
     * Advances to the next frame and stops once the frames run out
     */
    @Override
    public synchronized void draw(Canvas cv) {
        // Not gated on started. Once the index is past the end, further draws do nothing.
        if (frameIndex >= upcomingBitmaps.length) return;

        if (frameTick % 1 == 0) {
            frameIndex++;
            if (frameIndex >= upcomingBitmaps.length) this.stop();
        }
        frameTick++;
    }
}
