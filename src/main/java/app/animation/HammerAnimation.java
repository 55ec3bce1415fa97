/*
 * Drops the hammer power-up on a board cell and clears the 3x3 block around it. start() spends one
 * hammer from the wallet, notifies the activity and plays the sound, but leaves the board as it
 * is. draw() plays a five-cell-wide frame sequence, one frame per call, and calls stop() after the
 * last frame. stop() deselects the tool, vibrates and shakes the view, and sorts every monster in
 * the block into a category. It then queues one follow-up animation per non-empty category through
 * AnimationPool.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.Point;
import app.graphics.Tool;
import app.util.AdManager;
import app.util.BitmapLoader;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A hammer animation
 * 
 */
public final class HammerAnimation implements GameAnimation {

    private boolean started = false;
    /** Frames of this animation */
    private Bitmap[] frames;
    /** The current frame index */
    private int frameIndex;
    /** The board */
    private Board board;
    /**
     * Used only for the vibration and the shake in stop().
     */
    private Context context;
    /** The view */
    private ClassicGameView gameView;
    /** Cell size */
    private int cellSize;
    /**
     * The board cell at the centre of the blast. It is also the only field used for equality.
     */
    private final Point hammerCell; 
    
    /** Counts frames  */
    private int frameCounter = 0;
    
    /**
     * 
     * @param gameView
     * @param board
     * @param cellSize
     * @param explosionCenter Center of explosion
     */
    public HammerAnimation(Context context, ClassicGameView gameView, Board board, int cellSize, Point explosionCenter) {
        this.context = context;
        this.gameView = gameView;
        this.board = board;
        this.cellSize = cellSize;
        this.hammerCell = explosionCenter;                
        // Frames are five cells square and drawn two cells up and left of the centre, so the image
        // spans a 5x5 area even though only the inner 3x3 is affected.
        frames = BitmapLoader.loadBitmaps(gameView.getContext().getAssets(), "graphics/animations/hammer", cellSize * 5,
                cellSize * 5);
        frameIndex = 0;
    }

