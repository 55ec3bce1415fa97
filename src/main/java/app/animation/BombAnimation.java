/*
 * Plays a 3x3 explosion over one or more bomb cells and then resolves what the blast hits. start()
 * takes the bombs off the board, sends chained ones to a ChainAnimation and plays the sound.
 * draw() advances one frame per call and calls stop() after the last frame. stop() scans the 3x3
 * block around every remaining centre and sorts each monster it hits into a category. It queues
 * one follow-up animation per non-empty category through AnimationPool, including a new
 * BombAnimation for bombs caught in the blast, and then reports itself finished.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.Point;
import app.util.BitmapLoader;
import app.util.SoundManager;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A bomb animation
 * 
 */
public final class BombAnimation implements GameAnimation{

    /** Frames of this animation */
    private Bitmap[] frames;

    /** The current frame index */
    private int frameIndex;

    /** The board */
    private Board board;

    /** The view */
    private ClassicGameView gameView;

    /** Cell size */
    private int cellSize;

    /** Coordinates of center cells */
    private List<Point> cells;
    
    /** Once started, the animation wont start twice on successive calls to start method*/
    private boolean started = false;
    
    /** Counts frames  */
    private int frameCounter = 0;
    
    /**
     * 
     * @param gameView
     * @param board
     * @param cellSize
     * @param cells
     */
    public BombAnimation(ClassicGameView gameView, Board board, int cellSize, List<Point> cells) {
        this.gameView = gameView;
        this.board = board;
        this.cellSize = cellSize;
        this.cells = cells;
        // Frames are three cells square. Drawn one cell up and left of a centre cell, each frame
        // covers that cell's whole 3x3 blast area.
        frames = BitmapLoader.loadBitmaps(gameView.getContext().getAssets(), "graphics/animations/bomb", cellSize * 3,
                cellSize * 3);
        frameIndex = 0;
    }

    /* (non-Javadoc)
     * @see app.animation.GameAnimation#stop()
     */
    @Override
    public void stop() {
        // The body runs only after start(), and it runs once. The flag is cleared first, so a
        // later call from draw() or start() does nothing.
        if(started){
            started = false;
            System.out.println("BombAnimation__ STOP");
            List<Point> frozenCells = new ArrayList<>();
            List<Point> iceBlocks = new ArrayList<>();
            List<Point> bombs = new ArrayList<>();                        
            List<Point> lineBombs = new ArrayList<>();
            List<Point> normalCells = new ArrayList<>();
            Set<Point> visitedCells = new HashSet<>();            
            List<Point> hiddenCells = new ArrayList<>();
            List<Point> stunnedCells = new ArrayList<>();
            List<Point> cooldownCells = new ArrayList<>();
            // Each centre's 3x3 block is scanned on its own, so a cell within reach of two centres
            // is examined once for each centre.
            for (Point cell : cells) {                
                // Because visitedCells is cleared per centre, a big monster can take one hit from
                // each bomb whose block reaches it. It takes only one hit per bomb, even when
                // several scanned cells report the same position.
                visitedCells.clear();                
                for (int i = -1; i <= 1; i++) {
                    for (int j = -1; j <= 1; j++) {
                        Monster m = board.getCellAt(cell.getX() + i, cell.getY() + j);                        
                        // Null, EMPTY and INVISIBLE results are skipped. The else-if chain sets a
                        // fixed priority: a chained cell counts only as a chain even if it is also
                        // frozen, hidden or stunned. Frozen comes next, then hidden, then stunned.
                        // Only a monster in none of these states is sorted by type.
                        if(m != null && m != Monster.EMPTY && m != Monster.INVISIBLE){
                            if(m.getCooldown() > 0){
                                cooldownCells.add(m.getPosition());
                            }else if(m.isFrozen()){
                                frozenCells.add(m.getPosition());
                            }else if(m.isHidden()){                                                         
                                hiddenCells.add(m.getPosition());
                            }else if(m.isStunned()){
                                stunnedCells.add(m.getPosition());
                            }else{
                                switch (m.getType()) {
                                    case BOMB:
                                    case COUNT_DOWN_BOMB:
                                        bombs.add(m.getPosition());
                                        break;
                                    case BIG:
                                        if (!visitedCells.contains(m.getPosition())){
                                            BigMonster b = (BigMonster) m;
                                            b.hit();
                                            visitedCells.add(m.getPosition());
                                            // The death animation is queued with enqueue rather
                                            // than enqueueDeferred, and the kill count rises once
                                            // per kill.
                                            if (b.getHitPoints() == 0) {
                                                board.incrementBigMonstersKilled();
                                                AnimationPool.enqueue(new MonsterDeathAnimation(gameView, board, cellSize, b));
                                            }
                                        }
                                        break;
                                    case ICE_BLOCK:
                                        iceBlocks.add(m.getPosition());
                                        break;
                                    case HORIZONTAL_BOMB:
                                    case VERTICAL_BOMB:
                                        lineBombs.add(m.getPosition());
                                        break;
                                    case KILLER:
                                        // Each killer gets its own KillerAnimation at its position
                                        // instead of joining a grouped list.
                                        AnimationPool.enqueueDeferred(new KillerAnimation(gameView, board, cellSize, m.getPosition()));
                                        break;
                                    // GOOD monsters are left untouched by the blast.
                                    case GOOD: 
                                        break;
                                    default:
                                        // Every other type falls into the plain explosion group.
                                        normalCells.add(m.getPosition());
                                        break;
                                }
                            }
                        }                                                
                    }
                }                
            }
            // Each non-empty category gets one deferred animation, handed to the pool in the order
            // written here. Empty categories queue nothing.
            if (frozenCells.size() > 0) {
                AnimationPool.enqueueDeferred(new ThawAnimation(gameView, board, cellSize, frozenCells));
            }
            if (iceBlocks.size() > 0) {
                AnimationPool.enqueueDeferred(new IceBlockAnimation(gameView, board, cellSize, iceBlocks));
            }
            if (normalCells.size() > 0) {
                AnimationPool.enqueueDeferred(new MonsterExplosionAnimation(gameView, board, normalCells, 1, cellSize, Monster.EMPTY));
            }
            if (hiddenCells.size() > 0) {                
                AnimationPool.enqueueDeferred(new StoneBreakingAnimation(gameView, board, cellSize, hiddenCells));
            }
            if (stunnedCells.size() > 0) {                
                AnimationPool.enqueueDeferred(new StoneCrackingAnimation(gameView, board, cellSize, stunnedCells));
            }
            if (bombs.size() > 0) {
                // Bombs caught in the blast start a new BombAnimation, and this is how explosions
                // chain across the board.
                AnimationPool.enqueueDeferred(new BombAnimation(gameView, board, cellSize, bombs));
            }
            if (lineBombs.size() > 0) {
                AnimationPool.enqueueDeferred(new LinearBombAnimation(gameView, board, cellSize, lineBombs));
            }
            if (cooldownCells.size() > 0) {                
                AnimationPool.enqueueDeferred(new ChainAnimation(gameView, board, cellSize, cooldownCells));                
            }
            // The animation reports itself finished only after every follow-up has been queued.
            AnimationPool.onFinished(this);
        }

    }

