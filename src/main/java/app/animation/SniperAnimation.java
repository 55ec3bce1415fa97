package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import app.graphics.Tool;
import app.util.AdManager;
import app.util.BitmapLoader;
import app.util.SoundManager;
import app.util.Wallet;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;

/*
 * The sniper animation displays and allows a precise hit on a given cell
 */
public final class SniperAnimation implements GameAnimation
{
    private boolean started;

    /* Defines the animation time */
    private int tick;

    /* The set of bitmaps used for animation */
    private Bitmap[] frames;

    /* Index of the current frame */
    private int frameIndex;

    /* The view we draw on, also notified of the used super power */
    private ClassicGameView gameView;

    /* In order to do any computation we need access to the underlying model */
    private Board board;

    /* The position this spell needs to hit */
    private Point target;

    /* Remaining frame switches and the distance between two of them */
    private int stepsLeft;
    private final float fallStep;

    /* All sizes will be multiples of cellSizes */
    private int cellSize;

    /* Represents the absolute positions of the bitmap */
    private float columnX;
    private float rowY;

    /*
     * Creates an animated sniper spell on a given target
     */
    public SniperAnimation(ClassicGameView gameView, Board board, int cellSize, Point target)
    {
        started = false;
        tick = 0;

        this.gameView = gameView;
        this.board = board;
        this.cellSize = cellSize;
        this.target = target;
        // Distance between frame switches, longer for targets nearer the top. With cellSize 100
        // and target row 1, fallStep is 200.
        this.fallStep = (cellSize * 1f) * (9 - target.getX()) / 4f;
        this.columnX = target.getY() * cellSize;

        /* A big monster is hit at its horizontal centre */
        if (this.board.getCellAt(target.getX(), target.getY()).getType() == CellType.BIG)
        {
            BigMonster bigMonster = (BigMonster) this.board.getCellAt(target.getX(), target.getY());
            // Centre of a big monster spanning getBlockSize() columns from getY(). With y 2, block size 3
            // and cellSize 100: 100 × (2 + 1.5 − 0.5) = 300, the left edge of column 3.
            this.columnX = (int) (cellSize * (bigMonster.getY() + bigMonster.getBlockSize() / 2d - 0.5d));
        }

        // The missile starts 9 cells from the top and moves up.
        this.rowY = 9 * cellSize;
        // Same example: 900 / 200 = 4.5, truncated to 4, minus 1 gives 3 switches.
        this.stepsLeft = (int) (rowY / fallStep) - 1;

        /* Loads the sniper frames */
        frames = BitmapLoader.loadBitmaps(this.gameView.getContext().getAssets(), "graphics/animations/sniper", this.cellSize, this.cellSize);
        frameIndex = 0;
    }

    /*
     * Manually starts the animation
     */
    @Override
    public void start() {
        if (started) return;
        started = true;
        // Charges one sniper use. The guard prevents charging twice.
        Wallet.useSuperPower(Tool.SNIPER, 1);
        gameView.notifyActivity();
        SoundManager.playSound(R.raw.sniper, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || o.getClass() != SniperAnimation.class) return false;

        SniperAnimation other = (SniperAnimation) o;
        // Two snipers on the same target are equal.
        return target.equals(other.target);
    }

    @Override
    public View getView() {
        return gameView;
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public String toString() {
        return "[SniperAnimation, hash = " + hashCode() + "]";
    }

    /*
     * Manually stops the animation, may cause the removal of the monster
     * or a cascade of special effects
     */
    @Override
    public void stop() {

        // Vibration runs before the started guard, so every call vibrates, including ones that
        // then return.
        AdManager.vibrate(gameView.getContext(), 100L);

        if (!started) return;
        started = false;
        Monster monster = board.getCellAt(target.getX(), target.getY());

        // Order matters: cooldown, frozen, hidden and stunned each take precedence over the ones
        // after them. Only a cell with none of them reaches the type switch, and each branch
        // queues one follow-up for the target.
        if (monster.getCooldown() > 0) {
            AnimationPool.enqueueDeferred(new ChainAnimation(gameView, board, cellSize, new ArrayList<Point>() {{
                add(target);
            }}));
        } else if (monster.isFrozen()) {
            AnimationPool.enqueueDeferred(new ThawAnimation(gameView, board, cellSize, new ArrayList<Point>() {{
                add(target);
            }}));
        } else if (monster.isHidden()) {
            AnimationPool.enqueueDeferred(new StoneBreakingAnimation(gameView, board, cellSize, new ArrayList<Point>() {{
                add(target);
            }}));
        } else if (monster.isStunned()) {
            AnimationPool.enqueueDeferred(new StoneCrackingAnimation(gameView, board, cellSize, new ArrayList<Point>() {{
                add(target);
            }}));
        } else if (monster != Monster.INVISIBLE)
        {
           switch (monster.getType()) {
            case NORMAL:
            case TIME:
                // A combo of 1 with the hit cell as reference stays below the thresholds for a
                // single combined score and for a spawned special monster.
                AnimationPool.enqueueDeferred(new MonsterExplosionAnimation(gameView, board, new ArrayList<Point>(){{add(target);}}, 1, cellSize, monster));
                break;
            case KILLER:
                AnimationPool.enqueueDeferred(new KillerAnimation(gameView, board, cellSize, target));
                break;
            case BOMB:
            case COUNT_DOWN_BOMB:
                AnimationPool.enqueueDeferred(new BombAnimation(gameView, board, cellSize, new ArrayList<Point>(){{add(target);}}));
                break;
            case VERTICAL_BOMB:
            case HORIZONTAL_BOMB:
                AnimationPool.enqueueDeferred(new LinearBombAnimation(gameView, board, cellSize, new ArrayList<Point>(){{add(target);}}));
                break;
            case BIG:
                BigMonster bigMonster = (BigMonster) monster;
                // Hit points drop with each hit. Only the hit reaching 0 counts a kill and queues
                // the death, enqueued directly rather than deferred.
                bigMonster.hit();
                if (bigMonster.getHitPoints() == 0)
                {
                    board.incrementBigMonstersKilled();
                    AnimationPool.enqueue(new MonsterDeathAnimation(gameView, board, cellSize, bigMonster));
                }
                break;
            case ICE_BLOCK:
                AnimationPool.enqueue(new IceBlockAnimation(gameView, board, cellSize, new ArrayList<Point>(1) {{ add(monster.getPosition()); }}));
                break;
            default:
                break;
        }
        }

        // Runs for every outcome, including no effect for an invisible cell or an unhandled type.
        gameView.selectSuperPower(Tool.SNIPER, false);

        AnimationPool.onFinished(this);
    }

    /*
     * Draws the current frame and moves the missile towards the target
     */
    @Override
    public void draw(Canvas cv) {
        // The missile has reached the target row, so it stops before drawing.
        if (rowY <= target.getX() * cellSize) {
            this.stop();
            return;
        }

        cv.drawBitmap(frames[frameIndex], columnX, rowY, null);

        if (tick % 1 == 0) {
            // A frame switch happens each time rowY / fallStep falls to stepsLeft, after which the
            // threshold drops by one.
            if (rowY / fallStep <= stepsLeft) {
                frameIndex++;
                stepsLeft--;

                // Holds the last frame once the frames run out.
                if (frameIndex >= frames.length) frameIndex--;
            }

            if (rowY <= target.getX() * cellSize) this.stop();

            // Moves up a fifth of a cell per draw. From 900 to target row 1 at cellSize 100 takes
            // 40 draws.
            rowY -= cellSize / 5f;
        }
        tick++;
    }
}
