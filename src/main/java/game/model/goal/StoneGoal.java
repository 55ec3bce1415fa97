package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's broken stone count reaches stoneCount; the icon shows stoneCount.
 */
public class StoneGoal extends Goal {
    private final int stoneCount;

    public StoneGoal(Board board, int moveLimit, int stoneCount, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);

        this.stoneCount = stoneCount;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.STONE;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.STONE.withCount(stoneCount));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // Uses >=, so a count beyond stoneCount still satisfies the goal.
        return board.getBrokenStones() >= stoneCount;
    }
}
