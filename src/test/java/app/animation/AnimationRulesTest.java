/*
 * Robolectric tests that run the game's animations directly against a live game view. Each test
 * calls start(), which opens the game activity, waits for its loading dialog to go and leaves one
 * monster on the 9x9 board. The test then places cells with put() and starts one animation.
 * Results are checked on the board's cells, on which animation types AnimationPool holds, and on
 * what a Recorder canvas captured over repeated draw() calls. The view and board fields are set
 * only by start(), so it must run first in every test.
 */
package app.animation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.view.ClassicGameView;

import app.game.monster.BigMonster;
import app.game.monster.BombCell;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Stone, explosion and booster animations run on the game screen's board, emptied and set up by each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationRulesTest {

    private ClassicGameView view;
    private Board board;

    /** A canvas that notes, per drawn bitmap, "row,col" of the cell it is centred on. */
    private final class Recorder extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<String> cells = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Adding half the bitmap's height to both left and top gives its centre, which assumes
            // a square bitmap drawn from its top-left corner.
            int half = bitmap.getHeight() / 2;
            bitmaps.add(bitmap);
            // Row comes from the vertical centre and column from the horizontal one; with a cell
            // size of 100, a 100-pixel bitmap at left 200, top 300 has its centre at 250,350 and
            // is noted as "3,2".
            cells.add((int) ((top + half) / view.getCellSize()) + "," + (int) ((left + half) / view.getCellSize()));
        }
    }

    /** Starts clear-board level 10, waits for its bitmaps and empties the board but for a monster at 8,8. */
    private void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassicGameActivity.class)
                .putExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", 10);
        ClassicGameActivity activity = Robolectric.buildActivity(ClassicGameActivity.class, intent).setup().get();
        // Polls every 10 ms and runs the main looper's pending work each time, so the loading
        // started during setup can finish and dismiss the dialog.
        while (activity.getFragmentManager().findFragmentByTag("LoadingDialog") != null) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        view = activity.findViewById(R.id.gameView);
        board = view.getLevel().getBoard();
        // Every one of the 81 cells is replaced, so each test starts from a board holding only
        // what it puts there.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                board.setCell(r, c, Monster.EMPTY);
            }
        }
        // A monster at 8,8 keeps the board from being wholly empty.
        put(new Monster(8, 8, 1));
    }

    /**
     * The monster's x is used as the row and y as the column; returning it lets callers chain
     * setters after placing it.
     */
    private Monster put(Monster m) {
        board.setCell(m.getX(), m.getY(), m);
        return m;
    }

    /** A broken stone leaves an empty cell, and a monster under a stone is revealed. */
    @Test
    public void breakingStonesRevealsTheMonstersUnderThem() throws Exception {
        start();
        Monster stone = put(new Monster(2, 2, 11));
        stone.setHidden(true);
        Monster hidden = put(new Monster(2, 3, 4));
        hidden.setHidden(true);
        put(new Monster(2, 4, 12)).setStunned(true);  // a two-hit stone: the first hit cracks it
        // The crack runs first, so when the break reaches (2,4) the two-hit stone has already
        // taken its first hit.
        new StoneCrackingAnimation(view, board, view.getCellSize(), new ArrayList<>(Arrays.asList(new Point(2, 4)))).start();

        new StoneBreakingAnimation(view, board, view.getCellSize(), new ArrayList<>(Arrays.asList(new Point(2, 2), new Point(2, 3), new Point(2, 4)))).start();

        // The plain stone becomes EMPTY, the monster hidden under a stone stays in its cell but is
        // no longer hidden, and the cracked stone also becomes EMPTY.
        assertSame(Monster.EMPTY, board.getCellAt(2, 2));
        assertSame(hidden, board.getCellAt(2, 3));
        assertFalse(hidden.isHidden());
        assertSame(Monster.EMPTY, board.getCellAt(2, 4));
    }

    /** Each exploding cell is drawn with its own colour's frames; a chained cell is not drawn. */
    @Test
    public void explosionFramesStayOnTheirCells() throws Exception {
        start();
        Monster first = put(new Monster(0, 0, 1));
        // A cooldown of 1 chains this middle cell of the three-cell group.
        put(new Monster(0, 1, 2)).setCooldown(1);
        put(new Monster(0, 2, 3));
        MonsterExplosionAnimation explosion = new MonsterExplosionAnimation(view, board,
                Arrays.asList(new Point(0, 0), new Point(0, 1), new Point(0, 2)), 3, view.getCellSize(), first);
        explosion.start();
        Recorder canvas = new Recorder();
        // A single draw records only the first frame of each exploding cell.
        explosion.draw(canvas);

        Bitmap[][] frames = view.getExplosionAnimationBitmaps();
        // "0,1" is missing because the chained cell is not drawn.
        assertEquals(Arrays.asList("0,0", "0,2"), canvas.cells);
        // Frames are indexed by colour minus one, then by frame: colour 1 at 0,0 uses frames[0][0]
        // and colour 3 at 0,2 uses frames[2][0].
        assertEquals(Arrays.asList(frames[0][0], frames[2][0]), canvas.bitmaps);
    }

    /** A group of only chained cells breaks their chains. */
    @Test
    public void chainedCellsOfAnExplosionBreakTheirChains() throws Exception {
        start();
        put(new Monster(0, 1, 2)).setCooldown(1);
        // The group is one chained cell, with EMPTY passed as the first monster, so nothing in it
        // can explode normally.
        new MonsterExplosionAnimation(view, board, Arrays.asList(new Point(0, 1)), 1, view.getCellSize(), Monster.EMPTY).start();

        assertTrue(AnimationPool.containsAnyOf(ChainAnimation.class));
    }

    /** A chained bomb that goes off only breaks its chain: it is not drawn exploding and blasts nothing. */
    @Test
    public void chainedBombOnlyBreaksItsChain() throws Exception {
        start();
        BombCell bomb = new BombCell(4, 4, 0);
        // A cooldown of 2 chains the bomb; the neighbour at 4,5 is something a real blast could
        // reach.
        put(bomb).setCooldown(2);
        put(new Monster(4, 5, 1));
        BombAnimation blast = new BombAnimation(view, board, view.getCellSize(), new ArrayList<>(Arrays.asList(new Point(4, 4))));
        blast.start();
        Recorder canvas = new Recorder();
        // Fifty frames are drawn so the animation has time to run its course.
        for (int frame = 0; frame < 50; frame++) {
            blast.draw(canvas);
        }

        // Not a single bitmap is drawn, and the bomb cell keeps the same BombCell object.
        assertTrue(canvas.cells.isEmpty());
        assertSame(bomb, board.getCellAt(4, 4));
        assertTrue(AnimationPool.containsAnyOf(ChainAnimation.class));
        assertFalse(AnimationPool.containsAnyOf(MonsterExplosionAnimation.class));
    }

    /** A move from a cell that holds no monster uses no move. */
    @Test
    public void moveFromAnEmptyCellUsesNoMove() throws Exception {
        start();
        int progress = view.getLevel().getProgress();
        // The start cell (0,0) was emptied by start(), so there is no monster to move along the
        // two-cell path.
        new MonsterMovementAnimation(view, board, view.getCellSize(), new Point(0, 0), new Point(0, 1),
                new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(0, 1))), null, null, false).start();

        assertEquals(progress, view.getLevel().getProgress());
    }

    /** A big monster keeps blinking when a blinking animation over no big monster ends. */
    @Test
    public void bigMonsterBlinksOnWhenAnEmptyBlinkingEnds() throws Exception {
        start();
        // This animation is built before the big monster is placed, so it finds no big monster.
        BigMonsterAnimation none = new BigMonsterAnimation(view, board, view.getCellSize());
        BigMonster big = new BigMonster(2, 2, 9, 2, 2);
        for (int r = 2; r < 4; r++) {
            for (int c = 2; c < 4; c++) {
                board.setCell(r, c, big);
            }
        }
        // This one is built after the four cells share the 2x2 BigMonster, so it covers it; both
        // are queued as deferred, the covering one first.
        AnimationPool.enqueueDeferred(new BigMonsterAnimation(view, board, view.getCellSize()));
        AnimationPool.enqueueDeferred(none);
        Recorder canvas = new Recorder();
        // After two passes over the pool, a BigMonsterAnimation must still be there, so the empty
        // one ending did not take the blinking away.
        AnimationPool.drawAll(canvas);
        AnimationPool.drawAll(canvas);

        assertTrue(AnimationPool.containsAnyOf(BigMonsterAnimation.class));
    }

    /** Boosters spin in where normal monsters spin out. */
    @Test
    public void boostersReplaceNormalMonsters() throws Exception {
        start();
        // The frozen monster replaces the one start() left at 8,8, so the board has one frozen and
        // two normal monsters.
        put(new Monster(8, 8, 1)).setFrozen(true);
        put(new Monster(4, 4, 2));
        put(new Monster(4, 5, 3));
        // Each name in the array is a booster type; two names are given for the two normal
        // monsters.
        MonsterChangeAnimation change = new MonsterChangeAnimation(view, board, view.getCellSize(), new String[] {"BOMB", "HORIZONTAL_BOMB"});
        change.start();
        Recorder canvas = new Recorder();
        change.draw(canvas);
        // The first frame draws only the two normal monsters and leaves out the frozen one at 8,8.
        assertEquals(new HashSet<>(Arrays.asList("4,4", "4,5")), new HashSet<>(canvas.cells));
        // Frames 1 to 35 complete 36 draws in all, after which the cells hold their boosters.
        for (int frame = 1; frame < 36; frame++) {
            change.draw(canvas);
        }

        // The types are compared as sets, so the test does not fix which cell gets which booster.
        assertEquals(new HashSet<>(Arrays.asList(CellType.BOMB, CellType.HORIZONTAL_BOMB)),
                new HashSet<>(Arrays.asList(board.getCellAt(4, 4).getType(), board.getCellAt(4, 5).getType())));
    }
}
