/*
 * Draws a blinking eye over each big monster on the board. The constructor records one anchor
 * point per big monster. draw paints an eye at each anchor whose monster still exists, drops
 * anchors whose cell has become empty, and stops the animation once none remain. Each blink is
 * followed by a pause of about a hundred draws.
 */
package app.animation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import app.util.BitmapLoader;

import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.List;

public final class BigMonsterAnimation implements GameAnimation {

    private ClassicGameView view;
    private Board board;
    private List<Point> cells;

    private Bitmap[] eyeFrames;
    private Bitmap[] largeEyeFrames;
    private int frameIndex;
    private int size;

    private boolean running = false;

    private int tick = 0;
    private int delayCounter = 0;

    public BigMonsterAnimation(ClassicGameView view, Board board, int size) {
        this.view = view;
        this.board = board;
        this.size = size;

        AssetManager assetManager = view.getContext().getAssets();
        // Same frames at two sizes: 0.75 of a cell when getBlockSize() is 2, a full cell otherwise.
        eyeFrames = BitmapLoader.loadBitmaps(assetManager, "graphics/animations/big_monster_eye", (int) (size * 0.75), (int) (size * 0.75));
        largeEyeFrames = BitmapLoader.loadBitmaps(assetManager, "graphics/animations/big_monster_eye", size, size);

        final Monster[][] cells = this.board.getGrid();
        this.cells = new ArrayList<>();

        // Only a BIG cell whose grid index equals the monster's own x and y is kept, so a monster
        // reported from several cells adds one point.
        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cells[i].length; ++j) {
                if (cells[i][j].getType() == CellType.BIG) {
                    if (i == cells[i][j].getX() && j == cells[i][j].getY()) {
                        this.cells.add(new Point(i, j));
                    }
                }
            }
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            AnimationPool.onFinished(this);
        }
    }

    /**
     * A board with no big monsters ends the animation on its first start.
     */
    @Override
    public void start() {
        if (!running) {
            this.running = true;

            if (cells.isEmpty()) {
                stop();
            }
        }
    }

    /**
     * The lists must match point by point in order; hashCode's sum ignores order, which still
     * agrees with equals because equal lists give equal sums.
     */
    @Override
    public boolean equals(Object animation) {
        if (this == animation) {
            return true;
        }
        if (animation == null || animation.getClass() != BigMonsterAnimation.class) {
            return false;
        }
        final BigMonsterAnimation other = (BigMonsterAnimation) animation;
        if (this.cells.size() != other.cells.size()) {
            return false;
        }

        for (int i = 0; i < this.cells.size(); ++i) {
            if (!this.cells.get(i).equals(other.cells.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int hashCode() {
        int sum = 0;
        for (Point position : cells) {
            sum += position.hashCode();
        }
        return sum;
    }

    @Override
    public String toString() {
        return "[BigMonsterAnimation, hash = "+ this.hashCode() +"]";
    }

    @Override
    synchronized public void draw(Canvas canvas) {
        // Returns before any counter moves, so the blink holds its place while a super power is
        // selected.
        if (view.isSuperPowerSelected()) {
            return;
        }

        if (cells.isEmpty()) {
            stop();
            return;
        }

        for (Point position : cells) {
            final Monster monster = board.getCellAt(position);

            // The list is changed during the for-each, so the method returns at once instead of
            // touching the iterator again. One stale anchor is dropped per draw, and the eyes
            // after it are skipped for that frame.
            if (monster == null || monster == Monster.EMPTY) {
                cells.remove(position);

                return;
            }

            final int x = monster.getX();
            final int y = monster.getY();

            // A block size of 2 gets the 0.75-cell eye, offset 0.62 cells from the anchor; any
            // other size gets the full-cell eye, offset one cell.
            if (((BigMonster) monster).getBlockSize() == 2) {
                canvas.drawBitmap(eyeFrames[frameIndex], y * size + size * 0.62f, x * size + size * 0.62f, null);
            } else {
                canvas.drawBitmap(largeEyeFrames[frameIndex], y * size + size * 1f, x * size + size * 1f, null);
            }
        }

        // delayCounter counts every draw. Once it reaches 100, the frame advances on every fifth
        // tick, and wrapping past the last frame resets both the frame and the counter, so each
        // blink is followed by about 100 draws on frame 0. largeEyeFrames uses the same bound
        // because both arrays load the same asset folder.
        if (tick % 5 == 0 && delayCounter >= 100) {
            if (++frameIndex >= eyeFrames.length) {
                frameIndex = 0;
                delayCounter = 0;
            }
        }

        ++delayCounter;
        ++tick;
    }
}
