/*
 * Draws a one-shot effect over a single board tile. When it ends, it advances the level and places
 * a special monster at that tile. The pool starts it, draw moves through the frames on a tick
 * counter and calls stop after the last one, and the running flag makes stop do its work only
 * once.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;

import com.dralavia.crazymonsters.view.ClassicGameView;

public final class AutoPlayAnimation implements GameAnimation {

    private int size;
    private ClassicGameView view;
    private Board board;
    private Monster tile;

    private Bitmap bitmap;
    private Bitmap[] frames;

    private int frame;
    private int tick;

    private volatile boolean running;

    public AutoPlayAnimation(ClassicGameView view, Board board, int size, Monster tile, Bitmap bitmap, Bitmap[] frames) {
        this.view = view;
        this.board = board;
        this.size = size;
        this.tile = tile;
        this.bitmap = bitmap;
        this.frames = frames;
    }

    /**
     * Guarded by running, so advanceLevel and placeSpecialMonster happen once even if stop is
     * called again, for example by AnimationPool.remove.
     */
    @Override
    public void stop() {
        if (running) {
            running = false;

            view.advanceLevel();
            board.placeSpecialMonster(tile);

            AnimationPool.onFinished(this);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
        }
    }

    /**
     * Two animations are equal when they hold the same tile object, which is how the pool's queue
     * lookups find this one.
     */
    @Override
    public boolean equals(Object animation) {
        if (this == animation) {
            return true;
        }
        if (animation == null || animation.getClass() != AutoPlayAnimation.class) {
            return false;
        }
        final AutoPlayAnimation other = (AutoPlayAnimation) animation;
        return this.tile == other.tile;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int hashCode() {
        return tile.hashCode();
    }

    @Override
    public String toString() {
        return "[AutoPlayAnimation, hash = " + this.hashCode() + "]";
    }

    @Override
    public void draw(Canvas canvas) {
        if (running) {
            canvas.drawBitmap(bitmap, tile.getY() * size, tile.getX() * size, null);
            // The pixel x comes from getY and the pixel y from getX. frame advances every third
            // tick and stop fires when it reaches 5, so frames[3] to frames[7] show for 1, 3, 3, 3
            // and 3 draws, 13 in all. frames[0] only gives the height used to centre the overlay
            // on the cell.
            canvas.drawBitmap(frames[frame + 3], (tile.getY() * size) - (frames[0].getHeight() / 2) + (size / 2), (tile.getX() * size) - (frames[0].getHeight() / 2) + (size / 2), null);

            if (tick % 3 == 0) {
                if (++frame >= 5) {
                    stop();
                }
            }
            ++tick;
        }
    }
}
