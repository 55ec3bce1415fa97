package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's broken ice block count reaches iceBlockCount; the icon shows
 * iceBlockCount.
 */
public class IceBlockGoal extends Goal {
    private final int iceBlockCount;

    public IceBlockGoal(Board board, int moveLimit, int iceBlockCount, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);

        this.iceBlockCount = iceBlockCount;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.ICE_BLOCK;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.ICE_BLOCK.withCount(iceBlockCount));
        return icons;
    }


    @Override
    public boolean isSatisfied() {
        // Uses >=, so a count beyond iceBlockCount still satisfies the goal.
        return board.getBrokenIceBlocks() >= iceBlockCount;
    }

}
