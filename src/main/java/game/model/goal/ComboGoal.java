/*
 * Groups several goals under one move limit. It is satisfied only when every child is, and
 * advancing it advances both its own progress and each child's.
 */
package game.model.goal;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

public class ComboGoal extends Goal {
    private final List<Goal> goals;

    public ComboGoal(Board board, int moveLimit, List<Goal> goals, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);
        this.goals = goals;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.COMBO;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(3);
        for (Goal goal : goals) {
            // Rebuilds each child's own icon list and appends it, so the icons follow the order of
            // the children.
            icons.addAll(goal.createIcons());
        }
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        // With an empty list of goals, the loop never runs and the method returns true.
        for (Goal goal : goals) {
            if (!goal.isSatisfied()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void advance() {
        super.advance();
        for (Goal goal : goals) {
            goal.advance();
        }
    }

    public List<Goal> getGoals() {
        return this.goals;
    }
}
