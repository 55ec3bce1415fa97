/*
 * Requires set counts of specific monster colours, keyed by type index in a SparseIntArray.
 * createIcons turns each key from 0 to 5 into the matching coloured icon carrying its count.
 * isSatisfied compares each required count with the board's per-type tallies.
 */
package game.model.goal;

import android.util.SparseIntArray;

import app.graphics.Board;

import java.util.ArrayList;
import java.util.List;

public class CollectGoal extends Goal {
    private final SparseIntArray monsterCounts;

    public CollectGoal(Board board, int moveLimit, SparseIntArray monsterCounts, int levelNumber) {
        super(board, levelNumber);
        setMoveLimit(moveLimit);

        this.monsterCounts = monsterCounts;
        createIcons();
    }

    @Override
    public GoalType getType() {
        return GoalType.COLLECT;
    }

    @Override
    List<GoalIcon> createIcons() {
        int size = monsterCounts.size();
        icons = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int count = monsterCounts.valueAt(i);
            int key = monsterCounts.keyAt(i);
            // A key outside 0..5 matches no case and adds no icon.
            switch (key) {
                case 0:
                    icons.add(GoalIcon.RED_MONSTER.withCount(count));
                    break;

                case 1:
                    icons.add(GoalIcon.GREEN_MONSTER.withCount(count));
                    break;

                case 2:
                    icons.add(GoalIcon.BLUE_MONSTER.withCount(count));
                    break;

                case 3:
                    icons.add(GoalIcon.YELLOW_MONSTER.withCount(count));
                    break;

                case 4:
                    icons.add(GoalIcon.PINK_MONSTER.withCount(count));
                    break;

                case 5:
                    icons.add(GoalIcon.PURPLE_MONSTER.withCount(count));
                    break;
            }
        }
        return icons;
    }

    @Override
    public boolean isSatisfied() {
        int[] typeCounts = this.board.getTypeCounts();
        // Walks the board's type indices, not the map, so a required key at or beyond
        // typeCounts.length is never checked.
        for (int i = 0; i < typeCounts.length; i++) {
            // SparseIntArray.get returns 0 for an absent key, so types with no requirement are
            // skipped. For example, with needs {0:5, 2:3} and board [5,1,2], type 0 passes, but
            // type 2 has 2 < 3, so the result is false.
            int count = monsterCounts.get(i);
            if (count != 0) {
                if (count > typeCounts[i]) {
                    return false;
                }
            }
        }
        return true;
    }
}
