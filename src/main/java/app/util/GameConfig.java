/*
 * Holds game-wide settings as statics: mutable limits, flags and timing any class can change at
 * runtime, fixed price and score tables wrapped as unmodifiable maps, ordering and threshold
 * arrays, one shared Random and a four-way Direction enum. The arrays are final references whose
 * elements can still be written.
 */
package app.util;

import app.graphics.CellType;
import app.graphics.Tool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class GameConfig {

    /**
     * Plain mutable statics, so a change made anywhere is seen by every reader in the process.
     */
    public static int maxLives = 15;

    public static int maxEnergy = 15;

    public static int startingHints = 5;

    public static long lifeRegenMillis = 180000; // 3 minutes

    public static boolean musicEnabled = true;

    /**
     * Not set here, so it reads 0 until some code assigns it.
     */
    public static long lastLifeLostTime;
    /**
     * The get override still applies through the unmodifiable wrapper, which delegates reads.
     * Keys 2 and 3 give 10, keys above 7 give 200, other keys give the listed values, and 0
     * or negative keys give null. A non-Integer key throws ClassCastException.
     */
    public static final Map<Integer, Integer> pointsByCombo = Collections.unmodifiableMap(new HashMap<Integer, Integer>() {
        {
            put(1, 10);
            put(4, 50);
            put(5, 75);
            put(6, 100);
            put(7, 200);
        }

        @Override
        public Integer get(Object key) {
            if (((Integer) key) > 1 && ((Integer) key) < 4)
                return 10;

            if (((Integer) key) > 7)
                return 200;

            return super.get(key);
        }
    });
    /**
     * Its size, four, sets the length of the levels array in
     * AssetsReader.getSpecialElementsLevels.
     */
    public static final Map<Tool, Integer> superPowerPrices = Collections.unmodifiableMap(new HashMap<Tool, Integer>() {

        {
            put(Tool.SNIPER, 250);
            put(Tool.HAMMER, 500);
            put(Tool.BRUSH, 500);
            put(Tool.DEATH_LINE, 700);
        }
    });
    /**
     * KILLER has a price here but does not appear in bombOrder.
     */
    public static final Map<CellType, Integer> bombPrices = Collections.unmodifiableMap(new HashMap<CellType, Integer>() {

        {
            put(CellType.BOMB, 250);
            put(CellType.HORIZONTAL_BOMB, 300);
            put(CellType.VERTICAL_BOMB, 300);
            put(CellType.COUNT_DOWN_BOMB, 350);
            put(CellType.KILLER, 400);
        }
    });
    public static final CellType[] bombOrder = {CellType.COUNT_DOWN_BOMB, CellType.HORIZONTAL_BOMB, CellType.VERTICAL_BOMB, CellType.BOMB};

    /**
     * Fourteen ascending values from 1 to 77.
     */
    public static final int[] levelThresholds = {1, 2, 3, 6, 11, 17, 21, 24, 28, 32, 38, 49, 56, 77};
    /**
     * One instance shared by all callers; created without a seed, so its sequence differs between
     * runs.
     */
    public static final Random random = new Random();

    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

}
