package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's removed count reaches monsterCount; the icon shows monsterCount.
 */
public class CollectRandomGoal extends Goal {
    private final int monsterCount;

    public CollectRandomGoal(Board board, int moveLimit, int levelNumber, int monsterCount) {

        super(board, levelNumber);
        setMoveLimit(moveLimit);
        this.monsterCount = monsterCount;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.COLLECT_RANDOM;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.COLLECT_RANDOM.withCount(monsterCount));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so removing more than monsterCount still satisfies the goal.
        return board.getRemovedCount() >= monsterCount;
    }
}
