package app.callback;

/**
 * Receiver of rewards of some type
 */
public interface RewardProvider {

    /**
     * Grant received reward
     */
    void grantReward(RewardType rewardType);

    /**
     * Enumeration of reward types with their amounts
     */
    enum RewardType {
        /**
         * Amount per type is read through getAmount, and NOTHING carries 0. The label is used only
         * in toString.
         */
        NOTHING("Nothing", 0),
        TIME("Time", 10),
        COINS("Coins", 10),
        STEPS_FOR_WATCH_VIDEO("Steps for watch video", 3),
        STEPS_FOR_250_COINS("Steps for 250 coins", 5);

        private String label;
        private int amount;

        RewardType(String label, int amount) {
            this.label = label;
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "RewardType[" + label + ", " + amount + "]";
        }

    }

}