    /* (non-Javadoc)
     * @see app.animation.GameAnimation#start()
     */
    @Override
    public void start() {        
        if(!started){
            started = true;
            System.out.println("BombAnimation__ START");
            List<Point> cooldownCells = new ArrayList<>();
            Monster m = null;
            // An explicit iterator lets cells be removed while walking the list. This changes the
            // list that was passed to the constructor.
            for (Iterator<Point> iterator = cells.iterator(); iterator.hasNext();) {
                Point point = iterator.next();
                Monster cellWithCoolDown = board.getCellAt(point);
                // A chained bomb stays on the board but leaves the list. Its chain breaks through
                // ChainAnimation instead.
                if(cellWithCoolDown.getCooldown() > 0){
                    cooldownCells.add(point);
                    iterator.remove();
                }else{
                    // The bomb is taken off the board. A centre that yields null or EMPTY is
                    // dropped from cells, so stop() never scans around it.
                    m = board.takeCell(point.getX(), point.getY(), false);
                    if (m == null || m == Monster.EMPTY) {
                        iterator.remove();                    
                    }
                }
            }
            if(cooldownCells.size() > 0){
                AnimationPool.enqueueDeferred(new ChainAnimation(gameView, board, cellSize, cooldownCells));
            }
            // When no centre is left, stop() runs while started is true. It scans nothing and
            // queues nothing, then releases the animation at once without playing a sound.
            if(cells.size() == 0){
                stop();
                return;
            }
            SoundManager.playSound(R.raw.explosion, 0);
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
        if (o == null || o.getClass() != BombAnimation.class)
            return false;
        final BombAnimation that = (BombAnimation) o;
        // Two animations are equal when they hold the same number of cells and this list contains
        // all of the other's, so order does not matter. hashCode sums the point hashes, which is
        // also order-independent, so the two stay consistent.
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
        for (Point p : cells) {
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
        return "[BombAnimation, hash = " + hashCode() + "]";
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

        // Once the last frame has been shown, further draws paint nothing.
        if (frameIndex >= frames.length)
            return;

        for (Point p : cells) {
            // Left comes from the column (y) and top from the row (x). With cellSize 100 and
            // centre (2,5), the frame is drawn at left 400, top 100 and spans 300 pixels, covering
            // rows 1 to 3 and columns 4 to 6.
            canvas.drawBitmap(frames[frameIndex], (p.getY() * cellSize) - (cellSize), (p.getX() * cellSize)
                    - (cellSize), null);
        }
        // Any int modulo 1 is 0, so the frame index advances on every draw. With n frames, stop()
        // is called on the nth draw.
        if(frameCounter % 1 == 0){
            if (++frameIndex >= frames.length) {            
                stop();
            }
        }         
        frameCounter++;
    }
}
