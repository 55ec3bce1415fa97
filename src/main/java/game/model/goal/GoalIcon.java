/*
 * Names the goal icons, each with an image path and a count shown beside it.
 */
package game.model.goal;

public enum GoalIcon {
    RED_MONSTER("/red.png"), GREEN_MONSTER("/green.png"), BLUE_MONSTER("/blue.png"), YELLOW_MONSTER("/yellow.png"),
    PINK_MONSTER("/pink.png"), PURPLE_MONSTER("/purple.png"), COLLECT_RANDOM("/random.png"), ICE("/ice.png"),
    ICE_BLOCK("/ice_block.png"), ESCAPE("/chicken.png"), BIG_MONSTER("/big.png"), CLEAR_BOARD("/random.png"),
    TIME("/random.png"), STONE("/stone.png"), CHAIN("/chain.png");


    private String path;
    private int count;

    GoalIcon(String path) {
        this.path = path;
        this.count = 0;
    }

    /**
     * Writes the count onto the enum constant itself and returns it; each constant exists once, so
     * all goals using the same icon see the last count set.
     */
    GoalIcon withCount(int count) {
        this.count = count;
        return this;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return name();
    }
}
