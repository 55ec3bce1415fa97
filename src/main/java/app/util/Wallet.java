/*
 * Keeps the player's score, coins, star total, stars per level, and counts of tools and bombs in
 * static fields, mirroring all but the score into a private preferences file. init2 opens that
 * file and loads coins, stars and the counters, and loadStars must run before getLevelStars or
 * setLevelStars because it creates levelStars. Each coin change unmasks the stored value with the
 * XOR, does the arithmetic, masks it again and saves. The add methods ignore non-positive amounts
 * and saturate at Integer.MAX_VALUE. The use methods succeed only when the stored count covers the
 * request.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.SparseIntArray;

import app.graphics.CellType;
import app.graphics.Tool;

import java.util.HashSet;
import java.util.Set;

public final class Wallet {

    /**
     * Null until init2 runs; until then every save helper does nothing, so changes stay in memory
     * only.
     */
    private static SharedPreferences prefs;

    //in the beginning score and stars are zero
    private static int score;
    /**
     * Arithmetic on this field happens only between an unmask and a re-mask with the same
     * constant.
     */
    private static int coins = 32902; //coins are kept XOR-ed with 0x8086, so this means zero coins
    private static int stars;

    /**
     * Level number to best star count; null until loadStars runs.
     */
    private static SparseIntArray levelStars;

    /**
     * Keyed by Tool ordinal; a missing key reads as 0.
     */
    private static SparseIntArray superPowerCounts = new SparseIntArray(Tool.values().length);
    /**
     * Keyed by CellType ordinal, and filled only for the types listed in GameConfig.bombOrder.
     */
    private static SparseIntArray bombCounts = new SparseIntArray(GameConfig.bombOrder.length);

    public static void resetScore() {
        System.out.println("Wallet__ resetScore() sScore = " + score);
        score = 0;
    }

    /**
     * Only positive points count. Example: a score of 2,147,483,640 plus 10 fails the check 7 > 10
     * and clamps to Integer.MAX_VALUE instead of wrapping to a negative number.
     */
    public static void addScore(int points) {
        System.out.println("Wallet__ addScore() sScore = " + score);
        System.out.println("Wallet__ addScore() score = " + points);
        if (points <= 0) {
            return;
        }
        
        if (Integer.MAX_VALUE - score > points) {
            score += points;
        } else {
            score = Integer.MAX_VALUE;
        }
    }

    public static int getScore() {
        System.out.println("Wallet__ getScore() sScore = " + score);
        return score;
    }

    /**
     * Must run before any coin, star or counter read; a second call reloads from disk and
     * overwrites the in-memory values.
     */
    public static void init2(Context context) {
        prefs = context.getSharedPreferences("com.dralavia.crazymonsters.utils.WALLET_SHARED_PREF_NAME", Context.MODE_PRIVATE);

        if (prefs != null) {
            //default is 250 coins, XOR-ed with 0x8086
            coins = prefs.getInt("coin.com.dralavia.crazymonsters.COINS_PREF_KEY", 32892);
            stars = prefs.getInt("coin.com.dralavia.crazymonsters.STARS_PREF_KEY", 0);
            System.out.println("Wallet__ init() sScore = " + score);
            System.out.println("Wallet__ init() sCoins = " + coins);
            System.out.println("Wallet__ init() sStars = " + stars);

            // Every Tool gets an entry, 0 for tools that loadSuperPowerCount has no key for.
            for (Tool sp : Tool.values()) {
                superPowerCounts.put(sp.ordinal(), loadSuperPowerCount(sp));
            }

            for (CellType cellType : GameConfig.bombOrder) {
                bombCounts.put(cellType.ordinal(), loadBombCount(cellType));
            }
        }
    }

    /**
     * Creates the map on the first call; later calls clear and reload it only when preferences
     * exist, otherwise old values stay. Levels 1 to levelCount are read from the star key with the
     * level number appended.
     */
    public static void loadStars(int levelCount) {
        if (levelStars == null) {
            levelStars = new SparseIntArray(levelCount);
        } else {
            if (prefs != null) {
                levelStars.clear();
            }
        }

        if (prefs != null) {
            for (int i = 1; i <= levelCount; i++) {
                levelStars.put(i, prefs.getInt("coin.com.dralavia.crazymonsters.STARS_PREF_KEY" + i, 0));
            }
        }
    }

    /**
     * When nothing is saved yet, a player starts with 4 brush, 4 sniper, 3 death line and 3 hammer
     * uses; other tools get 0.
     */
    private static int loadSuperPowerCount(Tool superPowerType) {
        if (prefs == null) {
            return 0;
        }

        switch (superPowerType) {
            case BRUSH:
                return prefs.getInt("com.dralavia.crazymonsters.utils.BRUSH_SUPER_POWER_PREF", 4);
            case SNIPER:
                return prefs.getInt("com.dralavia.crazymonsters.utils.SNIPER_SUPER_POWER_PREF", 4);
            case DEATH_LINE:
                return prefs.getInt("com.dralavia.crazymonsters.utils.DEATH_LINE_SUPER_POWER_PREF", 3);
            case HAMMER:
                return prefs.getInt("com.dralavia.crazymonsters.utils.HUMMER_SUPER_POWER_PREF", 3);
            default:
                return 0;
        }
    }

    /**
     * Every bomb type starts at 0 when nothing is saved.
     */
    private static int loadBombCount(CellType bombType) {
        if (prefs == null) {
            return 0;
        }

        switch (bombType) {
            case KILLER:
                return prefs.getInt("com.dralavia.crazymonsters.utils.KILLER_PREF_NAME_PREF", 0);
            case BOMB:
                return prefs.getInt("com.dralavia.crazymonsters.utils.BOMB_PREF_PREF", 0);
            case VERTICAL_BOMB:
                return prefs.getInt("com.dralavia.crazymonsters.utils.VERTICAL_BOMB_PREF_NAME_PREF", 0);
            case HORIZONTAL_BOMB:
                return prefs.getInt("com.dralavia.crazymonsters.utils.HORIZONTAL_BOMB_PREF_NAME_PREF", 0);
            case COUNT_DOWN_BOMB:
                return prefs.getInt("com.dralavia.crazymonsters.utils.COUNT_DOWN_BOMB_PREF_NAME_PREF", 0);
            default:
                return 0;
        }
    }


    /**
     * Levels without an entry read as 0.
     */
    public static int getLevelStars(int levelNumber) {
        return levelStars.get(levelNumber);
    }

    /**
     * Returns false and leaves the balance unchanged for a non-positive amount or one above the
     * balance. Example: stored 32892 unmasks to 250, subtracting 100 leaves 150, and that result
     * is masked again before saving.
     */
    public static boolean subtractCoins2(int coins) {
        System.out.println("Wallet__ subtractCoins() sCoins = " + Wallet.coins);
        System.out.println("Wallet__ subtractCoins() coins = " + coins);
        
        if (coins <= 0) {
            return false;
        }

        boolean success = false;
        
        Wallet.coins ^= 0x8086;
        if (Wallet.coins >= coins) {
            Wallet.coins -= coins;
            success = true;
        }
        Wallet.coins ^= 0x8086;

        // Saved even when the subtraction failed; the stored value is then the same as before.
        saveCoins();
        
        return success;
    }

    /**
     * Returns the unmasked balance, while the printed value is the masked one.
     */
    public static int getCoins2() {
        System.out.println("Wallet__ getCoins() sCoins = " + coins);
        return coins ^ 0x8086;
    }

    private static void saveStars() {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putInt("coin.com.dralavia.crazymonsters.STARS_PREF_KEY", stars).apply();
        }
    }

    private static void saveCoins() {
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putInt("coin.com.dralavia.crazymonsters.COINS_PREF_KEY", coins).apply();
        }
    }

    private static void saveLevelStars(int levelNumber, int starsCount) {
        if (prefs != null) {
            Editor editor = prefs.edit();

            editor.putInt("coin.com.dralavia.crazymonsters.STARS_PREF_KEY" + levelNumber, starsCount).apply();
        }
    }

    public static int getStars() {
        return stars;
    }

    /**
     * Records only an improvement. The star total grows by the gain only for levels numbered 30 or
     * above and is capped at 20; for example, going from 1 to 3 stars on level 31 adds 2.
     */
    public static void setLevelStars(int levelNumber, int starsCount) {
        int old = levelStars.get(levelNumber);
        if (starsCount > old) {
            if (levelNumber >= 30) {
                stars += starsCount - old;
            }

            levelStars.put(levelNumber, starsCount);

            if (stars > 20) {
                stars = 20;
            }

            saveStars();

            saveLevelStars(levelNumber, starsCount);
        }
    }

    /**
     * Ignores a null type or a non-positive amount; otherwise it updates the in-memory count
     * first, then the matching preference key.
     */
    public static void addSuperPower(Tool superPowerType, int number) {
        if (superPowerType == null || number <= 0) {
            return;
        }

        int old = superPowerCounts.get(superPowerType.ordinal());

        // Saturates at MAX_VALUE, the same way as addScore.
        if (Integer.MAX_VALUE - old > number) {
            superPowerCounts.put(superPowerType.ordinal(), old + number);
            
            saveSuperPowerCount(superPowerType, old + number);
        } else {
            superPowerCounts.put(superPowerType.ordinal(), Integer.MAX_VALUE);
            
            saveSuperPowerCount(superPowerType, Integer.MAX_VALUE);
        }
    }

    /**
     * Unmasks, adds with the same saturation as addScore, re-masks and saves. Example: stored
     * 32892 is 250 coins, and adding 50 gives 300, which is masked again.
     */
    public static void addCoins2(int coins) {
        System.out.println("Wallet__ addCoins() sCoins = " + Wallet.coins);
        System.out.println("Wallet__ addCoins() coins = " + coins);
        if (coins <= 0) {
            return;
        }

        Wallet.coins ^= 0x8086;

        if (Integer.MAX_VALUE - Wallet.coins > coins) {
            Wallet.coins += coins;
        } else {
            Wallet.coins = Integer.MAX_VALUE;
        }

        Wallet.coins ^= 0x8086;

        saveCoins();
    }

    /**
     * Zeroes the star total only; per-level stars are kept.
     */
    public static void resetStars() {
        stars = 0;

        saveStars();
    }

    public static int getSuperPowerCount(Tool superPowerType) {
        return superPowerType == null ? 0 : superPowerCounts.get(superPowerType.ordinal());
    }
    
    /**
     * Fails without any change for a null type, a non-positive count or a count above the stock;
     * for example, 3 hammers and a request for 4 returns false.
     */
    public static boolean useSuperPower(Tool superPowerType, int count) {
        if (superPowerType != null && count > 0) {
            int old = superPowerCounts.get(superPowerType.ordinal());
            if (old >= count) {
                superPowerCounts.put(superPowerType.ordinal(), old - count);
                
                saveSuperPowerCount(superPowerType, old - count);
                
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same keys that loadSuperPowerCount reads, so saved counts load back on the next
     * init2.
     */
    private static void saveSuperPowerCount(Tool superPowerType, int count) {
        if (prefs != null) {
            String key = "";

            switch (superPowerType) {
                case BRUSH:
                    key = "com.dralavia.crazymonsters.utils.BRUSH_SUPER_POWER_PREF";
                    break;
                case SNIPER:
                    key = "com.dralavia.crazymonsters.utils.SNIPER_SUPER_POWER_PREF";
                    break;
                case DEATH_LINE:
                    key = "com.dralavia.crazymonsters.utils.DEATH_LINE_SUPER_POWER_PREF";
                    break;
                case HAMMER:
                    key = "com.dralavia.crazymonsters.utils.HUMMER_SUPER_POWER_PREF";
                    break;
            }

            Editor editor = prefs.edit();

            editor.putInt(key, count).apply();
        }
    }


    /**
     * A null type, or one never loaded, reads as 0.
     */
    public static int getBombCount(CellType cellType) {
        return cellType == null ? 0 : bombCounts.get(cellType.ordinal());
    }

    /**
     * Same saturating add as addSuperPower, applied to bomb counts.
     */
    public static void addBomb(CellType cellType, int number) {
        if (cellType == null || number <= 0) {
            return;
        }

        int old = bombCounts.get(cellType.ordinal());

        if (Integer.MAX_VALUE - old > number) {
            bombCounts.put(cellType.ordinal(), old + number);

            saveBombCount(cellType, old + number);
        } else {
            bombCounts.put(cellType.ordinal(), Integer.MAX_VALUE);
            
            saveBombCount(cellType, Integer.MAX_VALUE);
        }
    }

    public static boolean useBomb(CellType cellType, int count) {
        if (cellType != null && count > 0) {
            int old = bombCounts.get(cellType.ordinal());
            if (old >= count) {
                bombCounts.put(cellType.ordinal(), old - count);
                
                saveBombCount(cellType, old - count);
                
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same keys that loadBombCount reads.
     */
    private static void saveBombCount(CellType cellType, int count) {
        if (prefs != null) {
            String key = "";

            switch (cellType) {
                case BOMB:
                    key = "com.dralavia.crazymonsters.utils.BOMB_PREF_PREF";
                    break;
                case HORIZONTAL_BOMB:
                    key = "com.dralavia.crazymonsters.utils.HORIZONTAL_BOMB_PREF_NAME_PREF";
                    break;
                case VERTICAL_BOMB:
                    key = "com.dralavia.crazymonsters.utils.VERTICAL_BOMB_PREF_NAME_PREF";
                    break;
                case KILLER:
                    key = "com.dralavia.crazymonsters.utils.KILLER_PREF_NAME_PREF";
                    break;
                case COUNT_DOWN_BOMB:
                    key = "com.dralavia.crazymonsters.utils.COUNT_DOWN_BOMB_PREF_NAME_PREF";
                    break;
            }

            Editor editor = prefs.edit();

            editor.putInt(key, count).apply();
        }
    }

    /**
     * Saves each tool's toString value as a string set in the general settings file rather than
     * the wallet file, replacing any earlier set.
     */
    public static void saveSuperPowers(Context context, Set<Tool> purchasedSuperPowers) {
        Set<String> phrases = new HashSet<>();

        for (Tool superPower : purchasedSuperPowers) {
            phrases.add(superPower.toString());
        }

        Editor editor = context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE).edit();

        editor.putStringSet("com.dralavia.crazymonsters.PURCHASED_SUPER_POWERS", phrases).apply();
    }

}
