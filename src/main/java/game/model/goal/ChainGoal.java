package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's broken chain count reaches target3; the icon shows target3.
 */
public class ChainGoal extends Goal {
    private final int target3;

    public ChainGoal(Board board, int target, int target3, int moveLimit) {
        super(board, moveLimit);
        setTarget(target);
        this.target3 = target3;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.CHAIN;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.CHAIN.withCount(target3));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so a count beyond target3 still satisfies the goal.
        return board.getBrokenChains() >= target3;
    }
}
