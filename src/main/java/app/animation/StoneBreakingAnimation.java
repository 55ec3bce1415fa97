/*
 * Reveals stones over a set of cells and plays the breaking frames, two cells square, centred on
 * each cell. start filters the list down to cells whose monster was hidden, un-hides them, clears
 * a bare stone from the grid, adds the count to the board's broken stones and plays the sound; an
 * empty list finishes at once. draw then shows the frames over two calls each and calls stop after
 * the last, and stop reports the end to AnimationPool once. equals and hashCode use only the set
 * of cells, in any order.
 */
package app.animation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graphics.Board;
import app.graphics.Point;
import app.game.monster.Monster;
import app.util.BitmapLoader;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.Iterator;
import java.util.List;

public final class StoneBreakingAnimation implements GameAnimation {

    private Bitmap[] frames;
    private ClassicGameView view;
    private Board board;
    private int cellSize;
    /**
     * The caller's list itself; start removes cells from it.
     */
    private List<Point> cells;
    private boolean animating = false;
    /**
     * Counts draw calls; frameIndex advances on even counts and is the frame drawn next.
     */
    private int frameTick = 0;
    private int frameIndex = 0;

    public StoneBreakingAnimation(ClassicGameView view, Board board, int cellSize, List<Point> spriteLocations) {
        this.view = view;
        this.board = board;
        this.cellSize = cellSize;
        this.cells = spriteLocations;
        AssetManager assets = view.getContext().getAssets();
        // Frames are 2 * cellSize square, so for 100 px cells they are 200 px.
        frames = BitmapLoader.loadBitmaps(assets, "graphics/animations/stone_breaking", cellSize * 2, cellSize * 2);
    }

    @Override
    public void stop() {
        if (animating) {
            animating = false;
            AnimationPool.onFinished(this);
        }
    }

    @Override
    public void start() {
        if (!animating) {
            animating = true;
            Iterator<Point> iterator = cells.iterator();
            while (iterator.hasNext()) {
                Point p = iterator.next();
                Monster monster = board.getCellAt(p.getX(), p.getY());
                if (monster.isHidden()) {
                    // Uncovered, a bare stone shows its own colour, 11 or (once stunned) 12, and is
                    // cleared from the grid; a monster under the stone stays, revealed.
                    monster.setHidden(false);
                    int revealed = monster.getSpriteIndex();
                    // && binds before ||, so sprite 11 is always cleared and sprite 12 only when
                    // it is not stunned.
                    if (revealed == 11 || revealed == 12 && !monster.isStunned()) {
                        board.getGrid()[monster.getX()][monster.getY()] = Monster.EMPTY;
                    }
                } else {
                    // Cells that were not hidden are dropped, so the broken-stone count and the
                    // frames cover only revealed cells.
                    iterator.remove();
                }
            }
            if (cells.isEmpty()) {
                stop();
                return;
            }

            board.addBrokenStones(cells.size());
            SoundManager.playSound(R.raw.stone_breaking, 0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || obj.getClass() != StoneBreakingAnimation.class) {
            return false;
        }
        StoneBreakingAnimation other = (StoneBreakingAnimation) obj;
        return cells.size() == other.cells.size() && cells.containsAll(other.cells);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (Point each : cells) {
            result += each.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return "[IceAnimation, hash = " + hashCode() + "]";
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (frameIndex >= frames.length) {
            return;
        }
        Bitmap frame = frames[frameIndex];
        for (Point cell : cells) {
            // Both offsets use the frame height, since the frames are square; for cellSize 100 the
            // 200 px frame starts 50 px before the cell, which puts its centre on the cell's
            // centre. Canvas x comes from the column, getY.
            final int x = cell.getY() * cellSize - frames[0].getHeight() / 2 + cellSize / 2;
            final int y = cell.getX() * cellSize - frames[0].getHeight() / 2 + cellSize / 2;
            canvas.drawBitmap(frame, x, y, null);
        }

        // Frame 0 is drawn once and later frames twice: tick 0 moves to frame 1, ticks 1 and 2
        // draw it, then frame 2 follows. stop runs after the last frame's second draw.
        if (frameTick % 2 == 0) {
            frameIndex++;
            if (frameIndex >= frames.length) {
                stop();
            }
        }
        frameTick++;
    }
}
