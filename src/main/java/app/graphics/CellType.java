/*
 * Enumerates the kinds of board cell, each holding a label string that toString returns.
 */
package app.graphics;

public enum CellType {
    EMPTY("EMPTY"), NORMAL("NORMAL"), KILLER("KILLER"), BOMB("BOMB"), COUNT_DOWN_BOMB("COUNT_DOWN_BOMB"),
    HORIZONTAL_BOMB("HORIZONTAL_BOMB"), VERTICAL_BOMB("VERTICAL_BOMB"), GOOD("GOOD"), BIG("BIG"), BIG2("BIG2"),
    TIME("TIME"), DOOR("DOOR"), ICE_BLOCK("ICE_BLOCK"), INVISIBLE("INVISIBLE");

    /**
     * Each label is spelled the same as its constant name, so toString gives the same text as
     * name().
     */
    private String label;

    CellType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
