/*
 * Breaks one link of the chain on each given cell, then shows a score for each cell. start() keeps
 * only cells whose cooldown is non-zero, stores that cooldown in each point's colour, ticks it
 * down and records it on the board. draw() plays the chain frames over each kept cell, rotated
 * when more than one link remained. stop() queues a ScoreAnimation for the kept cells and then
 * releases the animation through AnimationPool.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.ColoredPoint;
import app.graphics.Point;
import app.graphics.Score;
import app.util.BitmapLoader;
import app.util.GameConfig;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A broken chain animation
 * 
 */
public final class ChainAnimation implements GameAnimation {

    private boolean started = false;
    /** The board */
    private Board board;

    /** Frames of this animation */
    private Bitmap[] frames;

    /** The current frame index */
    private int frameIndex;

    /** The view */
    private ClassicGameView gameView;

    /** Points to draw broken chain images on */
    private List<ColoredPoint> links;

    /** Cell size */
    private int cellSize;
    
    /** Counts frames  */
    private int frameCounter = 0;

    /**
     * @param gameView
     * @param board
     * @param cellSize
     * @param positions
     *            Cells whose chains break
     */
    ChainAnimation(ClassicGameView gameView, Board board, int cellSize, List<Point> positions) {
        this.gameView = gameView;
        this.board = board;
        this.cellSize = cellSize;        
        // start at the first frame
        frameIndex = 0;
        // Each position is copied into a ColoredPoint with colour 0, and start() later overwrites
        // that colour. The positions list itself is not modified.
        links = new ArrayList<>(positions.size());
        for (Point p : positions) {
            links.add(new ColoredPoint(p.getX(), p.getY(), 0));
        }
        frames = BitmapLoader.loadBitmaps(gameView.getContext().getAssets(), "graphics/animations/chain", 3 * cellSize,
                3 * cellSize);        
    }

    @Override
    public void stop() {
        if(started){
            started = false;
            List<Score> scores = new ArrayList<>(links.size());
            for (Point p : links) {
                // Every broken link scores the same fixed value, looked up with key 4, no matter
                // how many links the chain had.
                scores.add(new Score(p.getX(), p.getY(), GameConfig.pointsByCombo.get(4), 7));
            }
            AnimationPool.enqueueDeferred(new ScoreAnimation(gameView, board, cellSize, scores));
            AnimationPool.onFinished(this);
        }
    }

    @Override
    public void start() {
        if(!started){
            started = true;
            Monster m;
            for (Iterator<ColoredPoint> iterator = links.iterator(); iterator.hasNext();) {
                ColoredPoint point = iterator.next();
                m = board.getCellAt(point);
                // board.recordBrokenChain receives the cooldown after the tick, while the point
                // keeps the value from before it. For a cooldown of 2, the point holds 2 and the
                // board is told 1.
                int cooldown = m.getCooldown();
                if(cooldown != 0){
                    point.setColor(cooldown);
                    m.tickCooldown();
                    board.recordBrokenChain(m.getCooldown());
                }else{
                    iterator.remove();                    
                }
            }
            // If no cell had a chain, stop() still queues a ScoreAnimation with an empty list
            // before finishing, and no sound plays.
            if(links.size() == 0){
                stop();
                return;
            }
            SoundManager.playSound(R.raw.ice_breaking, 0);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || o.getClass() != ChainAnimation.class)
            return false;
        final ChainAnimation that = (ChainAnimation) o;
        // Compares the link points without regard to order, which matches the summed hashCode
        // below.
        return this.links.size() != that.links.size() || !this.links.containsAll(that.links) ? false : true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (Point p : links) {
            hash += p.hashCode();
        }
        return hash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[ChainAnimation, hash = " + hashCode() + "]";
    }

    @Override
    public void draw(Canvas canvas) {

        if (frameIndex >= frames.length)
            return;

        for (ColoredPoint p : links) {

            canvas.save();
            
            int color = p.getColor();
            // A colour above 1 means at least two links were present before the tick, so that
            // frame is rotated 90 degrees about the cell's centre. save and restore keep the
            // rotation from carrying over to the next cell.
            if(color > 1){
                canvas.rotate(90, p.getY() * cellSize + (cellSize/2f), p.getX() * cellSize + (cellSize/2f));
            }
            canvas.drawBitmap(frames[frameIndex], (p.getY() * cellSize) - (cellSize), (p.getX() * cellSize)
                    - (cellSize), null);
            canvas.restore();
        }
        // The index advances only on even counts, so the first frame is shown once and each later
        // frame twice. With 4 frames, stop() comes on the 7th draw.
        if(frameCounter % 2 == 0){
            if (++frameIndex >= frames.length) {            
                stop();
            }
        }
        frameCounter++;
    }

    /* (non-Javadoc)
     * @see app.animation.GameAnimation#getView()
     */
    @Override
    public View getView() {
        return gameView;
    }
}
