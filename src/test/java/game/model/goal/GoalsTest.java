/*
 * Loads shipped levels through LevelLoader and drives their goals by acting on the loaded Board
 * directly: it places and takes cells, bumps the board's counters or adds score to Wallet. load
 * replaces the board field each time, so step works on the board of the level loaded last. The
 * tests walk each goal icon up to its count, fill a board with leftovers that count as clear, and
 * check the move limits.
 */
package game.model.goal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import app.game.monster.BigMonster;
import app.game.monster.BombCell;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.util.LevelLoader;
import app.util.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each goal of a shipped level is met when its count is reached, not one step before, and its moves run out.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    private Board board;

    private Goal load(int level) throws IOException {
        board = new Board();
        return new LevelLoader(RuntimeEnvironment.getApplication(), board, "levels").loadLevel(level);
    }

    /** One step towards the goal of the given type. */
    private void step(Goal goal, GoalType type, int color) {
        switch (type) {
            case COLLECT:
            case COLLECT_RANDOM:
                // The cell is refilled before each take, so every collect step removes one fresh
                // monster of the given colour.
                board.setCell(8, 4, new Monster(8, 4, color));
                board.takeCell(8, 4, false);
                break;
            case ICE:
                board.addThawed(1);
                break;
            case ICE_BLOCK:
                board.addBrokenIceBlocks(1);
                break;
            case STONE:
                board.addBrokenStones(1);
                break;
            case CHAIN:
                board.recordBrokenChain(1); // a chain with a link left is not broken
                board.recordBrokenChain(0);
                break;
            case GIANT_MONSTER:
                board.incrementBigMonstersKilled();
                break;
            case ESCAPE: // only a chick on the exit cell gets out
                Monster stays = new Monster(4, 0, 1);
                board.setCell(4, 0, stays);
                // Each escape step advances the goal twice: the ordinary monster on the exit cell
                // must stay, and only the GOOD one placed next is removed.
                goal.advance();
                assertSame(stays, board.getCellAt(4, 0));
                board.setCell(4, 0, new Monster(4, 0, 13, CellType.GOOD));
                goal.advance();
                assertSame(Monster.EMPTY, board.getCellAt(4, 0));
                break;
            case TIME:
                Wallet.addScore(1);
                break;
        }
    }

    @Test
    public void eachGoalIsMetAtItsCountAndNotOneStepBefore() throws IOException {
        // Wallet's score is reached through static calls, so it is zeroed once here, before any
        // TIME goal counts it.
        Wallet.resetScore();
        for (int level : new int[]{4, 5, 8, 12, 14, 15, 16, 23, 30, 34}) {
            Goal goal = load(level);
            List<Goal> parts = goal instanceof ComboGoal ? ((ComboGoal) goal).getGoals() : List.of(goal);
            List<GoalIcon> icons = goal.getIcons();
            for (int i = 0; i < icons.size(); i++) {
                // Icons beyond the number of parts fall to the last part: with three icons and two
                // parts, icon 2 uses part 1.
                Goal part = parts.get(Math.min(i, parts.size() - 1));
                GoalType type = part.getType();
                // A TIME part is stepped up to its threshold in score points rather than up to an
                // icon count.
                int count = type == GoalType.TIME ? ((TimeGoal) part).getThreshold() : icons.get(i).getCount();
                for (int k = 1; k <= count; k++) {
                    assertFalse("level " + level + " icon " + i + " step " + k, goal.isSatisfied());
                    // The colour is the icon's ordinal mod 6 plus 1, so it runs from 1 to 6;
                    // ordinal 7 gives 2.
                    step(part, type, icons.get(i).ordinal() % 6 + 1);
                }
            }
            assertTrue("level " + level, goal.isSatisfied());
        }
    }

    @Test
    public void aBoardIsClearWithOnlyStonesChicksBigMonstersBombsAndIceBlocksLeft() throws IOException {
        Goal goal = load(36);
        Monster stone = new Monster(0, 0, 12);
        stone.setStunned(true);
        Monster[] left = {stone, new Monster(0, 1, 13, CellType.GOOD), new BigMonster(0, 2, 9, 2, 2),
                new BombCell(0, 3, 4), new Monster(0, 4, 8, CellType.ICE_BLOCK), Monster.INVISIBLE};
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // (r + c) mod 6 spreads all six kinds over the 9 by 9 board, reusing the same
                // objects; cell (4, 4) first gets left[2], the BigMonster.
                board.setCell(r, c, left[(r + c) % left.length]);
            }
        }
        assertTrue(goal.isSatisfied());
        // One frozen ordinary monster among the leftover kinds is enough to make the board not
        // clear.
        board.setCell(4, 4, new Monster(4, 4, 2).setFrozen(true));
        assertFalse(goal.isSatisfied());
    }

    @Test
    public void movesRunOutAtTheLevelsLimitButTimeDoesNotRunOutByMoves() throws IOException {
        ComboGoal combo = (ComboGoal) load(16);
        combo.setProgress(combo.getMoveLimit() - 1);
        assertFalse(combo.isComplete());
        combo.advance();
        assertTrue(combo.isComplete());
        // The assertion expects this advance to reach the first part too, leaving it at 1.
        assertEquals(1, combo.getGoals().get(0).getProgress());
        Goal time = load(34);
        for (int i = 0; i < 1000; i++) {
            time.advance();
        }
        assertFalse(time.isComplete());
    }
}
