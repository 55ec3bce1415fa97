package game.model.goal;

import app.graphics.Board;

import java.util.List;

/**
 * Base for level goals: progress counts advances against the move limit, while isSatisfied checks board
 * state.
 */
public abstract class Goal {
    private int bonus;
    private int progress;
    private int moveLimit;
    private int levelNumber;
    List<GoalIcon> icons;
    Board board;

    Goal(Board board, int levelNumber) {
        this.board = board;
        this.levelNumber = levelNumber;
    }

    /**
     * The move limit stays 0 unless a subclass sets it, which makes the goal complete at once.
     */
    public boolean isComplete() {
        return progress >= moveLimit;
    }

    public void advance() {
        progress++;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Board getBoard() {
        return board;
    }

    abstract public GoalType getType();

    abstract List<GoalIcon> createIcons();


    /**
     * @return True if the goal's condition is met on the board, otherwise false.
     */
    abstract public boolean isSatisfied();

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getBonus() {
        return bonus;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    /**
     * Null until a subclass constructor calls createIcons.
     */
    public List<GoalIcon> getIcons() {
        return icons;
    }

    void setMoveLimit(int moveLimit) {
        this.moveLimit = moveLimit;
    }

    public int getMoveLimit() {
        return moveLimit;
    }
}
