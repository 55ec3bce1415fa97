/*
 * Clears the stun on stunned monsters in the given cells, hides them again and plays the cracking
 * frames over those cells. start makes the board changes, trims the caller's list to the cells it
 * changed and plays the sound, or finishes at once when none changed; draw then advances one frame
 * per call and calls stop after the last, which reports the end to AnimationPool once. No monster
 * is removed from the grid here; a cell hidden by start is one that StoneBreakingAnimation.start
 * later reveals and may clear.
 */
package app.animation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.Point;
import app.util.BitmapLoader;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks the ice on stunned monsters in the given cells and plays the cracking frames over them.
 * Equality and hash depend only on the cells, so two instances over the same cells match in the
 * pool queues.
 */
public final class StoneCrackingAnimation implements GameAnimation {

    private ClassicGameView view;
    private Board board;
    private List<Point> cells;

    /**
     * Cell size in px; it sets both the frame size and the draw positions.
     */
    private int size;

    private Bitmap[] frames;

    /**
     * Guards start and stop so each does its work once per run.
     */
    private boolean running = false;

    /**
     * tick counts draw calls; frame is the index drawn next, and reaching frames.length ends
     * drawing.
     */
    private int tick = 0;
    private int frame = 0;

    public StoneCrackingAnimation(ClassicGameView view, Board board, int size, List<Point> cells) {
        // The frames are loaded here, so every new instance lists and decodes the asset folder
        // again.
        this.view = view;
        this.board = board;

        this.size = size;
        this.cells = cells;

        AssetManager assetManager = view.getContext().getAssets();
        // Frames are 30% larger than a cell. For size 100 they are 130 px, and draw shifts them
        // back by size * 0.15 (15 px) so they stay centered on the cell.
        frames = BitmapLoader.loadBitmaps(assetManager, "graphics/animations/stone_cracking", (int) (size + size * 0.3), (int) (size + size * 0.3));
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            AnimationPool.onFinished(this);
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            List<Point> toRemove = new ArrayList<>();

            // Only stunned monsters change; their positions are collected, and cells with no
            // stunned monster are left out so retainAll drops them.
            for (Point position : cells) {
                final Monster monster = board.getCellAt(position.getX(), position.getY());

                // Both branches clear the stun and hide the cell. The first writes through the
                // grid at the monster's own coordinates.
                if (monster.isStunned() && monster.getSpriteIndex() == 12) {
                    board.getGrid()[monster.getX()][monster.getY()].setStunned(false);
                    board.getGrid()[monster.getX()][monster.getY()].setHidden(true);
                    System.out.println("GROUND2__ remove");
                    toRemove.add(position);
                } else if (monster.isStunned()) {
                    monster.setHidden(true);
                    monster.setStunned(false);
                    toRemove.add(position);
                }
            }
            // Keeps only the cells that were stunned, and this changes the list passed in by the
            // caller. If none remain, the animation finishes at once with no sound.
            cells.retainAll(toRemove);

            // stop still reaches AnimationPool.onFinished here, since running was set just above.
            if (cells.isEmpty()) {
                stop();
            } else {
                SoundManager.playSound(R.raw.stone_crackling, 0);
            }
        }
    }

    @Override
    public boolean equals(Object animation) {
        if (this == animation) {
            return true;
        }
        if (animation == null || animation.getClass() != StoneCrackingAnimation.class) {
            return false;
        }
        final StoneCrackingAnimation ice = (StoneCrackingAnimation) animation;
        return this.cells.size() == ice.cells.size() && cells.containsAll(ice.cells);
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
        return "[IceAnimation, hash = " + this.hashCode() + "]";
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (this) {
            if (frame >= frames.length) {
                return;
            }

            for (Point position : cells) {
                // Canvas x comes from the point's Y and canvas y from its X, because X is the row.
                canvas.drawBitmap(frames[frame], (float) (position.getY() * size - size * 0.15), (float) (position.getX() * size - size * 0.15), null);
            }

            // Modulo 1 is always zero, so the frame advances on every draw. Stop runs once the
            // last frame has been drawn.
            if (tick % 1 == 0) {
                // For n frames the animation lasts exactly n draw calls.
                if (++frame >= frames.length) {
                    stop();
                }
            }

            ++tick;
        }
    }
}
