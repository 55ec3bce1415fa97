/*
 * A goal that is met once the board can no longer pick a spot, with the move limit set from the
 * constructor.
 */
package game.model.goal;

import app.graphics.Board;
import app.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ClearBoardGoal extends Goal {

    public ClearBoardGoal(Board board, int moveLimit, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.CLEAR_BOARD;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.CLEAR_BOARD);
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Passes an empty array as the argument, and a null result counts as the board being
        // cleared.
        return board.pickRandomSpot(new Point[0]) == null;
    }
}
