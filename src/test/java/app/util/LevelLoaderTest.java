/*
 * Loads shipped level files through LevelLoader into a fresh Board and checks what each cell code
 * and each goal line becomes. The load helper replaces the shared board field every time, so cell
 * and getCellAt always read the level loaded last, and each check must come after the load it
 * belongs to. Goal icon counts are read from GoalIcon constants right after a load, so they too
 * describe only the most recent load.
 */
package app.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.game.monster.BigMonster;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;
import game.model.goal.ComboGoal;
import game.model.goal.EscapeGoal;
import game.model.goal.Goal;
import game.model.goal.GoalIcon;
import game.model.goal.GoalType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The level file and cell format, read from shipped levels.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelLoaderTest {

    /**
     * Replaced by every load call, so cell checks see only the level loaded last.
     */
    private Board board;

    /**
     * Builds a new Board and a loader over the "levels" asset folder; the goal is returned and the
     * cells land in board.
     */
    private Goal load(int level) throws IOException {
        board = new Board();
        return new LevelLoader(RuntimeEnvironment.getApplication(), board, "levels").loadLevel(level);
    }

    /** "row col sprite type frozen cooldown" of the cell, hidden and cracked stones by their sprite. */
    private String cell(int r, int c) {
        Monster m = board.getCellAt(r, c);
        // Joining the five values into one string lets one assertEquals compare them all and show
        // them together on failure; "2 3 1 NORMAL false 0" reads as row 2, column 3, sprite 1, a
        // normal monster, not frozen, cooldown 0.
        return r + " " + c + " " + m.getSpriteIndex() + " " + m.getType() + " " + m.isFrozen() + " " + m.getCooldown();
    }

    @Test
    public void cellCodesBecomeTheirMonsters() throws IOException {
        load(4);
        // Invisible and empty cells are shared constants, so they are compared by identity rather
        // than by their fields.
        assertSame(Monster.INVISIBLE, board.getCellAt(0, 0));
        assertSame(Monster.EMPTY, board.getCellAt(0, 2));
        assertEquals("2 3 1 NORMAL false 0", cell(2, 3));
        assertEquals("3 6 4 NORMAL false 0", cell(3, 6));
        load(8);
        // The only check here whose frozen flag is true.
        assertEquals("2 5 3 NORMAL true 0", cell(2, 5));
        load(12);
        assertEquals("2 1 12 NORMAL false 0", cell(2, 1));
        assertEquals("2 7 11 NORMAL false 0", cell(2, 7));
        load(14);
        assertEquals("1 7 8 ICE_BLOCK false 0", cell(1, 7));
        assertEquals("7 4 4 HORIZONTAL_BOMB false 0", cell(7, 4));
        load(23);
        // Two cells of one level carry different cooldowns, 1 and 2, so the cooldown is read per
        // cell.
        assertEquals("2 2 3 NORMAL false 1", cell(2, 2));
        assertEquals("2 6 4 NORMAL false 2", cell(2, 6));
        load(43);
        assertEquals("0 1 13 GOOD false 0", cell(0, 1));
        load(22); // a random cell takes a colour of the level
        Monster random = board.getCellAt(1, 1);
        // The colour is random, so only the type and the sprite range 1 to 5 can be checked.
        assertTrue(random.getType() == CellType.NORMAL && random.getSpriteIndex() >= 1 && random.getSpriteIndex() <= 5);
        load(30);
        assertEquals("0 4 3 VERTICAL_BOMB false 0", cell(0, 4));
        assertEquals("7 1 1 KILLER false 0", cell(7, 1));
        BigMonster big = (BigMonster) board.getCellAt(3, 3);
        assertEquals(4, big.getHitPoints());
        // The 3x3 big monster at (3, 3) spans rows and columns 3 to 5; i walks a 4x4 window with i
        // / 4 as the row offset and i % 4 as the column offset, so the same object must appear
        // where both offsets are below 3 and nowhere else. For i = 5, cell (4, 4) must be it; for
        // i = 7, cell (4, 6) must not.
        for (int i = 0; i < 16; i++) {
            assertEquals(i / 4 < 3 && i % 4 < 3, board.getCellAt(3 + i / 4, 3 + i % 4) == big);
        }
        load(40);
        BigMonster small = (BigMonster) board.getCellAt(7, 7);
        assertEquals(2, small.getHitPoints());
        // One object found at both (7, 7) and (6, 6) places the 2x2 monster over rows 6 and 7,
        // columns 6 and 7; (6, 8) next to it stays empty.
        assertSame(small, board.getCellAt(6, 6));
        assertSame(Monster.EMPTY, board.getCellAt(6, 8));
    }

    @Test
    public void goalLinesBecomeTheirGoals() throws IOException {
        Goal collect = load(5);
        assertEquals(28, collect.getMoveLimit());
        assertEquals(5, collect.getLevelNumber());
        // The icon list and the two icon counts share one string, so a wrong order or a wrong
        // count fails the same check.
        assertEquals("[RED_MONSTER, YELLOW_MONSTER] 10 6", collect.getIcons() + " " + GoalIcon.RED_MONSTER.getCount()
                + " " + GoalIcon.YELLOW_MONSTER.getCount());
        EscapeGoal right = (EscapeGoal) load(43);
        // The start lies one column past the exit, on the same row.
        assertEquals(new Point(3, 8), right.getExitPosition());
        assertEquals(new Point(3, 9), right.getStartPosition());
        assertEquals(3, GoalIcon.ESCAPE.getCount());
        assertEquals(new Point(4, 0), ((EscapeGoal) load(15)).getExitPosition());
        // The sub-goals keep their order, ICE first and COLLECT second, and the icon list follows
        // that order.
        ComboGoal combo = (ComboGoal) load(16);
        assertEquals(GoalType.ICE, combo.getGoals().get(0).getType());
        assertEquals(GoalType.COLLECT, combo.getGoals().get(1).getType());
        assertEquals("[ICE, YELLOW_MONSTER]", combo.getIcons().toString());
        load(52);
        assertEquals(2, GoalIcon.BIG_MONSTER.getCount()); // one 3x3 and one 2x2 big monster
        load(36);
        // Level 36 queues no upcoming cells at all.
        assertTrue(board.getUpcomingCells().isEmpty());
    }
}
