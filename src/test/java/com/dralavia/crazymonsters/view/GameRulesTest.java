/*
 * Plays levels of ClassicGameActivity under Robolectric. start builds the activity with a level
 * extra, waits until the loading dialog closes, lets three seconds of looper time pass and keeps
 * the level's Board. Tests then rewrite that board directly with clear and put, and move monsters
 * with touches converted from grid cells to screen pixels. settle draws the view and drains the
 * main looper until AnimationPool holds none of the BUSY animations. Assertions read board cells,
 * HUD text, Wallet and dialogs by tag, and the Recorder canvas captures what settle draws when a
 * test sets recorder.
 */
package com.dralavia.crazymonsters.view;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.Touch;
import com.dralavia.crazymonsters.activities.ClassicGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.animation.*;
import app.dialogs.NoMoreMovesDialog;
import app.game.monster.BigMonster;
import app.game.monster.BombCell;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.util.ScreenUtils;
import app.util.Wallet;
import game.model.goal.Goal;
import game.model.goal.GoalType;
import game.model.goal.TimeGoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules played through the game screen: touches on ClassicGameView, animations drawn to their end.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /** Everything that still changes the board; the selection and the big monster's blinking never end. */
    private static final Class<?>[] BUSY = {BombAnimation.class, ChainAnimation.class, CrazyScoreAnimation.class,
            DieAnimation.class, StoneCrackingAnimation.class, ThawAnimation.class, StoneBreakingAnimation.class, IceBlockAnimation.class,
            KillerAnimation.class, LinearBombAnimation.class, MonsterChangeAnimation.class, MonsterDeathAnimation.class,
            MonsterExplosionAnimation.class, MonsterMovementAnimation.class, NewMonsterAnimation.class,
            ScoreAnimation.class};

    /**
     * Set by start, once per level; everyEveryGoal restarts them for each level in turn.
     */
    private ClassicGameActivity activity;
    private ClassicGameView view;
    /**
     * The board of the level as it was when start returned; tests edit it in place.
     */
    private Board board;

    /** Starts a level as MapDoorAnimation does, waits for the bitmaps and lets the start dialog go. */
    private void start(int level) throws InterruptedException {
        // The same extra key the map's door puts on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassicGameActivity.class)
                .putExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", level);
        activity = Robolectric.buildActivity(ClassicGameActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.gameView);
        // Real sleeps with looper idles until the loader's background work is done; there is no
        // limit, so a loading dialog that never closes hangs the test.
        while (activity.getFragmentManager().findFragmentByTag("LoadingDialog") != null) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Three seconds of looper time let the start dialog go before the board is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        board = view.getLevel().getBoard();
    }

    /** Empties every cell, holes included, and parks the previews at the given cells. */
    private void clear(int... previewCells) {
        // The board is always treated as 9x9 here.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                board.setCell(r, c, Monster.EMPTY);
            }
        }
        List<Monster> previews = board.getUpcomingCells();
        // previewCells holds row and column pairs: clear(0, 0, 0, 1, 0, 2) puts the first three
        // previews at (0,0), (0,1) and (0,2), and any further previews keep their cells.
        for (int i = 0; i < previews.size() && 2 * i < previewCells.length; i++) {
            previews.get(i).setPosition(previewCells[2 * i], previewCells[2 * i + 1]);
        }
    }

    private Monster put(int r, int c, int color) {
        // A new Monster each call, returned so tests can check by identity that it moved.
        Monster m = new Monster(r, c, color);
        board.setCell(r, c, m);
        return m;
    }

    private void touch(int action, int r, int c) {
        int w = ScreenUtils.getScreenWidth();
        int h = ScreenUtils.getScreenHeight();
        // The cell size is an integer tenth of the shorter side. The 9-cell board is centred
        // across, and its top sits a third of the free height down.
        int size = Math.min(w, h) / 10;
        // With a 480x800 screen, size is 48 and the board origin is (24, 122.67), so cell (4,0) is
        // touched at (48, 338.67).
        Touch.send(view, action, (w - 9 * size) / 2f + (c + .5f) * size, (h - 9 * size) / 3f + (r + .5f) * size);
    }

    /** Drags a monster from one cell and lets it go on another, then plays every animation out. */
    private void move(int r1, int c1, int r2, int c2) {
        // Down on the monster, move onto the target, and up there to let it go.
        touch(MotionEvent.ACTION_DOWN, r1, c1);
        touch(MotionEvent.ACTION_MOVE, r2, c2);
        touch(MotionEvent.ACTION_UP, r2, c2);
        settle();
    }

    /** What settle draws on when set; otherwise each settle draws on a fresh canvas. */
    private Recorder recorder;

    /** A canvas that notes the texts and bitmaps drawn on it. */
    private static final class Recorder extends Canvas {
        /**
         * The lists grow across every settle that uses the same Recorder, so a test sees all
         * frames together.
         */
        final List<String> texts = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
        }
    }

    private void settle() {
        // A plain Canvas with no bitmap when no test has set a recorder.
        Canvas canvas = recorder != null ? recorder : new Canvas();
        // Draws at least once even when nothing is busy, and has no limit: a BUSY animation that
        // never ended would hang here.
        do {
            view.draw(canvas);
            ShadowLooper.idleMainLooper();
        } while (AnimationPool.containsAnyOf(BUSY));
    }

    private String hud(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int monsters() {
        int n = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Counts cell entries, so a big monster spread over four cells counts four times.
                n += board.getCellAt(r, c) == Monster.EMPTY ? 0 : 1;
            }
        }
        return n;
    }

    /** Three monsters of colour 1 in row 4 right of (4,0), where the mover from (8,0) completes the line. */
    private Monster[] line() {
        // The mover from (8,0) to (4,0) makes four in a row: (4,0) to (4,3).
        put(8, 0, 1);
        return new Monster[]{put(4, 1, 1), put(4, 2, 1), put(4, 3, 1)};
    }

    /** Sixteen monsters of one colour when the mover from (8,0) reaches (4,0): row 4, column 0 above, a diagonal. */
    private void cross(int color) {
        clear(0, 0, 0, 1, 0, 2);
        // For i from 0 to 8 this fills all of row 4, rows 0 to 3 of column 0 and the diagonal
        // cells (3,1), (2,2) and (1,3); with (4,0), that is 9 + 4 + 3 = 16 cells.
        for (int i = 0; i < 9; i++) {
            put(4, i, color);
            put(i % 4, 0, color);
            put(4 - i % 4, i % 4, color);
        }
        // Left free for the mover, which closes every line at once.
        board.setCell(4, 0, Monster.EMPTY);
        put(8, 0, color);
        move(8, 0, 4, 0);
    }

    /** A bomb at (4,3) in a line of colour 1 that the mover from (8,0) closes at (4,4). */
    private void bombLine() {
        put(4, 1, 1);
        put(4, 2, 1);
        // The bomb has colour 1, so it belongs to the line (4,1) to (4,4) once the mover arrives.
        board.setCell(4, 3, new Monster(4, 3, 1, CellType.BOMB));
        put(8, 0, 1);
    }

    @Test
    public void monsterMovesAlongAFreePathAndLinesAndSquaresExplode() throws Exception {
        start(4);
        clear(0, 0, 0, 1, 0, 2);
        Monster moved = put(4, 4, 3);
        put(7, 8, 4);
        put(8, 7, 5);
        List<Monster> previews = board.getUpcomingCells();
        // The preview colours are recorded before any move, to check where they land later.
        int[] colors = {previews.get(0).getSpriteIndex(), previews.get(1).getSpriteIndex(), previews.get(2).getSpriteIndex()};

        // (8,8) is walled in: no path, the move is not used and the monster stays selected
        move(4, 4, 8, 8);
        // The moves count stays at 25 because the failed move cost nothing.
        assertEquals("25", hud(R.id.movesTextView));
        assertSame(Monster.EMPTY, board.getCellAt(8, 8));
        // letting it go on a free cell moves it there; no match, so the previews come onto the board
        touch(MotionEvent.ACTION_UP, 2, 2);
        settle();
        assertSame(moved, board.getCellAt(2, 2));
        assertSame(Monster.EMPTY, board.getCellAt(4, 4));
        assertEquals("24", hud(R.id.movesTextView));
        for (int i = 0; i < 3; i++) {
            // The previews landed on the cells clear parked them at, in order.
            assertEquals(colors[i], board.getCellAt(0, i).getSpriteIndex());
        }

        // each shape: the cells of colour 1 (the last one left free for the mover), then cells of colour 2
        int[][][] shapes = {
                {{2, 4, 3, 4, 4, 4, 5, 4}, {}},                          // vertical line
                {{4, 2, 4, 3, 4, 4, 4, 5}, {}},                          // horizontal line
                {{2, 2, 3, 3, 4, 4, 5, 5}, {}},                          // diagonal
                {{2, 6, 3, 5, 4, 4, 5, 3}, {}},                          // other diagonal
                {{3, 3, 3, 4, 4, 3, 4, 4}, {}},                          // 2x2 square
                {{2, 3, 3, 2, 3, 4, 4, 2, 4, 3, 2, 4}, {2, 2, 3, 3, 4, 4}} // 3x3 square, its diagonal of another colour
        };
        // Starts from the 24 left after the move above.
        int moves = 24;
        int score = 0;
        for (int[][] shape : shapes) {
            clear(0, 0, 0, 1, 0, 2);
            int[] ones = shape[0];
            // Stops before the last pair, which is the cell the mover fills.
            for (int i = 0; i < ones.length - 2; i += 2) {
                put(ones[i], ones[i + 1], 1);
            }
            for (int i = 0; i < shape[1].length; i += 2) {
                put(shape[1][i], shape[1][i + 1], 2);
            }
            put(8, 0, 1);
            put(8, 8, 5); // stays, so the empty board is not refilled
            move(8, 0, ones[ones.length - 2], ones[ones.length - 1]);
            // the 3x3 square is a combo of 9: a countdown bomb takes the mover's cell
            assertEquals(shape[1].length == 0 ? 1 : 2, monsters());
            assertEquals(String.valueOf(--moves), hud(R.id.movesTextView));
            // Five four-cell shapes give 250 and the nine-cell square adds 90, for 340 at the end.
            score += shape[1].length == 0 ? 50 : 90;
            assertEquals(String.valueOf(score), hud(R.id.scoreTextView));
        }
    }

    @Test
    public void combosOfFiveSixAndEightMakeSpecialMonsters() throws Exception {
        start(7);
        // length of the row, where the mover ends, what it leaves there
        Object[][] combos = {{5, 0, CellType.BOMB}, {6, 2, CellType.VERTICAL_BOMB}, {8, 3, CellType.COUNT_DOWN_BOMB}};
        for (Object[] combo : combos) {
            clear(0, 0, 0, 1, 0, 2);
            int end = (Integer) combo[1];
            for (int c = 0; c < (Integer) combo[0]; c++) {
                put(4, c, 1);
            }
            // The mover fills the gap at end, which closes a row of the given length.
            board.setCell(4, end, Monster.EMPTY);
            put(8, 0, 1);
            put(8, 8, 5);
            move(8, 0, 4, end);
            Monster special = board.getCellAt(4, end);
            assertEquals(combo[2], special.getType());
            // -1 stands in for shapes that are not a BombCell; only the countdown bomb is checked,
            // and it starts at 4.
            assertEquals(combo[2] == CellType.COUNT_DOWN_BOMB ? 4 : -1,
                    special instanceof BombCell ? ((BombCell) special).getCountdown() : -1);
            // The special monster and (8,8).
            assertEquals(2, monsters());
        }
    }

    @Test
    public void specialMonstersDoTheirWork() throws Exception {
        start(7);
        // a bomb in a line clears the 3x3 around it and hits the big monster in it once; a second one kills it
        clear(0, 0, 0, 1, 0, 2);
        BigMonster big = new BigMonster(2, 2, 9, 2, 2);
        for (int r = 2; r < 4; r++) {
            // The same BigMonster object fills the four cells (2,2) to (3,3).
            for (int c = 2; c < 4; c++) {
                board.setCell(r, c, big);
            }
        }
        for (int hits = 1; hits <= 2; hits++) {
            // Each round rebuilds the line, because the blast cleared it.
            bombLine();
            // (3,4), (5,2) and (5,4) lie inside the 3x3 around the bomb at (4,3); (6,3) lies just
            // outside it.
            put(3, 4, 2);
            put(5, 2, 3);
            put(5, 4, 2);
            put(6, 3, 4);
            move(8, 0, 4, 4);
            assertEquals(2 - hits, big.getHitPoints());
            for (int r = 3; r < 6; r++) {
                for (int c = 1; c < 5; c++) {
                    // After the first hit the big monster still fills (3,2) and (3,3); every other
                    // cell of rows 3 to 5 and columns 1 to 4 is empty.
                    assertSame(hits == 1 && r == 3 && c > 1 && c < 4 ? big : Monster.EMPTY, board.getCellAt(r, c));
                }
            }
            // (6,3) is outside the blast and keeps colour 4.
            assertEquals(4, board.getCellAt(6, 3).getSpriteIndex());
        }
        assertSame(Monster.EMPTY, board.getCellAt(2, 2));
        assertEquals(1, board.getBigMonstersKilled());

        // a line bomb in a column clears its row
        clear(0, 0, 0, 1, 0, 2);
        put(2, 4, 1);
        put(3, 4, 1);
        board.setCell(4, 4, new Monster(4, 4, 1, CellType.HORIZONTAL_BOMB));
        put(4, 0, 2);
        put(4, 8, 3);
        put(3, 0, 2);
        put(8, 0, 1);
        // The mover makes the column (2,4) to (5,4), whose horizontal bomb clears all of row 4,
        // (4,0) and (4,8) included.
        move(8, 0, 5, 4);
        assertEquals(1, monsters());
        // (3,0) is in neither the row nor the column, so it stays.
        assertEquals(2, board.getCellAt(3, 0).getSpriteIndex());

        // a killer tapped where the last move started strikes every monster of its colour, and uses no move
        clear(0, 0, 0, 1, 0, 2);
        // (8,0) is where the previous move started.
        board.setCell(8, 0, new Monster(8, 0, 2, CellType.KILLER));
        put(3, 3, 2);
        put(5, 7, 2);
        put(0, 8, 2);
        put(6, 6, 3);
        String moves = hud(R.id.movesTextView);
        touch(MotionEvent.ACTION_DOWN, 8, 0);
        // Down and up on the same cell is a tap, not a move.
        touch(MotionEvent.ACTION_UP, 8, 0);
        settle();
        assertEquals(1, monsters());
        // Only the colour-3 monster at (6,6) is left.
        assertEquals(3, board.getCellAt(6, 6).getSpriteIndex());
        assertEquals(moves, hud(R.id.movesTextView));

        // a countdown bomb goes off when its four moves have run out
        clear();
        board.setUpcomingCount(0);
        BombCell bomb = new BombCell(4, 4, 4);
        board.setCell(4, 4, bomb);
        put(3, 4, 2);
        put(5, 5, 3);
        put(0, 0, 4);
        for (int i = 1; i <= 4; i++) {
            // Moves the monster at row 0 back and forth: (0,0) to (0,1) on odd moves and back on
            // even ones.
            move(0, i % 2 == 1 ? 0 : 1, 0, i % 2);
            assertEquals(4 - i, bomb.getCountdown());
            // The bomb, (3,4), (5,5) and the mover make four until the fourth move; then the blast
            // leaves only the mover.
            assertEquals(i < 4 ? 4 : 1, monsters());
        }
    }

    @Test
    public void everyGoalIsWonWhenItsConditionHolds() throws Exception {
        // in the order of the map, so each win opens the next level
        int[] levels = {4, 5, 8, 12, 14, 15, 23, 26, 30, 34, 36};
        GoalType[] types = {GoalType.COLLECT_RANDOM, GoalType.COLLECT, GoalType.ICE, GoalType.STONE, GoalType.ICE_BLOCK,
                GoalType.ESCAPE, GoalType.CHAIN, GoalType.COMBO, GoalType.GIANT_MONSTER, GoalType.TIME, GoalType.CLEAR_BOARD};
        for (int i = 0; i < levels.length; i++) {
            start(levels[i]);
            Goal goal = view.getLevel();
            assertEquals(types[i], goal.getType());
            int coins = Wallet.getCoins2();
            clear(0, 0, 0, 1, 0, 2);
            // The mover's target; the bomb cases use (4,4) to close bombLine.
            int[] last = {4, 0};
            switch (goal.getType()) {
                case COLLECT: // 10 red and 6 yellow
                    cross(1);
                    assertFalse(goal.isSatisfied());
                    cross(4);
                    break;
                case COLLECT_RANDOM: // 14 monsters
                    cross(2);
                    break;
                case ICE: // 3 frozen monsters thawed
                    for (Monster m : line()) {
                        m.setFrozen(true);
                    }
                    break;
                case ICE_BLOCK: // 5 ice blocks broken by the bomb
                    bombLine();
                    // Ice blocks at (3,2), (3,3), (3,4) and (5,1), (5,2), (5,3); the bomb's 3x3
                    // around (4,3) reaches five of them, but not (5,1).
                    for (int c = 2; c < 5; c++) {
                        board.setCell(3, c, new Monster(3, c, 8, CellType.ICE_BLOCK));
                        board.setCell(5, c - 1, new Monster(5, c - 1, 8, CellType.ICE_BLOCK));
                    }
                    last[1] = 4;
                    break;
                case STONE: // 4 cracked stones next to the line
                    line();
                    for (int c = 0; c < 4; c++) {
                        // c 0 to 3 gives (3,1), (3,2), (3,3) and (5,1), each next to the line.
                        board.setCell(3 + c / 3 * 2, c % 3 + 1, new Monster(3 + c / 3 * 2, c % 3 + 1, 11));
                        board.getCellAt(3 + c / 3 * 2, c % 3 + 1).setHidden(true);
                    }
                    break;
                case CHAIN: // 3 chained monsters in the line
                    for (Monster m : line()) {
                        m.setCooldown(1);
                    }
                    break;
                case GIANT_MONSTER: // the one big monster of the level, down to its last hit
                    BigMonster big = new BigMonster(2, 2, 9, 1, 2);
                    for (int c = 0; c < 4; c++) {
                        board.setCell(2 + c / 2, 2 + c % 2, big);
                    }
                    bombLine();
                    last[1] = 4;
                    break;
                case ESCAPE: // 2 chicks out at the exit left of (4,0)
                    board.setCell(4, 3, new Monster(4, 3, 13, CellType.GOOD));
                    board.setCell(8, 0, new Monster(8, 0, 13, CellType.GOOD));
                    // The first chick goes out; the mover from (8,0) takes the second one out
                    // below.
                    move(4, 3, 4, 0);
                    assertFalse(goal.isSatisfied());
                    break;
                case CLEAR_BOARD: // the line is all there is
                    line();
                    break;
                case TIME: // the line's 50 points reach the score asked
                    // Sets the score 50 below the threshold, so the four-cell line's 50 points
                    // reach it exactly.
                    Wallet.addScore(((TimeGoal) goal).getThreshold() - 50);
                    line();
                    break;
                case COMBO: // 2 chains broken and 2 stones destroyed
                    Monster[] chained = line();
                    for (int c = 1; c < 3; c++) {
                        // Chains go on (4,1) and (4,2), and stones above them at (3,1) and (3,2).
                        chained[c - 1].setCooldown(1);
                        board.setCell(3, c, new Monster(3, c, 11));
                        board.getCellAt(3, c).setHidden(true);
                    }
                    break;
            }
            // The cases that already moved with cross leave (8,0) empty, so there is nothing more
            // to move.
            if (board.getCellAt(8, 0) != Monster.EMPTY) {
                move(8, 0, last[0], last[1]);
            }
            // A second of looper time, so the completion dialog can show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String level = "level " + levels[i];
            assertTrue(level, goal.isSatisfied());
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("LevelCompletedDialog");
            assertEquals(level, "15", ((TextView) dialog.getDialog().findViewById(R.id.coinsTextView)).getText().toString());
            assertEquals(level, coins + 15, Wallet.getCoins2());
            assertEquals(level, 3, Wallet.getLevelStars(levels[i]));
            assertEquals(level, levels[i] + 1, activity.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", 0)
                    .getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1));
            assertNull(level, activity.getFragmentManager().findFragmentByTag("OutOfMovesDialog"));
        }
    }

    @Test
    public void runningOutOfMovesLoses() throws Exception {
        start(7);
        Goal goal = view.getLevel();
        // Leaves exactly one move.
        goal.setProgress(goal.getMoveLimit() - 1);
        clear(0, 0, 0, 1, 0, 2);
        put(4, 4, 3);
        // A move with no match spends the last move.
        move(4, 4, 2, 2);
        assertEquals("0", hud(R.id.movesTextView));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("OutOfMovesDialog"));
        assertNull(activity.getFragmentManager().findFragmentByTag("LevelCompletedDialog"));

        // a TIME level's clock running out: ClassicGameActivityTest.timeLevelCountsDownAndEndsAsOutOfMoves
    }

    @Test
    public void aFullBoardShowsNoMoreMovesOnce() throws Exception {
        start(9);
        // no two neighbours share a colour, so nothing matches
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Colour (2r + c) mod 5 differs by 1 across, 2 down and 1 or 3 diagonally, so no
                // two neighbours match.
                put(r, c, (2 * r + c) % 5 + 1);
            }
        }
        board.setCell(4, 4, Monster.EMPTY);
        board.setUpcomingCount(3); // one preview, on the one free cell; the mover takes it, so it goes where the mover was
        move(4, 5, 4, 4);
        // The preview refilled the cell the mover left, so all 81 cells are full again.
        assertEquals(81, monsters());
        // the selection ends when touched again: the board is checked again, no second dialog
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        settle();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        settle();
        // Counts dialogs by type, because each one shown adds a fragment.
        int shown = 0;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            shown += f instanceof NoMoreMovesDialog ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void pointsGoToTheHudScoreWithPopUps() throws Exception {
        start(13);
        clear(0, 0, 0, 1, 0, 2);
        line();
        // With (4,4), the mover at (4,0) completes five in a row.
        put(4, 4, 1);
        put(8, 8, 5);
        touch(MotionEvent.ACTION_DOWN, 8, 0);
        // Only down and up, no move; the release on (4,0) moves the monster there.
        touch(MotionEvent.ACTION_UP, 4, 0);
        boolean popUp = false;
        Canvas canvas = new Canvas();
        // Loops without settle, so ScoreAnimation can be looked for while each frame is drawn.
        while (AnimationPool.containsAnyOf(BUSY)) {
            popUp |= AnimationPool.containsAnyOf(ScoreAnimation.class);
            view.draw(canvas);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(popUp);
        // The five-cell line scores 75.
        assertEquals(75, Wallet.getScore());
        assertEquals("75", hud(R.id.scoreTextView));
    }

    /** A combo's points rise over the board, and a combo of ten or more brings up the crazy score banner. */
    @Test
    public void combosDrawTheirPointsAndTheCrazyScoreBanner() throws Exception {
        start(7);
        recorder = new Recorder();
        cross(1);
        // The final score also rose over the board as drawn text.
        assertTrue(recorder.texts.contains(hud(R.id.scoreTextView)));
        boolean banner = false;
        for (Bitmap b : recorder.bitmaps) {
            // The banner is looked for by size: with cell 48 it is (int)(225.6) = 225 wide and 72
            // high.
            banner |= b != null && b.getWidth() == (int) (4.7f * view.getCellSize()) && b.getHeight() == (int) (1.5f * view.getCellSize());
        }
        assertTrue(banner);
    }
}
