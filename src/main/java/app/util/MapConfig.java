/*
 * An immutable pair of counts; when the game screen starts, ClassicGameActivity passes totalItems
 * from config/map.txt to Wallet.loadStars.
 */
package app.util;

/**
 * Holds the two counts read by LevelLoader.readMapConfig, and both fields are final.
 */
public final class MapConfig {
    public final int backgroundCount;
    public final int totalItems;


    // the per-row values are accepted but not kept
    public MapConfig(int backgroundCount, int totalItems, int[] cellTypes) {
        this.backgroundCount = backgroundCount;
        this.totalItems = totalItems;

    }
}
