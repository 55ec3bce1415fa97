package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's bonus count reaches target2; the icon shows target2.
 */
public class IceGoal extends Goal {
    private final int target2;

    public IceGoal(Board board, int target, int target2, int moveLimit) {
        super(board, moveLimit);
        setTarget(target);
        this.target2 = target2;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.ICE;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.ICE.withCount(target2));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so a count beyond target2 still satisfies the goal.
        return board.getBonusCount() >= target2;
    }
}
