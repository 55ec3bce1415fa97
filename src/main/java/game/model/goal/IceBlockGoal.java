package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's chain count reaches target7; the icon shows target7.
 */
public class IceBlockGoal extends Goal {
    private final int target7;

    public IceBlockGoal(Board board, int target, int target7, int moveLimit) {
        super(board, moveLimit);
        setTarget(target);

        this.target7 = target7;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.ICE_BLOCK;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.ICE_BLOCK.withCount(target7));
        return icons;
    }


    @Override
    public boolean isSatisfied() {
        // Uses >=, so a count beyond target7 still satisfies the goal.
        return board.getChainCount() >= target7;
    }

}
