/*
 * Lists the player tools, each with a display label and the level at which it unlocks.
 */
package app.graphics;

public enum Tool {
    SNIPER("Sniper", 17), HAMMER("Hammer", 32), BRUSH("Brush", 38), DEATH_LINE("Death Line", 49), EMPTY_TYPE("Empty Type", 0);

    private final String label;
    private final int unlockLevel;

    private Tool(String label, int unlockLevel) {
        this.label = label;
        this.unlockLevel = unlockLevel;
    }

    public String getLabel() {
        return label;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    /**
     * Returns the constant name, not the label; use getLabel for display text such as "Death
     * Line".
     */
    @Override
    public String toString() {
        return name();
    }
}
