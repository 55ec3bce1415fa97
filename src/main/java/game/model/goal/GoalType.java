/*
 * Enumerates the goal kinds; each label matches its constant name, so toString equals name().
 */
package game.model.goal;

public enum GoalType {
    COLLECT("COLLECT"), COLLECT_RANDOM("COLLECT_RANDOM"), ICE("ICE"), ICE_BLOCK("ICE_BLOCK"), ESCAPE("ESCAPE"),
    GIANT_MONSTER("GIANT_MONSTER"), CLEAR_BOARD("CLEAR_BOARD"), TIME("TIME"), COMBO("COMBO"), STONE("STONE"), CHAIN("CHAIN");

    private String label;

    private GoalType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
