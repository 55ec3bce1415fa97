/*
 * Robolectric tests for LevelLoader reading level text from the app's files directory rather than
 * its assets. load() writes the text as 1.txt, switches off the private fromAssets flag by
 * reflection and loads level 1 into the given board, returning its goal. The text holds two
 * leading numbers, nine rows of nine cell codes, then a goal name and its values. loadFirstRow()
 * fills rows 1 to 8 with hole rows and ends with a CLEAR_BOARD goal of 10.
 */
package app.util;

import android.content.Context;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import game.model.goal.Goal;
import game.model.goal.TimeGoal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LevelLoaderFromFilesTest {

    /**
     * One row of nine zero codes; the tests expect each of these cells to load as
     * Monster.INVISIBLE.
     */
    private static final String HOLES = "0 0 0 0 0 0 0 0 0\n";

    /** Loads level text through LevelLoader, from the app's files directory (the loader's other source). */
    private static Goal load(Board board, String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.write(new File(context.getFilesDir(), "1.txt").toPath(), text.getBytes());
        LevelLoader loader = new LevelLoader(context, board, "levels");
        // Looks up the private field by name, so renaming it makes this throw
        // NoSuchFieldException.
        Field fromAssets = LevelLoader.class.getDeclaredField("fromAssets");
        fromAssets.setAccessible(true);
        // The flag is changed after construction and before loadLevel, so loading reads the file
        // just written instead of the assets.
        fromAssets.setBoolean(loader, false);
        return loader.loadLevel(1);
    }

    /** Loads a 3-colour CLEAR_BOARD level whose row 0 holds the given cells; every other cell is a hole. */
    private static Board loadFirstRow(String cells) throws Exception {
        StringBuilder level = new StringBuilder("3\n3\n" + cells + "\n");
        for (int row = 1; row < 9; row++) {
            level.append(HOLES);
        }
        Board board = new Board();
        load(board, level.append("CLEAR_BOARD\n10\n").toString());
        return board;
    }

    /**
     * Row 0 holds three empty cells, then random cells (plain, then killers) whose mask allows
     * colour 5 only, in a 3-colour level; every other cell is a hole. The random cells take colour
     * 5, and the three previews, chosen before the holes were read, land in the empty cells.
     */
    @Test
    public void randomCellsAndPreviewsKeepToTheLevel() throws Exception {
        Board board = loadFirstRow("1 1 1 540673 540673 540673 67649537 67649537 67649537");

        for (int y = 3; y < 9; y++) {
            assertEquals(5, board.getCellAt(0, y).getSpriteIndex());
            assertEquals(y < 6 ? CellType.NORMAL : CellType.KILLER, board.getCellAt(0, y).getType());
        }
        // Puts the three previews into the cells that are still empty, columns 0 to 2 of row 0.
        board.placeUpcoming();
        for (int y = 0; y < 9; y++) {
            assertNotSame(Monster.EMPTY, board.getCellAt(0, y));
            for (int x = 1; x < 9; x++) {
                // Rows 1 to 8 must stay holes even after the previews are placed.
                assertSame(Monster.INVISIBLE, board.getCellAt(x, y));
            }
        }
    }

    /** A random cell whose colour mask is empty takes one of the level's colours. */
    @Test
    public void randomCellWithoutAColourMaskTakesALevelColour() throws Exception {
        Board board = loadFirstRow("16385 1 1 1 1 1 1 1 1");

        Monster random = board.getCellAt(0, 0);
        assertEquals(CellType.NORMAL, random.getType());
        // The level has three colours, so the chosen colour must be between 1 and 3.
        assertTrue(random.getSpriteIndex() >= 1 && random.getSpriteIndex() <= 3);
    }

    /** A TIME goal's lines are the points to reach, then the seconds. */
    @Test
    public void timeGoalReadsPointsThenSeconds() throws Exception {
        StringBuilder level = new StringBuilder("3\n3\n");
        for (int row = 0; row < 9; row++) {
            level.append("1 1 1 1 1 1 1 1 1\n");
        }
        // The goal lines give 300 first and 120 second; the asserts check that 300 became the
        // threshold and 120 the remaining time.
        TimeGoal goal = (TimeGoal) load(new Board(), level.append("TIME\n300\n120\n").toString());

        assertEquals(120, goal.getRemainingTime());
        assertEquals(300, goal.getThreshold());
    }
}
