package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's count of killed big monsters reaches giantMonsterCount; the icon
 * shows giantMonsterCount.
 */
public class GiantMonsterGoal extends Goal {
    private final int giantMonsterCount;

    public GiantMonsterGoal(Board board, int moveLimit, int giantMonsterCount, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);
        // Prints giantMonsterCount to standard output each time one is built.
        System.out.println("mGiantMonstersCount = " + giantMonsterCount);
        this.giantMonsterCount = giantMonsterCount;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.GIANT_MONSTER;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.BIG_MONSTER.withCount(giantMonsterCount));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        return board.getBigMonstersKilled() >= giantMonsterCount;
    }
}
