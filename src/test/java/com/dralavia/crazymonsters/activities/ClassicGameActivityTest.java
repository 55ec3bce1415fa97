/*
 * Plays the gameplay screen through its real lifecycle, with touches aimed at board cells from the
 * board's geometry, and checks the moves counter, score, dialogs, super powers, tutorials, time
 * countdown and ad banner. start builds the activity step by step, records the tag of every
 * fragment that starts, and waits for OnLevelStartDialog as the sign that the bitmaps arrived;
 * settle then draws frames until AnimationPool is idle, so a move's cascade is over before
 * anything is checked. Wallet, LifeManager and the shared preferences keep their values between
 * steps, so later steps in a test count from what earlier steps left.
 */
package com.dralavia.crazymonsters.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.Touch;
import com.android.billingclient.api.BillingClient;
import com.dralavia.crazymonsters.view.ClassicGameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.animation.AnimationPool;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.CellType;
import app.graphics.Tool;
import app.util.LifeManager;
import app.util.ScreenUtils;
import app.util.Wallet;
import game.model.goal.Goal;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gameplay screen, started as the map starts it, played by touch events on the board view.
 * Level 10 is a clear-board level without new monsters and without a tutorial: four moves clear it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicGameActivityTest {

    /**
     * Name of the shared preferences file the game reads and writes.
     */
    private static final String PREFS = "com.dralavia.crazymonsters.utils.SHARED_PREF_NAME";
    /**
     * Key of the last opened level; raising it before start enables the tools that unlock up to
     * that level, as superPowers does with 49.
     */
    private static final String LAST_LEVEL = "com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS";
    /** The four moves that clear level 10: from row, column to row, column. */
    private static final int[][] LEVEL_10 = {{4, 6, 1, 4}, {8, 2, 6, 0}, {2, 8, 7, 6}, {0, 7, 7, 4}};

    /**
     * Tags of fragments in the order they started; repeated tags show a dialog shown again, as
     * after a retry.
     */
    private final List<String> shown = new ArrayList<>();
    private ClassicGameActivity activity;
    private ClassicGameView view;

    private void start(int level, String... boosters) throws InterruptedException {
        // An empty booster list is sent as a null extra rather than an empty array.
        Intent intent = new Intent().putExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", level)
                .putExtra("com.dralavia.crazymonsters.utils.Constants.BOOSTER_MONSTERS_TYPES", boosters.length == 0 ? null : boosters);
        // Cleared so that checks refer only to the latest start.
        shown.clear();
        ActivityController<ClassicGameActivity> controller = Robolectric.buildActivity(ClassicGameActivity.class, intent).create();
        // The callback is registered after create but before start, so fragments added during
        // create are recorded when they start.
        controller.get().getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                shown.add(f.getTag());
            }
        }, false);
        // postCreate and visible follow the order of a real launch; visible attaches the window so
        // the views get their size.
        activity = controller.start().postCreate(null).resume().visible().get();
        view = activity.findViewById(R.id.gameView);
        // the bitmaps load in an AsyncTask; the view draws nothing before they arrive
        for (int i = 0; i < 1000 && !shown.contains("OnLevelStartDialog"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Lets the opening animations finish before the test acts.
        settle();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0);
    }

    /** Sends a touch event to the board cell (row, col). */
    private void touch(int action, int row, int col) throws InterruptedException {
        if (action == ACTION_DOWN) {
            Thread.sleep(25); // a tutorial blocks touch for 20 ms after each release
        }
        // The board is a 9-by-9 grid centred across the width and placed one third of the way down
        // the leftover height; the touch lands on the cell's centre. With cell size 100 on a 1080
        // px wide screen, the left margin is (1080 - 900) / 2 = 90, so column 2 is touched at x =
        // 90 + 200 + 50 = 340.
        int size = view.getCellSize();
        Touch.send(view, action, (ScreenUtils.getScreenWidth() - size * 9) / 2f + col * size + size / 2f,
                (ScreenUtils.getScreenHeight() - size * 9) / 3f + row * size + size / 2f);
    }

    /** Draws frames until the board's animations are over. */
    private void settle() {
        // An offscreen canvas of the view's size, drawn into again and again.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // At least three frames are drawn even when the pool already reports idle, and never more
        // than 1000.
        for (int i = 0; i < 1000 && (i < 3 || !AnimationPool.isIdle() || AnimationPool.hasSpecialAnimation()); i++) {
            view.draw(canvas);
            ShadowLooper.idleMainLooper();
        }
    }

    private void move(int[] m) throws InterruptedException {
        // A move is a press on the first cell and a release on the second, with no move events in
        // between.
        touch(ACTION_DOWN, m[0], m[1]);
        touch(ACTION_UP, m[2], m[3]);
        settle();
    }

    private void play(int[]... moves) throws InterruptedException {
        for (int[] m : moves) {
            move(m);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private void tapIn(String tag, int buttonId) {
        Touch.tap(dialog(tag).getDialog().findViewById(buttonId));
    }

    private Goal goal() {
        return view.getLevel();
    }

    /** The class name of the activity this one started. */
    private String started() {
        // Each call takes the next recorded start from the shadow, so a second call sees the
        // activity started after the first.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private int count(CellType type) {
        int n = 0;
        // Counts over the whole grid of the current goal's board.
        for (Monster[] row : goal().getBoard().getGrid()) {
            for (Monster m : row) {
                n += m.getType() == type ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void startsFromTheMapIntentAndAMoveUsesAMove() throws Exception {
        start(10);
        assertTrue(shown.contains("LoadingDialog"));
        assertTrue(shown.contains("OnLevelStartDialog"));
        // Level 10 opens with 8 moves.
        assertEquals("8", text(R.id.movesTextView));
        // the tools unlock at levels 17, 32, 38 and 49
        assertFalse(activity.findViewById(R.id.sniperButton).isEnabled());
        int monsters = count(CellType.NORMAL);
        move(LEVEL_10[0]);
        assertEquals("7", text(R.id.movesTextView));
        // The first move clears four normal monsters, and since level 10 drops no new ones the
        // count falls by exactly four.
        assertEquals(monsters - 4, count(CellType.NORMAL));
        assertNotEquals("0", text(R.id.scoreTextView));
    }

    /** A game left while its bitmaps loaded crashed when the loader handed them over. */
    @Test
    public void leavingTheGameWhileItLoadsDropsTheBitmaps() throws Exception {
        List<Runnable> loaders = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the test decides when the loader runs.
        ShadowPausedAsyncTask.overrideExecutor(loaders::add);
        Intent intent = new Intent().putExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", 10);
        ActivityController<ClassicGameActivity> controller = Robolectric.buildActivity(ClassicGameActivity.class, intent).setup();
        loaders.get(0).run(); // the loader reads its bitmaps; what it hands over waits for the main thread
        // The activity is destroyed while the handover is still waiting on the main thread.
        controller.pause().stop().destroy();
        // Now the handover runs against a destroyed activity; the test passes if nothing throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void completedLevelButtons() throws Exception {
        start(10);
        play(LEVEL_10);
        // Clearing with the four listed moves earns 2 stars and opens level 11.
        assertEquals(2, Wallet.getLevelStars(10));
        assertEquals(11, prefs().getInt(LAST_LEVEL, 1));
        // Retry restarts the level in the same activity: the moves are back to 8 and
        // OnLevelStartDialog has started a second time.
        tapIn("LevelCompletedDialog", R.id.retryButton);
        assertEquals("8", text(R.id.movesTextView));
        assertEquals(2, shown.stream().filter("OnLevelStartDialog"::equals).count());
        play(LEVEL_10);
        // Next opens the map and finishes the game screen.
        tapIn("LevelCompletedDialog", R.id.nextButton);
        assertEquals(MapActivity.class.getName(), started());
        assertTrue(activity.isFinishing());

        // A fresh start, so the menu button can be tested on a newly completed level.
        start(10);
        play(LEVEL_10);
        tapIn("LevelCompletedDialog", R.id.menuButton);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    /** Level 10 with one move left; the move clears four monsters but not the board. */
    private void runOutOfMoves() throws Exception {
        start(10);
        // Setting the progress to the limit minus one is what leaves the single move.
        goal().setProgress(goal().getMoveLimit() - 1);
        move(LEVEL_10[0]);
        assertNotNull(dialog("OutOfMovesDialog"));
    }

    @Test
    public void outOfMovesChoices() throws Exception {
        runOutOfMoves();
        tapIn("OutOfMovesDialog", R.id.watchVideoButton);
        // Watching a video grants 3 moves, and the next move spends one of them.
        assertEquals("3", text(R.id.movesTextView));
        move(LEVEL_10[1]);
        assertEquals("2", text(R.id.movesTextView));

        runOutOfMoves();
        int coins = Wallet.getCoins2();
        tapIn("OutOfMovesDialog", R.id.payButton);
        // Paying costs 250 coins and grants 5 moves.
        assertEquals("5", text(R.id.movesTextView));
        assertEquals(coins - 250, Wallet.getCoins2());

        runOutOfMoves();
        tapIn("OutOfMovesDialog", R.id.closeButton);
        ShadowLooper.idleMainLooper();
        // Closing the offer fails the level, and the lost-life dialog appears once the looper
        // runs.
        assertNotNull(dialog("LifeLoosedDialog"));
    }

    private void failLevel() throws Exception {
        runOutOfMoves();
        tapIn("OutOfMovesDialog", R.id.closeButton);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void levelFailedChoicesTakeALife() throws Exception {
        // Lives start full, so each choice below costs one: 4, then 3, then 2.
        LifeManager.refillLives(RuntimeEnvironment.getApplication());
        failLevel();
        tapIn("LifeLoosedDialog", R.id.retryButton);
        assertEquals(4, LifeManager.getLives());
        assertEquals("8", text(R.id.movesTextView));
        // Retry also dismisses the out-of-moves dialog and restarts with 8 moves.
        assertNull(dialog("OutOfMovesDialog"));

        failLevel();
        tapIn("LifeLoosedDialog", R.id.menuButton);
        assertEquals(3, LifeManager.getLives());
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(activity.isFinishing());

        failLevel();
        tapIn("LifeLoosedDialog", R.id.closeButton);
        assertEquals(2, LifeManager.getLives());
        assertEquals(MapActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    private void tapTool(int buttonId) {
        Touch.tap(activity.findViewById(buttonId));
    }

    @Test
    public void superPowers() throws Exception {
        prefs().edit().putInt(LAST_LEVEL, 49).commit();
        start(10);
        Board board = goal().getBoard();
        // sniper: aim at a monster, shoot with a second tap
        tapTool(R.id.sniperButton);
        // The first press aims at (1, 1); the second, on the same cell, fires.
        touch(ACTION_DOWN, 1, 1);
        touch(ACTION_DOWN, 1, 1);
        settle();
        assertEquals(Monster.EMPTY, board.getCellAt(1, 1));
        assertEquals(3, Wallet.getSuperPowerCount(Tool.SNIPER));
        assertTrue(((TextView) activity.findViewById(R.id.sniperButton)).getText().toString().endsWith("3"));
        // hammer: aim at a 3x3 block, smash with a second tap
        tapTool(R.id.hammerButton);
        touch(ACTION_DOWN, 4, 1);
        touch(ACTION_DOWN, 4, 1);
        settle();
        // Hammering (4, 1) clears its 3x3 block, which reaches column 0.
        assertEquals(Monster.EMPTY, board.getCellAt(4, 0));
        assertEquals(2, Wallet.getSuperPowerCount(Tool.HAMMER));
        // brush: pick a monster, then a colour from the grid
        tapTool(R.id.brushButton);
        GridView grid = activity.findViewById(R.id.brushGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        touch(ACTION_DOWN, 6, 5);
        // The colour is read after the monster is picked and before a colour is chosen.
        int colour = board.getCellAt(6, 5).getSpriteIndex();
        ShadowLooper.idleMainLooper();
        // Choosing the grid's first entry must change the picked monster's sprite.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        assertNotEquals(colour, board.getCellAt(6, 5).getSpriteIndex());
        assertEquals(3, Wallet.getSuperPowerCount(Tool.BRUSH));
        // death line: drawn across a row
        tapTool(R.id.deathLineButton);
        touch(ACTION_DOWN, 7, 0);
        // The drag runs along row 7 from column 0 to column 4, so cell (7, 2) lies on the line.
        for (int col = 1; col <= 4; col++) {
            touch(ACTION_MOVE, 7, col);
        }
        touch(ACTION_UP, 7, 4);
        settle();
        assertEquals(Monster.EMPTY, board.getCellAt(7, 2));
        assertEquals(2, Wallet.getSuperPowerCount(Tool.DEATH_LINE));
        // none left: the buy dialog sells three
        Wallet.useSuperPower(Tool.SNIPER, 3);
        tapTool(R.id.sniperButton);
        tapIn("BuySuperPowersDialog", R.id.buyButton);
        assertEquals(3, Wallet.getSuperPowerCount(Tool.SNIPER));
        assertTrue(((TextView) activity.findViewById(R.id.sniperButton)).getText().toString().endsWith("3"));
    }

    @Test
    public void boostersArePlacedOnTheBoard() throws Exception {
        // Boosters are named by their cell type, and each becomes exactly one cell of that type.
        start(10, "BOMB", "HORIZONTAL_BOMB");
        assertEquals(1, count(CellType.BOMB));
        assertEquals(1, count(CellType.HORIZONTAL_BOMB));
    }

    @Test
    public void tutorialStepsAdvance() throws Exception {
        start(1);
        TextView tutorial = activity.findViewById(R.id.tutorialTextView);
        assertEquals("Line up 4 monsters of one colour to clear them.", tutorial.getText().toString());
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // A tap anywhere moves the first step on.
        touch(ACTION_DOWN, 0, 0);
        touch(ACTION_UP, 0, 0);
        settle();
        assertEquals("Tap this monster.", tutorial.getText().toString());
        touch(ACTION_DOWN, 5, 7);
        touch(ACTION_UP, 5, 7);
        settle();
        assertEquals("Tap here to finish the line.", tutorial.getText().toString());
        touch(ACTION_DOWN, 7, 5);
        touch(ACTION_UP, 7, 5);
        settle();
        assertEquals(View.GONE, tutorial.getVisibility());
        // After the last step the tutorial is hidden and the moves counter reads 24.
        assertEquals("24", text(R.id.movesTextView));
    }

    @Test
    public void superPowerTutorialEndsOnlyWhenItsToolIsPressed() throws Exception {
        prefs().edit().putInt(LAST_LEVEL, 32).commit();
        start(32);
        View arrow = activity.findViewById(R.id.superPowerArrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        tapTool(R.id.sniperButton); // the step names the hammer
        settle();
        assertEquals(View.VISIBLE, arrow.getVisibility());
        int hammers = Wallet.getSuperPowerCount(Tool.HAMMER);
        // The matching tool ends the step: the arrow hides and the next text asks to aim.
        tapTool(R.id.hammerButton);
        settle();
        TextView tutorial = activity.findViewById(R.id.tutorialTextView);
        assertEquals("Tap here to aim the hammer.", tutorial.getText().toString());
        assertEquals(View.GONE, arrow.getVisibility());
        touch(ACTION_DOWN, 6, 4);
        touch(ACTION_UP, 6, 4);
        // The second press on the same cell smashes, using one hammer.
        touch(ACTION_DOWN, 6, 4);
        touch(ACTION_UP, 6, 4);
        settle();
        assertEquals(hammers - 1, Wallet.getSuperPowerCount(Tool.HAMMER));
    }

    @Test
    public void aFullBoardShowsNoMoreMoves() throws Exception {
        start(4);
        Board board = goal().getBoard();
        // every empty cell but (8, 2) gets a monster, no two alike side by side
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (board.getCellAt(i, j) == Monster.EMPTY && (i != 8 || j != 2)) {
                    // The sprite (2i + j) % 4 + 1 runs 1 to 4 and differs from its right neighbour
                    // by 1 and from the one below by 2, modulo 4, so no two neighbours match; (0,
                    // 0) is 1, (0, 1) is 2 and (1, 0) is 3.
                    board.setCell(i, j, new Monster(i, j, (i * 2 + j) % 4 + 1));
                }
            }
        }
        // the move frees one cell, which a new monster fills
        move(new int[]{7, 2, 8, 2});
        // After the move no swap is left, so NoMoreMovesDialog opens.
        assertNotNull(dialog("NoMoreMovesDialog"));
        assertTrue(activity.isNoMovesDialogShown());
        tapIn("NoMoreMovesDialog", R.id.continueButton);
        ShadowLooper.idleMainLooper();
        // Continue clears the activity's flag along with the dialog.
        assertFalse(activity.isNoMovesDialogShown());
    }

    /** The TIME level's countdown in the HUD, in seconds. */
    private int secondsLeft() {
        // The counter reads minutes:seconds, so "1:05" gives 65.
        String[] time = text(R.id.movesTextView).split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    @Test
    public void timeLevelCountsDownAndEndsAsOutOfMoves() throws Exception {
        start(34);
        int left = secondsLeft();
        // Moving the main looper's clock on by one second runs one tick of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, secondsLeft());
        // a line of four that holds a time monster adds 10 seconds
        Board board = goal().getBoard();
        // Giving (3, 4) the colour of (2, 1) makes the move from (3, 4) to (2, 4) complete the
        // line that the check needs.
        board.setCell(3, 4, new Monster(3, 4, board.getCellAt(2, 1).getSpriteIndex()));
        left = secondsLeft();
        move(new int[]{3, 4, 2, 4});
        assertEquals(left + 10, secondsLeft());
        // each tick is posted a second after the last one ran, so the clock runs a little past the count
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsLeft() + 30));
        assertNotNull(dialog("OutOfMovesDialog"));
    }

    @Test
    public void backAsksToQuit() throws Exception {
        LifeManager.refillLives(RuntimeEnvironment.getApplication());
        start(10);
        // Back shows the lost-life dialog as a quit prompt that can be cancelled.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog("LifeLoosedDialog").isCancelable());
        tapIn("LifeLoosedDialog", R.id.continueButton);
        ShadowLooper.idleMainLooper();
        // Continue dismisses the prompt and the game goes on.
        assertNull(dialog("LifeLoosedDialog"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        tapIn("LifeLoosedDialog", R.id.exitButton);
        assertEquals(MapActivity.class.getName(), started());
        // Exiting through the prompt costs one life from full, leaving 4.
        assertEquals(4, LifeManager.getLives());
    }

    @Test
    public void aPurchaseHidesTheBanner() throws Exception {
        runOutOfMoves();
        View banner = activity.findViewById(R.id.bannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // too few coins to pay for moves: the market opens
        Wallet.subtractCoins2(Wallet.getCoins2());
        tapIn("OutOfMovesDialog", R.id.payButton);
        ShadowLooper.idleMainLooper();
        // The next purchase is set to complete, so buying the first pack finishes at once.
        BillingClient.completeNextPurchase();
        ListView packs = dialog("MarketDialog").getDialog().findViewById(R.id.listView);
        packs.getChildAt(0).findViewById(R.id.buyButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        start(10);
        // The banner stays hidden on a new start, so the purchase outlasts the activity.
        assertEquals(View.GONE, activity.findViewById(R.id.bannerView).getVisibility());
    }
}
