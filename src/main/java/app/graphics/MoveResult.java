/*
 * Wraps the path of a move; the blockers and monsters passed to the constructor are dropped.
 */
package app.graphics;

import app.game.monster.Monster;

import java.util.List;

/**
 * Keeps the given cell list itself, so later changes to that list show here.
 */
public class MoveResult {
    private List<Point> cells;

    public MoveResult(List<Point> cells, List<Point> blockers, List<Monster> monsters) {
        this.cells = cells;
    }

    public List<Point> getPath() {
        return cells;
    }
}