    /* (non-Javadoc)
     * @see app.animation.GameAnimation#stop()
     */
    @Override
    public void stop() {
        // The effects run only if start() has been called first.
        if(started){
            // The hammer tool is deselected once the drop animation has ended, before the board is
            // resolved.
            gameView.selectSuperPower(Tool.HAMMER, false);
            AdManager.vibrate(context, 100L);
            AdManager.shake(context, gameView);
            List<Point> frozenCells = new ArrayList<>();
            List<Point> iceblocks = new ArrayList<>();
            List<Point> hiddenCells = new ArrayList<>();
            List<Point> stunnedCells = new ArrayList<>();            
            List<Point> bombs = new ArrayList<>();
            List<Point> lineBombs = new ArrayList<>();
            List<Point> chains = new ArrayList<>();
            List<Point> monsters = new ArrayList<>();
            Set<Point> visited = new HashSet<>();
            // Scans the nine cells centred on hammerCell. Null, EMPTY and INVISIBLE results are
            // ignored.
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    Monster m = board.getCellAt(hammerCell.getX() + i, hammerCell.getY() + j);
                    if(m != null && m != Monster.EMPTY && m != Monster.INVISIBLE){
                        // States are checked in a fixed order. A chained cell counts only as a
                        // chain, even if it is also frozen, hidden or stunned. The type switch is
                        // reached only by a monster in none of these states.
                        if(m.getCooldown() > 0){
                            chains.add(m.getPosition());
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
                                case HORIZONTAL_BOMB:
                                case VERTICAL_BOMB:
                                    lineBombs.add(m.getPosition());
                                    break;
                                case KILLER:
                                    // Each killer gets its own KillerAnimation at its position
                                    // instead of joining a grouped list.
                                    AnimationPool.enqueueDeferred(new KillerAnimation(gameView, board, cellSize, m.getPosition()));
                                    break;
                                case BIG:
                                    // A big monster is hit once per blast, keyed by getPosition().
                                    // At zero hit points the kill count rises and its death is
                                    // queued immediately.
                                    if (!visited.contains(m.getPosition())){                                                                                                                                                      
                                        BigMonster b = (BigMonster) m;
                                        b.hit();
                                        visited.add(m.getPosition());
                                        if (b.getHitPoints() == 0) {
                                            board.incrementBigMonstersKilled();
                                            AnimationPool.enqueue(new MonsterDeathAnimation(gameView, board, cellSize, b));
                                        }
                                    }
                                    break;
                                case ICE_BLOCK:
                                    iceblocks.add(m.getPosition());
                                    break;                                                    
                                // GOOD monsters survive the hammer.
                                case GOOD: 
                                    break;
                                default:
                                    // All remaining types are exploded together as plain monsters.
                                    monsters.add(m.getPosition());
                                    break;
                            }
                        }
                    }                                                
                }
            }
            // Every non-empty group is queued, deferred, in the order written here. Empty groups
            // queue nothing.
            if (frozenCells.size() > 0) {
                AnimationPool.enqueueDeferred(new ThawAnimation(gameView, board, cellSize, frozenCells));
            }
            if (hiddenCells.size() > 0) {
                AnimationPool.enqueueDeferred(new StoneBreakingAnimation(gameView, board, cellSize, hiddenCells));
            }
            if (stunnedCells.size() > 0) {
                AnimationPool.enqueueDeferred(new StoneCrackingAnimation(gameView, board, cellSize, stunnedCells));
            }
            if (monsters.size() > 0) {
                AnimationPool.enqueueDeferred(new MonsterExplosionAnimation(gameView, board, monsters, 1, cellSize, Monster.EMPTY));
            }
            if (bombs.size() > 0) {                
                // A bomb under the hammer starts a BombAnimation of its own, which can chain
                // further.
                AnimationPool.enqueueDeferred(new BombAnimation(gameView, board, cellSize, bombs));
            }
            if (lineBombs.size() > 0) {                
                AnimationPool.enqueueDeferred(new LinearBombAnimation(gameView, board, cellSize, lineBombs));
            }
            if (iceblocks.size() > 0) {                
                AnimationPool.enqueueDeferred(new IceBlockAnimation(gameView, board, cellSize, iceblocks));
            }
            if (chains.size() > 0) {                
                AnimationPool.enqueueDeferred(new ChainAnimation(gameView, board, cellSize, chains));                
            }
            
            // The animation is released only after all follow-ups are queued.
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
            // The hammer is charged when the animation starts, before the board changes.
            Wallet.useSuperPower(Tool.HAMMER, 1);
            gameView.notifyActivity();
            SoundManager.playSound(R.raw.hummer, 0);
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
        if (o == null || o.getClass() != HammerAnimation.class)
            return false;
        final HammerAnimation that = (HammerAnimation) o;
        // Two hammer animations on the same cell are equal, whatever their view or board.
        return this.hammerCell.equals(that.hammerCell);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return this.hammerCell.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[HummerAnimation, hash = " + hashCode() + "]";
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

        System.out.println("HAMMER___ draw");
        if (frameIndex >= frames.length)
            return;
            
        // Left comes from the column and top from the row. With cellSize 100 and centre (4,3), the
        // frame goes to left 100, top 200 and spans 500 pixels, covering columns 1 to 5 and rows 2
        // to 6.
        canvas.drawBitmap(frames[frameIndex], (hammerCell.getY() * cellSize) - (cellSize * 2), (hammerCell.getX() * cellSize)
                - (cellSize * 2), null);            
        // Modulo 1 is always 0, so the index advances on every draw, and stop() runs on the draw
        // that shows the last frame.
        if(frameCounter % 1 == 0){
            if (++frameIndex >= frames.length) {            
                stop();
            }
        }         
        frameCounter++;
    }
}
