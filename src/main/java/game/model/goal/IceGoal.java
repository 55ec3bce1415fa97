package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's thawed count reaches iceCount; the icon shows iceCount.
 */
public class IceGoal extends Goal {
    private final int iceCount;

    public IceGoal(Board board, int moveLimit, int iceCount, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);
        this.iceCount = iceCount;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.ICE;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.ICE.withCount(iceCount));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so a count beyond iceCount still satisfies the goal.
        return board.getThawedCount() >= iceCount;
    }
}
