/*
 * Robolectric test that opens the spin wheel over the main menu, pays for a spin and checks the
 * reward. It lets the wheel run under a fixed frame delay with a seeded random source. Booster
 * counts in Wallet are read before the tap and after the wheel settles, and their difference must
 * equal the PAID row for the view id of the item nearest the top.
 */
package app.dialogs;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.Touch;
import com.dralavia.crazymonsters.activities.MainActivity;

import app.graphics.CellType;
import app.util.GameConfig;
import app.util.LifeManager;
import app.util.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpinWheelRewardTest {

    /** What each reward on the first levels' wheel (0 1 2 3 10 14) pays, as counts(). */
    private static final int[][] PAID = new int[15][];
    static {
        // PAID is indexed by the winning item's view id, with the counts in the order counts()
        // returns them; ids not on this wheel stay null, so a win on one of those fails the array
        // assertion.
        PAID[0] = new int[] {1, 0, 0, 0};
        PAID[1] = new int[] {0, 1, 0, 0};
        PAID[2] = new int[] {0, 0, 1, 0};
        PAID[3] = new int[] {0, 0, 0, 1};
        PAID[10] = new int[] {2, 0, 0, 0};
        PAID[14] = new int[] {0, 0, 0, 2};
    }

    /** The last mark the wheel passes leaves the arrow deflected; once it settles, the slot under it is paid. */
    @Test
    public void spinPaysSlotUnderArrowOnceArrowSettles() throws Exception {
        spinAndClose(150);
    }

    /** Opens the wheel from the main menu as MainActivity does, spins it for 150 coins and closes it. */
    private static void spinAndClose(long frameMillis) throws Exception {
        // Each Choreographer frame is held to a fixed length, so the spin advances the same way on
        // every run.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(frameMillis));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LifeManager.refillLives(activity);
        // Adds 150 coins, the price the spin is paid with.
        Wallet.addCoins2(150);
        new SpinDialog().show(activity.getFragmentManager(), "SpinDialog");
        // Runs a second of looper time so the dialog is shown and its views exist before they are
        // looked up.
        idle(1000);
        SpinDialog spin = (SpinDialog) activity.getFragmentManager().findFragmentByTag("SpinDialog");
        int[] before = counts();
        // The seed is set after the dialog opens and before the tap, so the spin draws the same
        // random values every time.
        GameConfig.random.setSeed(1);
        Touch.tap(spin.getDialog().findViewById(R.id.spinButton));
        // Twelve seconds of looper time lets the spin animation run to its end.
        idle(12000);
        Thread.sleep(700);  // the settle's pause runs on its own thread
        idle(3000);

        // Subtracts the counts taken before the spin from the counts now, in place, and compares
        // the result with what the winning slot pays.
        assertArrayEquals(PAID[slotUnderArrow(spin.getDialog().findViewById(R.id.spinBoardLayout))], minus(counts(), before));
        Touch.tap(spin.getDialog().findViewById(R.id.closeButton));
        // Closing the dialog removes its fragment from the manager.
        assertNull(activity.getFragmentManager().findFragmentByTag("SpinDialog"));
    }

    /** The reward id of the wheel item nearest the arrow at the top. */
    private static int slotUnderArrow(View wheel) {
        ViewGroup board = (ViewGroup) wheel;
        View best = null;
        for (int i = 0; i < board.getChildCount(); i++) {
            View item = board.getChildAt(i);
            // Keeps the child with the smallest angle from the top; on a tie the earlier child
            // wins.
            if (best == null || distanceFromTop(item, board) < distanceFromTop(best, board)) {
                best = item;
            }
        }
        return best.getId();
    }

    private static float distanceFromTop(View item, View board) {
        // Adds the item's own rotation to the wheel's; an item at 45 on a wheel turned to 300
        // gives 345, and min(345, 15) makes it 15 degrees from the top.
        float angle = (item.getRotation() + board.getRotation()) % 360;
        return Math.min(angle, 360 - angle);
    }

    private static int[] counts() {
        return new int[] {Wallet.getBombCount(CellType.BOMB), Wallet.getBombCount(CellType.HORIZONTAL_BOMB),
                Wallet.getBombCount(CellType.VERTICAL_BOMB), Wallet.getBombCount(CellType.COUNT_DOWN_BOMB)};
    }

    /**
     * Overwrites a with a minus b element by element and returns the same array.
     */
    private static int[] minus(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            a[i] -= b[i];
        }
        return a;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
