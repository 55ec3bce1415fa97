package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's removed count reaches target4; the icon shows target4.
 */
public class CollectRandomGoal extends Goal {
    private final int target4;

    public CollectRandomGoal(Board board, int target, int moveLimit, int target4) {

        super(board, moveLimit);
        setTarget(target);
        this.target4 = target4;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.COLLECT_RANDOM;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.COLLECT_RANDOM.withCount(target4));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so removing more than target4 still satisfies the goal.
        return board.getRemovedCount() >= target4;
    }
}
