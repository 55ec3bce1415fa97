package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's broken chain count reaches chainCount; the icon shows chainCount.
 */
public class ChainGoal extends Goal {
    private final int chainCount;

    public ChainGoal(Board board, int moveLimit, int chainCount, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);
        this.chainCount = chainCount;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.CHAIN;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.CHAIN.withCount(chainCount));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so a count beyond chainCount still satisfies the goal.
        return board.getBrokenChains() >= chainCount;
    }
}
