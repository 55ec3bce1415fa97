/*
 * Removes a group of monsters from the board and plays a death sequence on each one, chosen by its
 * sprite index. start() takes each listed monster off the board and keeps only those actually
 * removed. It then queues score feedback: a ScoreAnimation for all of them, a time-bonus score
 * plus extra game time for TIME monsters, and, when showScore is set, a combo banner every ten
 * kills. draw() steps through the frames every second call, and stop() releases the animation
 * through AnimationPool.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.FloatPoint;
import app.graphics.Point;
import app.graphics.Score;
import app.util.BitmapLoader;
import app.util.GameConfig;

import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Monster death animation
 * 
 */
public final class DieAnimation implements GameAnimation{

    /** Frames of this animation */
    private Bitmap[][] frames;

    /** The current frame index */
    private int frameIndex;

    /** The view */
    private ClassicGameView gameView;

    /** The game board */
    private final Board board;

    /** Monster cells */
    private List<Monster> cells;

    /** Whether to show score text or not */
    private boolean showScore;

    private int cellSize;
    
    /** Once started, the animation wont start twice on successive calls to start method*/
    private boolean started = false;
    
    /** Counts frames  */
    private int frameCounter = 0;

    /**
     * Constructor
     * 
     * @param gameView
     * @param board
     * @param cellSize
     * @param cells
     * @param showScore
     *            true to show the score information
     */
    public DieAnimation(ClassicGameView gameView, Board board, int cellSize, List<Monster> cells, boolean showScore) {
        super();
        this.gameView = gameView;
        this.board = board;
        this.showScore = showScore;
        this.cellSize = cellSize;
        this.cells = cells;
        // The sets are indexed by sprite index minus one, so sprite indices 1 to 6 are accepted.
        // Each set is two cells square.
        frames = new Bitmap[6][];
        for (int i = 0; i < 3; i++) {
            frames[i] = BitmapLoader.loadBitmaps(gameView.getContext().getAssets(), "graphics/monsters/die_monsters/"
                    + (i + 1), cellSize * 2, cellSize * 2);
        }
        // only three frame sets are loaded, so they are
        // reused for the rest
        frames[3] = frames[0];
        frames[4] = frames[1];
        frames[5] = frames[1];
        frameIndex = 0;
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
        if (o == null || o.getClass() != DieAnimation.class)
            return false;
        final DieAnimation that = (DieAnimation) o;
        // The comparison ignores order: the lists are equal when they have the same size and this
        // one contains every monster of the other.
        return this.cells.size() != that.cells.size() || !this.cells.containsAll(that.cells) ? false : true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (Monster m : cells) {
            // Each monster adds 32 times its x, so the hash depends only on the monsters' x
            // values.
            hash += (m.getX() * 31 + m.getX());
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
        return "[DieAnimation, hash = " + hashCode() + "]";
    }
    
    @Override
    public void stop() {
        if(started){
            started = false;
            AnimationPool.onFinished(this);
        }
    }

    @Override
    public void start() {
        if(!started){
            started = true;

            List<Monster> monsters = new ArrayList<>(cells.size());        
            List<Score> scores = new ArrayList<>(cells.size());
            List<Score> timeBonuses = new ArrayList<>();
            int timeBonus = 0;
            for (Monster c : cells) {
                // takeCell returns the monster removed from the board. A null or EMPTY result
                // means the cell no longer held one, so it gets no score and no frame.
                Monster b = board.takeCell(c.getX(), c.getY(), false);
                if (b != null && b != Monster.EMPTY) {
                    monsters.add(b);
                    scores.add(new Score(new FloatPoint(b.getX(), b.getY()), GameConfig.pointsByCombo.get(1), b.getSpriteIndex()));
                    // A TIME monster adds one to the bonus count and gets a second score entry
                    // that uses the "+%ds" format.
                    if (b.getType() == CellType.TIME) {
                        timeBonus += 1;
                        timeBonuses.add(new Score(new FloatPoint(b.getX(), b.getY()), GameConfig.pointsByCombo.get(1), b.getSpriteIndex(), "+%ds", 20)); 
                    }
                }
                
            }
            // Drops every listed monster that was not actually taken, so draw() animates only
            // removed ones. The list passed to the constructor is changed in place.
            cells.retainAll(monsters);
            if (cells.size() == 0) {
                stop();
                return;
            }
            // Add to the combo score; every 10 points show the crazy score
            if (showScore) {                
                // The combo counts only when no auto-play animation is in the pool. Once the
                // running total reaches 10, it is reset and a single banner is queued, so 12 kills
                // in one group still yield only one banner.
                if (!AnimationPool.hasAutoPlayAnimation()) {
                    AnimationPool.addScore(cells.size());
                    if (AnimationPool.getScore() >= 10) {
                        AnimationPool.resetScore();
                        AnimationPool.enqueueDeferred(new CrazyScoreAnimation(gameView, cellSize, new HashMap<Point, Bitmap>(){{
                            // With cellSize 100: left is 230, width is 470 and height is 150.
                            int left = (int) (cellSize * 3 - (cellSize * .7f));
                            int width = (int) (cellSize * 4.7f);
                            int height = (int) (cellSize * 1.5f);
                            Bitmap banner = BitmapLoader.loadBitmap(gameView.getContext().getAssets(), "graphics/animations"
                                        + "/crazy_score.png", width, height);
                            put(new Point(cellSize * 2, left), banner);
                        }}));                        
                    }
                }
            }
            if (timeBonus > 0) {
                
                ((ClassicGameActivity) gameView.getContext()).addTime(timeBonus * 10);
                AnimationPool.enqueue(new ScoreAnimation(gameView, board, cellSize, timeBonuses));
            }
            // send a score animation message
            AnimationPool.enqueueDeferred(new ScoreAnimation(gameView, board, cellSize, scores));

        }
    }

    /* (non-Javadoc)
     * @see app.animation.GameAnimation#getView()
     */
    @Override
    public View getView() {
        return gameView;
    }

    @Override
    public synchronized void draw(Canvas canvas) {

        // The first set's length marks the end of the sequence for every monster.
        if (frameIndex >= frames[0].length)
            return;
        int s;
        for (Monster b : cells) {
            s = b.getSpriteIndex();
            // The frame is drawn one row above the monster's cell. With cellSize 100, a monster at
            // (3,2) is painted at left 200, top 200, covering rows 2 and 3 and columns 2 and 3.
            canvas.drawBitmap(frames[s-1][frameIndex], b.getY() * cellSize, (b.getX() - 1) * cellSize, null);
        }
        // The index advances only on even counts, so each frame after the first is shown for two
        // draws.
        if(frameCounter % 2 == 0){
            if (++frameIndex >= frames[0].length) {            
                stop();  
            }
        } 
        frameCounter++;
    }
}
