package app.util;

/**
 * Holds the two counts read by LevelLoader.readMapConfig, and both fields are final.
 */
public final class MapConfig {
    public final int itemsPerRow;
    public final int totalItems;


    // the per-row values are accepted but not kept
    public MapConfig(int itemsPerRow, int totalItems, int[] cellTypes) {
        this.itemsPerRow = itemsPerRow;
        this.totalItems = totalItems;

    }
}
