package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's total points reach target8; the icon shows target8.
 */
public class StoneGoal extends Goal {
    private final int target8;

    public StoneGoal(Board board, int target, int target8, int moveLimit) {
        super(board, moveLimit);
        setTarget(target);

        this.target8 = target8;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.STONE;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.STONE.withCount(target8));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so a total beyond target8 still satisfies the goal.
        return board.getTotalPoints() >= target8;
    }
}
