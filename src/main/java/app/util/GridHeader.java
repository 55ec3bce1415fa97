package app.util;

/**
 * Holds the two counts read by LevelLoader.readGridHeader, and both fields are final.
 */
public final class GridHeader {
    public final int itemsPerRow;
    public final int totalItems;


    // the per-row values are accepted but not kept
    public GridHeader(int itemsPerRow, int totalItems, int[] cellTypes) {
        this.itemsPerRow = itemsPerRow;
        this.totalItems = totalItems;

    }
}
