package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfied once the board's turn count reaches target6; the icon shows target6.
 */
public class GiantMonsterGoal extends Goal {
    private final int target6;

    public GiantMonsterGoal(Board board, int target, int target6, int moveLimit) {
        super(board, moveLimit);
        setTarget(target);
        // Prints target6 to standard output each time one is built.
        System.out.println("mGiantMonstersCount = " + target6);
        this.target6 = target6;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.GIANT_MONSTER;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.BIG_MONSTER.withCount(target6));
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        return board.getTurnCount() >= target6;
    }
}
