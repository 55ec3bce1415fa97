/*
 * A goal judged by the global Wallet score against a threshold, with its own completion check
 * based on a remaining-time value.
 */
package game.model.goal;

import app.graphics.Board;
import app.util.Wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Never calls setMoveLimit and replaces the completion check, so the inherited move limit is not used.
 */
public class TimeGoal extends Goal {
    private final int remainingTime;
    private int threshold;

    public TimeGoal(Board board, int threshold, int remainingTime, int levelNumber) {
        super(board, levelNumber);
        this.remainingTime = remainingTime;
        this.threshold = threshold;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.TIME;
    }

    @Override
    List<GoalIcon> createIcons() {
        icons = new ArrayList<>(1);
        icons.add(GoalIcon.TIME.withCount(remainingTime));
        return icons;
    }

    @Override
    public boolean isComplete() {
        // remainingTime is final, so this result is fixed when the goal is built.
        return this.remainingTime <= 0;
    }

    @Override
    public boolean isSatisfied() {
        return Wallet.getScore() >= this.threshold;
    }

    @Override
    public void advance() {
        // Does not call super.advance, so progress keeps its value. When the score meets the
        // threshold, levels below 5 are set to 5 and others are lowered by 5; for example, 3
        // becomes 5 and 12 becomes 7.
        if (isSatisfied()) {
            int level = this.board.getLevel();
            if (level < 5) {
                this.board.setLevel(5);
            } else {
                this.board.setLevel(level - 5);
            }
        }
    }

    public int getThreshold() {
        return this.threshold;
    }

    public int getRemainingTime() {
        return this.remainingTime;
    }

}
