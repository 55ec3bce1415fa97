/*
 * Holds the game's animations in two static queues and reports their state to the game view. The
 * active queue plays in sequence: drawAll starts and draws only its head each frame. An animation
 * that finishes calls onFinished, which drops it and refreshes the view, so the next head plays on
 * a later frame. The deferred queue plays in parallel, with every member started and drawn each
 * frame. The two checkNewAnimations methods turn an explosion on the board into an ordered series
 * of enqueued animations, and score is a counter shared across them.
 */
package app.animation;

import android.graphics.Canvas;
import android.view.View;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;

import com.dralavia.crazymonsters.view.ClassicGameView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AnimationPool {

    /**
     * Concurrent queues let animations be added or removed while another thread iterates them;
     * their iterators are weakly consistent and never throw ConcurrentModificationException.
     */
    private static final ConcurrentLinkedQueue<GameAnimation> activeQueue;
    private static final ConcurrentLinkedQueue<GameAnimation> deferredQueue;

    /**
     * While false, enqueue and enqueueDeferred drop animations and drawAll draws nothing; clearAll
     * turns it off only while it clears.
     */
    private static volatile boolean enabled = true;
    /**
     * Set when an AutoPlayAnimation is queued and reset only by clearAll, so it stays true after
     * that animation finishes.
     */
    private static volatile boolean hasAutoPlay = false;
    private static volatile int score = 0;

    /**
     * Exact classes that count as special for hasSpecialAnimation; subclasses and unlisted classes
     * such as ChainAnimation, IceBlockAnimation or AutoPlayAnimation do not match.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends GameAnimation>[] SPECIAL_ANIMATION_CLASSES = new Class[]{
            MonsterExplosionAnimation.class,
            DieAnimation.class,
            ThawAnimation.class,
            StoneBreakingAnimation.class,
            BombAnimation.class,
            LinearBombAnimation.class,
            KillerAnimation.class,
            MonsterDeathAnimation.class,
            MonsterMovementAnimation.class,
            NewMonsterAnimation.class,
            CrazyScoreAnimation.class,
            ScoreAnimation.class,
            StoneCrackingAnimation.class,
            HammerAnimation.class,
            SniperAnimation.class,
            PaintAnimation.class,
            MonsterChangeAnimation.class
    };

    static {
        activeQueue = new ConcurrentLinkedQueue<>();
        deferredQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * A null animation, or any call while the pool is disabled, is ignored. The class test is
     * exact, so a subclass of AutoPlayAnimation would not set the flag.
     */
    public static void enqueue(GameAnimation anim) {
        if (enabled && anim != null) {
            if (anim.getClass() == AutoPlayAnimation.class) {
                hasAutoPlay = true;
            }

            activeQueue.add(anim);
        }
    }

    public static void enqueueDeferred(GameAnimation anim) {
        if (enabled && anim != null) {
            if (anim.getClass() == AutoPlayAnimation.class) {
                hasAutoPlay = true;
            }

            deferredQueue.add(anim);
        }
    }

    /**
     * Polling drops the head of the active queue, which is the only active animation drawAll
     * starts, so a finishing active animation is expected to be that head. The view is refreshed
     * and checked for end of moves only for an exact ClassicGameView, and only after the queues
     * are updated, so the check no longer sees this animation.
     */
    public static void onFinished(GameAnimation anim) {
        if (activeQueue.contains(anim)) {
            activeQueue.poll();
        } else {
            deferredQueue.remove(anim);
        }

        View view = anim.getView();

        if (view != null && view.getClass() == ClassicGameView.class) {
            ClassicGameView gameView = (ClassicGameView) view;
            gameView.updateBoardView();
            gameView.checkEndOfMoves();
        }
    }

    /**
     * The animation leaves both queues before stop runs, so if stop calls onFinished nothing more
     * is dropped, but the view refresh still happens.
     */
    public static void remove(GameAnimation anim) {
        if (anim != null) {
            activeQueue.remove(anim);
            deferredQueue.remove(anim);

            anim.stop();
        }
    }

    public static int getScore() {
        return score;
    }

    /**
     * Idle means nothing waits to play in sequence, or only a selection highlight is at the head;
     * deferred animations are not considered.
     */
    public static boolean isIdle() {
        GameAnimation animation = activeQueue.peek();
        return animation == null || animation.getClass() == MonsterSelectedAnimation.class;
    }

    /**
     * Synchronized with addScore so a reset cannot land in the middle of an addition.
     */
    public static synchronized void resetScore() {
        score = 0;
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isQueueEmpty() {
        return activeQueue.isEmpty();
    }

    /**
     * Deferred animations get start on every frame; the shown start methods return early once
     * running, so only the first call has an effect for them.
     */
    public static void drawAll(Canvas canvas) {
        if (enabled) {
            if (!deferredQueue.isEmpty()) {
                for (GameAnimation animation : deferredQueue) {
                    animation.start();
                    animation.draw(canvas);
                }
            }

            // One read of the head: the last active animation may finish on another thread.
            GameAnimation animation = activeQueue.peek();
            if (animation != null) {
                animation.start();
                animation.draw(canvas);
            }
        }
    }

    public static boolean hasAutoPlayAnimation() {
        return hasAutoPlay;
    }

    public static boolean hasSpecialAnimation() {
        return containsAnyOf(SPECIAL_ANIMATION_CLASSES);
    }

    /**
     * Disabling first makes enqueue calls during the clear drop their animations. A stop may call
     * onFinished and remove from the queue being iterated, which these queues allow. The clear
     * calls afterwards remove whatever did not remove itself.
     */
    public static void clearAll() {
        disable();

        for (GameAnimation animation : activeQueue) {
            animation.stop();
        }

        for (GameAnimation animation : deferredQueue) {
            animation.stop();
        }

        activeQueue.clear();
        deferredQueue.clear();
        hasAutoPlay = false;
        enable();
    }

    /**
     * The deferred queue is searched before the active one, returning at the first match; matching
     * uses Class equality, not instanceof.
     */
    public static boolean containsAnyOf(Class... classes) {
        for (GameAnimation animation : deferredQueue) {
            if (indexOf(classes, animation.getClass()) != -1) {
                return true;
            }
        }

        for (GameAnimation animation : activeQueue) {
            if (indexOf(classes, animation.getClass()) != -1) {
                return true;
            }
        }

        return false;
    }

    private static int indexOf(Object[] objects, Object object) {
        for (int i = 0; i < objects.length; i++) {
            if (Objects.equals(objects[i], object)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns false and queues nothing when findExplosionCells gives null for the selected
     * monster's cell. Otherwise it sorts the blockers next to the exploded cells, removes them,
     * counts points, splits off frozen and typed cells, and enqueues the explosion, then the
     * blocker animations, then the special ones; drawAll plays them in that order.
     */
    static boolean checkNewAnimations(ClassicGameView view, Board board, int size, Monster selectedMonster) {
        System.out.println("ChainBug__ checkNewAnimations()");
        List<Point> explosionCells = board.findExplosionCells(selectedMonster.getX(), selectedMonster.getY());

        if (explosionCells == null) {
            return false;
        }
        System.out.println("ChainBug__ explosions = " + Arrays.toString(explosionCells.toArray()));
        List<Point> hiddenCells = new ArrayList<>();
        List<Point> stunnedCells = new ArrayList<>();
        List<Point> iceCages = new ArrayList<>();
        for (Point explosionPoint : explosionCells) {
            // The else-if puts a cell into at most one of hiddenCells and stunnedCells, while a
            // nonzero cooldown adds it to iceCages independently. Example: a hidden cell with
            // cooldown 2 lands in both hiddenCells and iceCages.
            for (Point position : board.findAdjacentBlockers(explosionPoint)) {
                if (board.getCellAt(position.getX(), position.getY()).isHidden()) {
                    hiddenCells.add(position);
                } else if (board.getCellAt(position.getX(), position.getY()).isStunned()) {
                    stunnedCells.add(position);
                }
                if (board.getCellAt(position.getX(), position.getY()).getCooldown() != 0) {
                    iceCages.add(position);
                }
            }
        }

        explosionCells.removeAll(hiddenCells);
        explosionCells.removeAll(stunnedCells);

        // Grouped before frozen cells are taken out, so a frozen special cell still appears in its
        // type group.
        final Map<CellType, List<Point>> typedCellsByType = board.groupByType(explosionCells);
        // Points are counted after blockers are removed but before frozen and typed cells. For
        // example, 7 cells with 2 stunned gives 5 points, even if one of them is a bomb.
        final int pointsToAdd = explosionCells.size();
        final List<Point> frozenCells = board.filterFrozen(explosionCells);

        if (!frozenCells.isEmpty()) {
            explosionCells.removeAll(frozenCells);
        }

        // After this loop only plain cells remain for MonsterExplosionAnimation; typed cells get
        // their own animations below.
        for (List<Point> cells : typedCellsByType.values()) {
            explosionCells.removeAll(cells);
        }

        if (!iceCages.isEmpty()) {
            explosionCells.removeAll(iceCages);

            // Ice-caged points also leave the type groups, so a caged special cell gets no hit or
            // special animation below.
            for (List<Point> cells : typedCellsByType.values()) {
                cells.removeAll(iceCages);
            }
        }

        // Queued first so the plain explosion plays before the thaw, stone and chain animations
        // that follow it in the active queue.
        enqueue(new MonsterExplosionAnimation(view, board, explosionCells, pointsToAdd, size, selectedMonster));

        if (!frozenCells.isEmpty()) {
            enqueue(new ThawAnimation(view, board, size, frozenCells));
        }
        if (!hiddenCells.isEmpty()) {
            enqueue(new StoneBreakingAnimation(view, board, size, hiddenCells));
        }
        if (!stunnedCells.isEmpty()) {
            enqueue(new StoneCrackingAnimation(view, board, size, stunnedCells));
        }
        if (!iceCages.isEmpty()) {
            enqueue(new ChainAnimation(view, board, size, iceCages));
        }

        Set<Point> processed = new HashSet<>();
        processed.clear();

        // Enqueue animations for special monster types
        for (CellType type : typedCellsByType.keySet()) {
            switch (type) {
                case BIG:
                    for (Point explosionPoint : typedCellsByType.get(type)) {
                        Monster monster = board.getCellAt(explosionPoint.getX(), explosionPoint.getY());

                        // Skip big monsters already hit through another of their cells
                        if (monster != Monster.EMPTY && !processed.contains(monster.getPosition())) {
                            processed.add(monster.getPosition());
                            // The cast relies on every non-empty BIG cell holding a BigMonster.
                            // Keying processed on the monster's reported position means each big
                            // monster is hit once per call, however many of its cells exploded.
                            BigMonster bigMonster = (BigMonster) monster;
                            bigMonster.hit();

                            // Death only when hit points reach exactly zero. The kill count is
                            // raised before the death animation is queued.
                            if (bigMonster.getHitPoints() == 0) {
                                board.incrementBigMonstersKilled();
                                enqueue(new MonsterDeathAnimation(view, board, size, bigMonster));
                            }
                        }
                    }
                    break;
                // Each line-bomb type gets a single LinearBombAnimation carrying all its cells,
                // and BOMB likewise gets one animation, while KILLER below queues one animation
                // per cell.
                case HORIZONTAL_BOMB:
                case VERTICAL_BOMB:
                    enqueue(new LinearBombAnimation(view, board, size, typedCellsByType.get(type)));
                    break;
                case BOMB:
                    enqueue(new BombAnimation(view, board, size, typedCellsByType.get(type)));
                    break;
                case KILLER:
                    for (Point explosionPoint : typedCellsByType.get(type)) {
                        enqueue(new KillerAnimation(view, board, size, explosionPoint));
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Variant with no selected monster. With direct set, the given cells are checked themselves
     * instead of their adjacent blockers, and points listed more than once are collected in
     * repeatedCells.
     */
    public static void checkNewAnimationsForCells(ClassicGameView view, Board board, int size, List<Point> explosionCells, boolean direct) {
        System.out.println("AnimationPool__ checkNewAnimations");
        if (explosionCells == null) {
            return;
        }

        Set<Point> repeatedCells = new HashSet<>();
        Set<Point> duplicateCheckerSet = new HashSet<>();

        List<Point> hiddenCells = new ArrayList<>();
        List<Point> stunnedCells = new ArrayList<>();
        List<Point> iceCages = new ArrayList<>();

        // In direct mode each listed point is itself checked, and any point seen before is
        // recorded as repeated; otherwise the blockers adjacent to each point are checked.
        for (Point explosionPoint : explosionCells) {
            List<Point> monsterCells;

            if (direct) {
                if (duplicateCheckerSet.contains(explosionPoint)) {
                    repeatedCells.add(explosionPoint);
                }
                duplicateCheckerSet.add(explosionPoint);
                monsterCells=Collections.singletonList(explosionPoint);
            } else {
                monsterCells = board.findAdjacentBlockers(explosionPoint);
            }

            for (Point position : monsterCells) {

                if (board.getCellAt(position.getX(), position.getY()).isHidden()) {
                    hiddenCells.add(position);
                } else if (board.getCellAt(position.getX(), position.getY()).isStunned()) {
                    stunnedCells.add(position);
                }
                if (board.getCellAt(position.getX(), position.getY()).getCooldown() != 0) {
                    iceCages.add(position);
                }
            }
        }

        // The caller's list is changed in place from here on. Hidden and stunned points are
        // dropped, then each repeated point ends up once at the end: removeAll drops every copy
        // and addAll puts one back. Example: [A, B, A] with A repeated becomes [B], then [B, A].
        explosionCells.removeAll(hiddenCells);
        explosionCells.removeAll(stunnedCells);
        explosionCells.removeAll(repeatedCells);
        explosionCells.addAll(repeatedCells);

        final Map<CellType, List<Point>> typedCellsByType = board.groupByType(explosionCells);

        final List<Point> frozenCells = board.filterFrozen(explosionCells);
        // Unlike checkNewAnimations, ice blocks are also split off here and given their own
        // IceBlockAnimation.
        final List<Point> iceBlockCells = board.filterIceBlocks(explosionCells);

        if (!frozenCells.isEmpty()) {
            explosionCells.removeAll(frozenCells);
        }

        if (!iceBlockCells.isEmpty()) {
            explosionCells.removeAll(iceBlockCells);
        }

        for (List<Point> cells : typedCellsByType.values()) {
            explosionCells.removeAll(cells);
        }

        if (!iceCages.isEmpty()) {

            explosionCells.removeAll(iceCages);

            for (List<Point> cells : typedCellsByType.values()) {
                cells.removeAll(iceCages);
            }
        }

        // Points are fixed at 1 however many cells burst, and no selected monster is passed, only
        // Monster.EMPTY.
        enqueue(new MonsterExplosionAnimation(view, board, explosionCells, 1, size, Monster.EMPTY));

        if (!frozenCells.isEmpty()) {
            enqueue(new ThawAnimation(view, board, size, frozenCells));
        }
        if (!iceBlockCells.isEmpty()) {
            enqueue(new IceBlockAnimation(view, board, size, iceBlockCells));
        }
        if (!hiddenCells.isEmpty()) {
            enqueue(new StoneBreakingAnimation(view, board, size, hiddenCells));
        }
        if (!stunnedCells.isEmpty()) {
            enqueue(new StoneCrackingAnimation(view, board, size, stunnedCells));
        }
        if (!iceCages.isEmpty()) {
            enqueue(new ChainAnimation(view, board, size, iceCages));
        }

        Set<Point> processed = new HashSet<>();
        processed.clear();

        // Enqueue animations for special monster types
        for (CellType type : typedCellsByType.keySet()) {
            // The same special-type handling as checkNewAnimations: one hit per big monster, death
            // only at exactly zero hit points, one animation per bomb type and one per killer
            // cell.
            switch (type) {
                case BIG:
                    for (Point explosionPoint : typedCellsByType.get(type)) {
                        Monster monster = board.getCellAt(explosionPoint.getX(), explosionPoint.getY());

                        // Skip big monsters already hit through another of their cells
                        if (monster != Monster.EMPTY && !processed.contains(monster.getPosition())) {
                            processed.add(monster.getPosition());
                            BigMonster bigMonster = (BigMonster) monster;
                            bigMonster.hit();

                            if (bigMonster.getHitPoints() == 0) {
                                board.incrementBigMonstersKilled();
                                enqueue(new MonsterDeathAnimation(view, board, size, bigMonster));
                            }
                        }
                    }
                    break;
                case HORIZONTAL_BOMB:
                case VERTICAL_BOMB:
                    enqueue(new LinearBombAnimation(view, board, size, typedCellsByType.get(type)));
                    break;
                case BOMB:
                    enqueue(new BombAnimation(view, board, size, typedCellsByType.get(type)));
                    break;
                case KILLER:
                    for (Point explosionPoint : typedCellsByType.get(type)) {
                        enqueue(new KillerAnimation(view, board, size, explosionPoint));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void setSpecialElementSelected(boolean selected) {
        System.out.println("sIsSpecialElementSelected set " + selected);
    }

    /**
     * Synchronized so concurrent additions are not lost; getScore reads the volatile field without
     * the lock.
     */
    public static synchronized void addScore(int value) {
        score += value;
    }
}
