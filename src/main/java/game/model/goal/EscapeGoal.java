/*
 * Tracks GOOD monsters leaving the board at an exit cell. The exit copies the requested position
 * with its row clamped to 0..8. After each advance, a GOOD monster standing on the exit is
 * replaced by EMPTY and counted through the board, and isSatisfied compares that count with
 * escapeCount.
 */
package game.model.goal;

import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class EscapeGoal extends Goal {
    private final Point startPosition;
    private final Point exitPosition;
    private final int escapeCount;

    /**
     * startPosition keeps the caller's Point as given, while exitPosition is a separate Point, so
     * clamping never alters the start.
     */
    public EscapeGoal(Board board, int moveLimit, Point positionRequest, int escapeCount, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);

        this.startPosition = positionRequest;
        this.escapeCount = escapeCount;

        // Only the row is clamped; the column is used as given, so it must already be a valid grid
        // column.
        int col = positionRequest.getX();
        int row = positionRequest.getY();
        exitPosition = new Point(col, row);
        // Keep the exit row within the board rows 0..8
        if (row < 0) {
            row = 0;
        } else if (row > 8) {
            row = 8;
        }
        // For example, a request of (3, 11) gives an exit of (3, 8), and (3, -2) gives (3, 0).
        exitPosition.setPosition(col, row);

        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.ESCAPE;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.ESCAPE.withCount(escapeCount));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // The escaped count rises only when a GOOD monster leaves through the exit.
        return board.getEscapedCount() >= escapeCount;
    }

    @Override
    public void advance() {
        super.advance();

        // The grid is indexed [column][row], matching the x,y order of the exit point.
        Monster grid[][] = board.getGrid();

        int col = exitPosition.getX();
        int row = exitPosition.getY();

        if (grid[col][row].getType() == CellType.GOOD) {
            // The cell is emptied before the count is raised, so each monster is counted once and
            // at most one escape happens per advance.
            grid[col][row] = Monster.EMPTY;
            board.incrementEscapedCount();
        }
    }

    public Point getExitPosition() {
        return exitPosition;
    }

    public Point getStartPosition() {
        return startPosition;
    }
}
