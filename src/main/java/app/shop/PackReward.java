/*
 * Holds one pack's contents: a coin amount plus counts per bomb type and per booster tool, which
 * BillingManager credits to the wallet.
 */
package app.shop;

import app.graphics.CellType;
import app.graphics.Tool;

import java.util.HashMap;
import java.util.Map;

public class PackReward {
    private int coins;
    private Map<CellType, Integer> bombs = new HashMap<>();
    private Map<Tool, Integer> boosters = new HashMap<>();

    /**
     * Leaves coins at 0 and both maps empty.
     */
    public PackReward() {
    }

    public PackReward(int coins) {
        this.coins = coins;
    }

    /**
     * Adds to any existing count, so addBomb(BOMB, 3) followed by addBomb(BOMB, 2) stores 5.
     */
    public void addBomb(CellType bombType, int count) {
        Integer bombCount = bombs.get(bombType);
        if(bombCount != null) {
            count += bombCount;
        }
        bombs.put(bombType, count);
    }

    public void addBooster(Tool booster, int count) {
        Integer boostersCount = boosters.get(booster);
        if(boostersCount != null) {
            count += boostersCount;
        }
        boosters.put(booster, count);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<CellType, Integer> getBombs() {
        return bombs;
    }

    public int getCoins() {
        return coins;
    }

    public Map<Tool, Integer> getBoosters() {
        return boosters;
    }
}
