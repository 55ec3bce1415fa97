/*
 * Unit tests for Board's match search, move path finding, dealing of monster types and taking of
 * cells. Each test builds a small position and asserts on the returned cells, path or counters.
 * JUnit makes a new instance per test, so the board field starts empty each time, but with() keeps
 * adding to it, so calls within one test build on each other.
 */
package app.graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.game.monster.BigMonster;
import app.game.monster.BombCell;
import app.game.monster.Monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Match shapes, path finding and the counting of taken monsters, beyond the cases played in GameRulesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private final Board board = new Board();

    /** Cells given as "row col colour" triples. */
    private Board with(int... cells) {
        // Reads the arguments three at a time: row, column, colour.
        for (int i = 0; i < cells.length; i += 3) {
            board.setCell(cells[i], cells[i + 1], new Monster(cells[i], cells[i + 1], cells[i + 2]));
        }
        return board;
    }

    @Test
    public void onlyLinesOfFourAndSquaresMatch() {
        // three in a line, then an L, then a 2x2 of two colours: no match
        assertNull(with(4, 0, 1, 4, 1, 1, 4, 2, 1).findExplosionCells(4, 2));
        // with() builds on the board above: this call adds (3,2) and (2,2) to the row-4 line,
        // forming an L. The next call adds (3,1) in colour 2, closing a 2x2 at rows 3-4, columns
        // 1-2 in two colours.
        assertNull(with(3, 2, 1, 2, 2, 1).findExplosionCells(4, 2));
        assertNull(with(3, 1, 2).findExplosionCells(4, 2));
        // in a 3x3 square only the diagonal through its first cell may differ
        Board square = new Board();
        for (int i = 0; i < 9; i++) {
            // Colour 2 goes where row plus column is 2, that is (0,2), (1,1) and (2,0); every
            // other cell is colour 1.
            square.setCell(i / 3, i % 3, new Monster(i / 3, i % 3, i / 3 + i % 3 == 2 ? 2 : 1));
        }
        assertNull(square.findExplosionCells(0, 1));
        // a square two cells off does not hold the cell, so it is no match for it
        Board apart = new Board();
        for (int i = 0; i < 4; i++) {
            // Fills the 2x2 at rows 2-3, columns 2-3; the fifth monster at (4,4) touches it only
            // at the corner (3,3).
            apart.setCell(2 + i / 2, 2 + i % 2, new Monster(2 + i / 2, 2 + i % 2, 1));
        }
        apart.setCell(4, 4, new Monster(4, 4, 1));
        assertNull(apart.findExplosionCells(4, 4));
        // a line running into the corner, found from its far end
        Board corner = new Board();
        for (int i = 0; i < 4; i++) {
            // Lays colour 3 on (8,0), (7,1), (6,2) and (5,3); the expected result lists them from
            // row 5 down to row 8.
            corner.setCell(8 - i, i, new Monster(8 - i, i, 3));
        }
        assertEquals(Arrays.asList(new Point(5, 3), new Point(6, 2), new Point(7, 1), new Point(8, 0)),
                corner.findExplosionCells(5, 3));
        // a cracked stone breaks a line; frozen and chained monsters count in it
        Board line = new Board();
        for (int c = 0; c < 4; c++) {
            line.setCell(4, c, new Monster(4, c, 1));
        }
        // Hiding the second cell breaks the line; making it frozen and chaining the third lets the
        // four cells match again.
        line.getCellAt(4, 1).setHidden(true);
        assertNull(line.findExplosionCells(4, 3));
        line.getCellAt(4, 1).setHidden(false);
        line.getCellAt(4, 1).setFrozen(true);
        line.getCellAt(4, 2).setCooldown(1);
        assertEquals(4, line.findExplosionCells(4, 3).size());
        // but no match starts from a chained monster, an ice block or an empty cell
        assertNull(line.findExplosionCells(4, 2));
        line.setCell(4, 4, new Monster(4, 4, 1, CellType.ICE_BLOCK));
        assertNull(line.findExplosionCells(4, 4));
        // (0,0) was never set on this board, so it is empty.
        assertNull(line.findExplosionCells(0, 0));
    }

    @Test
    public void pathsGoRoundWallsOverEmptyCellsOnly() {
        // a wall in column 1 from row 1 to row 6, and a hole at (7,1)
        for (int r = 1; r < 7; r++) {
            with(r, 1, 2);
        }
        // The hole at (7,1) closes the bottom end of the wall, so the path must go round the top.
        board.setCell(7, 1, Monster.INVISIBLE);
        with(4, 0, 1);
        List<Point> path = board.makeMove(4, 0, 4, 2).getPath();
        assertEquals(new Point(4, 0), path.get(0));
        assertEquals(new Point(4, 2), path.get(path.size() - 1));
        // The only path runs (4,0) up to (0,0), across to (0,2) and down to (4,2): four steps, two
        // steps and four steps, plus the start, give 11 points.
        assertEquals(11, path.size()); // four rows to the end of the wall, two columns, four rows back
        for (int i = 1; i < path.size(); i++) {
            Point a = path.get(i - 1);
            Point p = path.get(i);
            // Each step moves exactly one cell along a row or a column.
            assertEquals(1, Math.abs(a.getX() - p.getX()) + Math.abs(a.getY() - p.getY()));
            assertSame(Monster.EMPTY, board.getCellAt(p));
        }
        // no path onto a monster, and none through a diagonal gap
        assertNull(board.makeMove(4, 0, 3, 1).getPath());
        // (8,8) is boxed in by (8,7) and (7,8), and (7,7) touches it only at a corner.
        with(8, 8, 3, 8, 7, 4, 7, 8, 5);
        assertNull(board.makeMove(8, 8, 7, 7).getPath());
        // a failed search leaves nothing behind for the next one
        assertEquals(11, board.makeMove(4, 0, 4, 2).getPath().size());
    }

    @Test
    public void aNewTypeCountDealsOnlyItsTypes() {
        board.setTypeCount(6);
        // Setting the count a second time must replace the first, so none of twelve draws goes
        // above 3.
        board.setTypeCount(3);
        for (int i = 0; i < 12; i++) {
            assertTrue(board.nextMonsterType() <= 3);
        }
    }

    @Test
    public void takenMonstersCountByColourUnlessHeldBackOrSpecial() {
        // Two colour-2 monsters at (0,0) and (0,1); the colour-6 one at (2,0) is taken later with
        // the move flag set.
        with(0, 0, 2, 0, 1, 2, 2, 0, 6);
        board.setCell(0, 2, new Monster(0, 2, 4, CellType.BOMB));
        board.setCell(0, 3, new BombCell(0, 3, 4));
        board.setCell(0, 4, new Monster(0, 4, 13, CellType.GOOD));
        board.setCell(0, 5, new BigMonster(0, 5, 9, 2, 2));
        with(1, 0, 3, 1, 1, 3, 1, 2, 3);
        board.getCellAt(1, 0).setFrozen(true);
        board.getCellAt(1, 1).setHidden(true);
        board.getCellAt(1, 2).setStunned(true);
        for (int c = 0; c < 6; c++) {
            assertTrue(board.takeCell(0, c, false) != Monster.EMPTY);
            // c % 3 visits the frozen, hidden and stunned monsters twice each; every take returns
            // EMPTY.
            assertSame(Monster.EMPTY, board.takeCell(1, c % 3, false));
        }
        assertEquals(6, board.takeCell(2, 0, true).getSpriteIndex()); // taken to move it, not removed
        // The two colour-2 takes sit at index 1, so each colour is counted at its colour minus
        // one; one colour-4 take shows at index 3.
        assertEquals("[0, 2, 0, 1, 0, 0]", Arrays.toString(board.getTypeCounts()));
        assertEquals(3, board.getRemovedCount());
    }
}
