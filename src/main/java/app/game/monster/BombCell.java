/*
 * Keeps a move countdown on a cell that never matches and lowers it on request.
 */
package app.game.monster;

import app.graphics.CellType;
import app.graphics.Point;

/**
 * A bomb that goes off once its countdown, lowered by one per player move, reaches zero.
 */
public class BombCell extends Monster {

    /**
     * Sprite index 8 is no monster colour, so the bomb blocks paths, never matches and is drawn.
     */
    private static final int SPRITE = 8;

    /**
     * Moves left; only tickCountdown changes it.
     */
    private int countdown;

    public BombCell(int x, int y, int countdown) {
        super(x, y, SPRITE, CellType.COUNT_DOWN_BOMB);
        this.countdown = countdown;
    }

    /**
     * Takes the cell coordinates from the point's X and Y.
     */
    public BombCell(Point position, int countdown) {
        this(position.getX(), position.getY(), countdown);
    }

    public int getCountdown() {
        return countdown;
    }

    /**
     * Counts one move down, never below zero, and returns what is left.
     */
    public int tickCountdown() {
        // A countdown of zero or below is returned unchanged, so repeated calls at zero keep
        // returning 0.
        if (countdown > 0) {
            countdown--;
        }
        return countdown;
    }
}
