/*
 * Drives MapActivity through Robolectric the way a player reaches it. openMap writes the last
 * opened level to shared preferences, starts MainActivity, taps play and builds MapActivity from
 * the intent that tap started. Before setup it registers a fragment lifecycle callback, so every
 * dialog start is recorded in shown. waitForLoad then waits for the loading dialog to close and
 * for the map to accept a touch. The other helpers draw frames onto a recording Canvas, tap cells
 * and play walks out through AnimationPool's queue, and the tests assert on what was drawn, the
 * HUD views, Wallet, started intents and dialog tags.
 */
package com.dralavia.crazymonsters.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.Touch;
import com.dralavia.crazymonsters.view.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.android.billingclient.api.BillingClient;

import app.animation.AnimationPool;
import app.graphics.CellType;
import app.util.GameConfig;
import app.util.LevelLoader;
import app.util.LifeManager;
import app.util.Wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level map as a player runs it: MainActivity's play button starts MapActivity, the loader
 * fills the map, and touches on the map and its buttons drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Kept so tests can restart the map and closeMap can tear it down; a test that destroys the
     * map itself sets it to null so closeMap skips it.
     */
    private ActivityController<MapActivity> controller;
    private MapActivity map;
    private MapView mapView;
    /** Tags of the dialogs that started on the map, in order. */
    private final List<String> shown = new ArrayList<>();

    /** Records what the map draws: bitmaps as {width, height, x, y}, and texts. */
    static final class Screen extends Canvas {
        /**
         * Each entry is indexed as 0 width, 1 height, 2 x, 3 y; count and walk read the entries by
         * those indexes.
         */
        final List<float[]> bitmaps = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        Screen() {
            // A Canvas needs a backing bitmap, and 1x1 is enough because the overridden draw calls
            // below only record and never call super.
            super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
            bitmaps.add(new float[]{bitmap.getWidth(), bitmap.getHeight(), x, y});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        /**
         * Counts the bitmaps whose top-left corner lies within half a pixel of (x, y) on both
         * axes, which absorbs float rounding in the cell arithmetic; for example a bitmap drawn at
         * (48.3, 100) counts for (48, 100), but one at (48.6, 100) does not.
         */
        int count(float x, float y) {
            int n = 0;
            for (float[] b : bitmaps) if (Math.abs(b[2] - x) < 0.5f && Math.abs(b[3] - y) < 0.5f) n++;
            return n;
        }
    }

    /** Opens the map from the menu's play button with the given last opened level. */
    private void openMap(int lastOpenedLevel) throws InterruptedException {
        AnimationPool.clearAll(); // earlier maps' animations live on in the static pool
        // commit is synchronous, so MainActivity and the map read this level when they are built
        // just below.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE)
                .edit().putInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", lastOpenedLevel).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Resets the lives count that earlier tests may have spent;
        // mapLoadsWithLevelsMonsterLivesAndCoins expects "5" on the map.
        LifeManager.refillLives(main);
        Touch.tap(main.findViewById(R.id.playButton));
        // The intent the play button started, extras included, so the map starts exactly as it
        // would from the menu.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(MapActivity.class, intent);
        // get without setup leaves onCreate unrun, so the callback below is in place before the
        // LoadingDialog starts; registered later, it would miss that start and waitForLoad's
        // remove would fail.
        map = controller.get();
        // false limits the callback to this manager's own fragments and leaves out child
        // fragments.
        map.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager manager, Fragment fragment) {
                // Adds one entry per start, so a dialog that starts twice appears twice.
                shown.add(fragment.getTag());
            }
        }, false);
        controller.setup();
        mapView = map.findViewById(R.id.mapView);
        waitForLoad();
    }

    /** Closing the map also stops what its dialogs still run (a spinning wheel would pay out later). */
    @After
    public void closeMap() {
        // Runs the lifecycle in order down to destroy, so nothing a dialog still has running
        // outlives the test.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The loader's AsyncTask runs in the background; the dialog closes when the map has its bitmaps. */
    private void waitForLoad() throws InterruptedException {
        // remove both proves the loading dialog started and takes its entry out, so tests can
        // check that shown holds only the dialogs that came after it.
        assertTrue(shown.remove("LoadingDialog"));
        // Polled, because the loader finishes on a background thread and its result reaches the
        // main looper later.
        waitFor(() -> dialog("LoadingDialog") == null);
        frames(1); // the map jumps to the monster's row
        waitFor(() -> { // and takes touches 300 ms after it has its bitmaps
            // A probe press: true means the view took the touch. The CANCEL sent right after keeps
            // the probe from leaving a pending press that could scroll the map or act as a tap.
            boolean taken = mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            return taken;
        });
    }

    private DialogFragment dialog(String tag) {
        // Applies committed but unapplied transactions, so a dialog shown a moment ago is found.
        // The method returns null when no fragment has the tag.
        map.getFragmentManager().executePendingTransactions();
        return (DialogFragment) map.getFragmentManager().findFragmentByTag(tag);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds of
        // real time. The idle delivers results that were posted back, and the sleep gives
        // background threads time to run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checks the condition once more, so a timeout fails here rather than passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /** Draws n frames of the map, 25 ms apart as its redraw timer does; returns the last one. */
    private Screen frames(int n) {
        // Stays null, and is returned as null, when n is 0.
        Screen screen = null;
        for (int i = 0; i < n; i++) {
            // Advances the paused main looper clock by 25 ms so timers the view posted run before
            // the draw; each frame gets a new Screen, so only the last frame's draws are returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            screen = new Screen();
            mapView.draw(screen);
        }
        return screen;
    }

    /**
     * A finger tap on the map cell at (row, column), in screen coordinates, until the monster sets
     * off: the map takes taps only 300 ms after it loaded or the last walk ended.
     */
    private void tapCell(int row, int column) throws InterruptedException {
        // x is (column + 1) cells and y is the middle of the row minus the scroll; with cell 64,
        // row 53, column 1 and scroll 3000, the press lands at (128, 3392 + 32 - 3000 = 424).
        int cell = mapView.getCellSize();
        // Presses until AnimationPool's queue holds something, since presses during the 300 ms
        // dead time are ignored.
        waitFor(() -> {
            Touch.press(mapView, cell + column * cell, row * cell + cell / 2f - mapView.getScrollY());
            return !AnimationPool.isQueueEmpty();
        });
    }

    /** Frames until the monster's walk (and what follows it in the queue) is over; true if it flew. */
    private boolean walk() {
        boolean flew = false;
        // At most 2000 frames, 50 seconds of looper time at 25 ms each; the loop stops at the
        // first frame after the queue empties.
        for (int i = 0; i < 2000 && !AnimationPool.isQueueEmpty(); i++) {
            // A frame counts as flying when any bitmap in it is exactly (int)(cell * 1.1875) wide;
            // with cell 64 that is 76 pixels.
            for (float[] b : frames(1).bitmaps) flew |= b[0] == (int) (mapView.getCellSize() * 1.1875f);
        }
        assertTrue(AnimationPool.isQueueEmpty());
        return flew;
    }

    /** How often the idle monster is drawn standing on (row, column). */
    private int monstersAt(int row, int column) {
        int cell = mapView.getCellSize();
        // With cell 64, column 1 and row 53, this counts bitmaps at x = 32 + 64 + 16 = 112 and y =
        // 3392 + 32 - round(10.4) * 0.9 = 3415. Unlike tapCell, y is not corrected for the scroll.
        return frames(1).count(cell / 2 + column * cell + cell / 4, row * cell + cell / 2f - Math.round(cell / 6.15f) * 0.9f);
    }

    private static void drag(View view, float fromY, float toY) {
        // x stays at 100, so only the vertical distance moves the map.
        Touch.send(view, MotionEvent.ACTION_DOWN, 100, fromY);
        Touch.send(view, MotionEvent.ACTION_MOVE, 100, toY);
        // Lets 100 ms of looper time pass between the move and the lift, so timers run before the
        // finger goes up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Touch.send(view, MotionEvent.ACTION_UP, 100, toY);
    }

    private View inDialog(String tag, int id) {
        // Looks up the view in the dialog's own window, because dialog views are not in the
        // activity's layout; it throws if no dialog has the tag.
        return dialog(tag).getDialog().findViewById(id);
    }

    @Test
    public void mapLoadsWithLevelsMonsterLivesAndCoins() throws Exception {
        openMap(20);
        Screen screen = frames(2);
        // A single frame holds the numbers of all 55 levels, so the whole map is drawn, not only
        // the rows in view.
        for (int level = 1; level <= 55; level++) assertTrue(screen.texts.contains(String.valueOf(level)));
        assertEquals(1, monstersAt(35, 1)); // level 20 is row 35; the monster stands on its path cell
        assertEquals("5", ((TextView) map.findViewById(R.id.livesButton)).getText().toString());
        assertEquals("250", ((TextView) map.findViewById(R.id.coinsTextView)).getText().toString());
    }

    /** Every load of the bitmaps queued the door, light, pressure and water again. */
    @Test
    public void ambientAnimationsAreQueuedOnce() throws Exception {
        openMap(1);
        int cell = mapView.getCellSize();
        // With cell 64, this is (6.4, 64 * 50.76 = 3248.64).
        float waterX = cell / 10f, waterY = cell * (55 - 4 - 0.24f);
        assertEquals(1, frames(2).count(waterX, waterY));
        // Restarting the map reloads the bitmaps; a second count of 1 shows the water was not
        // queued twice.
        controller.pause().stop().restart().resume();
        // Removes the second LoadingDialog entry as well.
        waitForLoad();
        assertEquals(1, frames(2).count(waterX, waterY));
    }

    /** A drag past the top scrolled into blank space. */
    @Test
    public void scrollStaysWithinTheMap() throws Exception {
        openMap(1);
        frames(2);
        int bottom = mapView.getScrollY();
        // 55 rows of cells, minus the view's height; with cell 64 and a height of 800 that is 3520
        // - 800 = 2720.
        assertEquals(5 * 11 * mapView.getCellSize() - mapView.getHeight(), bottom);
        drag(mapView, 300, 100); // finger up: the map is already at its bottom
        frames(20);
        assertEquals(bottom, mapView.getScrollY());
        drag(mapView, 100, 400);
        frames(20);
        // The scroll follows the finger: pulling down 300 pixels shows 300 pixels more of the map
        // above.
        assertEquals(bottom - 300, mapView.getScrollY());
        // A 4300-pixel pull overshoots the top, and the scroll is clamped to 0.
        drag(mapView, 100, 4400);
        frames(20);
        assertEquals(0, mapView.getScrollY());
    }

    @Test
    public void tappingAPathCellWalksOrFliesTheMonsterThere() throws Exception {
        openMap(1); // monster on row 54, column 1
        tapCell(53, 1);
        assertFalse(walk());
        // The monster is drawn once, standing on the cell it walked to.
        assertEquals(1, monstersAt(53, 1));
        tapCell(50, 0);
        assertTrue(walk()); // by rocket
        assertEquals(1, monstersAt(50, 0));
        tapCell(54, 1);
        assertTrue(walk()); // by parachute
        assertEquals(1, monstersAt(54, 1));
        // Walking between path cells opened no dialog at all.
        assertTrue(shown.isEmpty());
    }

    @Test
    public void lockedDoorKnocksAndOpensNothing() throws Exception {
        openMap(1);
        int cell = mapView.getCellSize();
        // With cell 64, this is (32, 3392 - 10 = 3382).
        float doorX = cell / 2f, doorY = 53 * cell - Math.round(cell / 6.15f);
        assertEquals(1, frames(1).count(doorX, doorY));
        tapCell(53, 0); // level 2's door
        boolean knocked = false;
        // A knock shows as two bitmaps drawn at the door's position in the same frame.
        for (int i = 0; i < 2000 && !AnimationPool.isQueueEmpty(); i++) knocked |= frames(1).count(doorX, doorY) == 2;
        assertTrue(knocked);
        // Real time passes and the looper drains, so a dialog posted late after the knock would
        // have started before the check.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isEmpty());
    }

    /** Level 25 (ICE): row 30, monster on column 0, door on column 1. */
    private void openLevel25Dialog() throws InterruptedException {
        openMap(25);
        tapCell(30, 1);
        walk();
        waitFor(() -> dialog("LevelPreStartDialog") != null);
        ShadowLooper.idleMainLooper(); // the map shows it from another thread: let it lay out
    }

    @Test
    public void openLevelShowsItsGoalAndSellsBoosters() throws Exception {
        openLevel25Dialog();
        assertEquals(map.getString(R.string.ice_level_description),
                ((TextView) inDialog("LevelPreStartDialog", R.id.levelDescriptionTextView)).getText().toString());
        assertNotNull(inDialog("LevelPreStartDialog", R.id.levelTypeBackground).getBackground());
        assertEquals(View.VISIBLE, inDialog("LevelPreStartDialog", R.id.boostersLayout).getVisibility());
        Touch.tap(inDialog("LevelPreStartDialog", R.id.bombMonsterImageLayout)); // BOMB, none left
        // The dialog shows the wallet's 250 coins, the same as the map's coin count.
        assertEquals("250", ((TextView) inDialog("BuySuperPowersDialog", R.id.coinsCountTextView)).getText().toString());
        Touch.tap(inDialog("BuySuperPowersDialog", R.id.buyButton));
        assertEquals(3, Wallet.getBombCount(CellType.BOMB));
        assertEquals(0, Wallet.getCoins2());
        // The text is one below Wallet's count of 3.
        assertEquals("2", ((TextView) inDialog("LevelPreStartDialog", R.id.bombMonsterCountTextView)).getText().toString());
        Touch.tap(inDialog("LevelPreStartDialog", R.id.bombImageLayout)); // COUNT_DOWN_BOMB for 350
        Touch.tap(inDialog("BuySuperPowersDialog", R.id.buyButton));
        // With 0 coins left, buying the 350 booster leaves its count at 0 and opens the market
        // instead.
        assertEquals(0, Wallet.getBombCount(CellType.COUNT_DOWN_BOMB));
        assertNotNull(dialog("MarketDialog"));
    }

    @Test
    public void tutorialLevelOffersNoBoosters() throws Exception {
        openMap(17); // row 38, monster on column 0, door on column 1
        tapCell(38, 1);
        walk();
        waitFor(() -> dialog("LevelPreStartDialog") != null);
        assertEquals(View.GONE, inDialog("LevelPreStartDialog", R.id.boostersLayout).getVisibility());
    }

    @Test
    public void startSpendsBoostersAndEntersTheLevelThroughTheDoor() throws Exception {
        openLevel25Dialog();
        Wallet.addBomb(CellType.BOMB, 2);
        Touch.tap(inDialog("LevelPreStartDialog", R.id.bombMonsterImageLayout));
        Touch.tap(inDialog("LevelPreStartDialog", R.id.startButton));
        // The tap chose one BOMB and Start spent it: 2 - 1 = 1.
        assertEquals(1, Wallet.getBombCount(CellType.BOMB));
        // No activity has started yet; the game starts only once the door animation has played
        // out.
        assertNull(shadowOf(map).getNextStartedActivity());
        walk(); // the door animation
        Intent game = shadowOf(map).getNextStartedActivity();
        assertEquals(ClassicGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(25, game.getIntExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", 0));
        assertArrayEquals(new String[]{"BOMB"}, game.getStringArrayExtra("com.dralavia.crazymonsters.utils.Constants.BOOSTER_MONSTERS_TYPES"));
        // The map finishes itself when it hands over to the game.
        assertTrue(map.isFinishing());
    }

    @Test
    public void marketSellsPacksOnlyWhenPaid() throws Exception {
        openMap(1);
        Touch.tap(map.findViewById(R.id.coinsTextView));
        // The top panel is hidden while the market is open.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.topPanel).getVisibility());
        ListView list = (ListView) inDialog("MarketDialog", R.id.listView);
        // The list has 13 entries in all.
        assertEquals(7 + 6, list.getCount());
        View boostersPack = list.getChildAt(1);
        assertEquals("Boosters Pack", ((TextView) boostersPack.findViewById(R.id.textView)).getText().toString());
        Touch.tap(boostersPack.findViewById(R.id.buyButton)); // the stand-in store: cancelled
        assertNotNull(dialog("MarketDialog"));
        // The first tap completes no purchase: coins and boosters are unchanged and the market
        // stays open.
        assertEquals(250, Wallet.getCoins2());
        assertEquals(0, Wallet.getBombCount(CellType.VERTICAL_BOMB));
        BillingClient.completeNextPurchase();
        Touch.tap(boostersPack.findViewById(R.id.buyButton));
        // After completeNextPurchase the same tap pays out: 250 + 500 = 750 coins and one of every
        // bomb in GameConfig.bombOrder, then the market closes and the top panel comes back.
        assertEquals(750, Wallet.getCoins2());
        for (CellType bomb : GameConfig.bombOrder) assertEquals(1, Wallet.getBombCount(bomb));
        assertNull(dialog("MarketDialog"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.topPanel).getVisibility());
        Touch.tap(map.findViewById(R.id.coinsTextView));
        // Opening the market again changes no coins.
        assertEquals(750, Wallet.getCoins2());
    }

    @Test
    public void starsOfferAFreeSpinAtTwenty() throws Exception {
        // Sets 12 stars before the map opens, in the wallet's own preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dralavia.crazymonsters.utils.WALLET_SHARED_PREF_NAME", Context.MODE_PRIVATE)
                .edit().putInt("coin.com.dralavia.crazymonsters.STARS_PREF_KEY", 12).commit();
        openMap(30);
        assertEquals(Collections.singletonList("StarsDialog"), shown); // the one-time explanation
        Touch.tap(inDialog("StarsDialog", R.id.spinButton));
        View stars = map.findViewById(R.id.starsContainer);
        assertEquals(View.VISIBLE, stars.getVisibility());
        Touch.tap(stars);
        // 20 - 12 = 8 stars still missing.
        assertTrue(((TextView) inDialog("StarsDialog", R.id.titleTextView)).getText().toString().startsWith("Gain 8"));
        Touch.tap(inDialog("StarsDialog", R.id.spinButton));
        // With fewer than 20 stars, spin opens no SpinDialog.
        assertNull(dialog("SpinDialog"));
        Touch.tap(inDialog("StarsDialog", R.id.closeButton));
        // Level stars of 3 + 3 + 2 = 8 bring the total from 12 to 20.
        Wallet.setLevelStars(30, 3);
        Wallet.setLevelStars(31, 3);
        Wallet.setLevelStars(32, 2);
        // Cleared so only the dialogs of the reload are checked; waitForLoad removes the
        // LoadingDialog entry.
        shown.clear();
        controller.pause().stop().restart().resume(); // back on the map: it loads again
        waitForLoad();
        assertEquals(Collections.singletonList("StarsDialog"), shown);
        assertEquals(map.getString(R.string.stars_dialog_full_stars_text),
                ((TextView) inDialog("StarsDialog", R.id.titleTextView)).getText().toString());
        Touch.tap(inDialog("StarsDialog", R.id.spinButton));
        Touch.tap(inDialog("SpinDialog", R.id.spinButton));
        // The spin spends all 20 stars.
        assertEquals(0, Wallet.getStars());
    }

    @Test
    public void withoutLivesALevelOpensTheLivesDialog() throws Exception {
        openMap(1);
        // Spends five lives, leaving none.
        for (int i = 0; i < 5; i++) LifeManager.consumeLife(map);
        tapCell(54, 2); // level 1's door
        walk();
        waitFor(() -> dialog("LivesDialog") != null);
        // The only dialog that started was LivesDialog.
        assertEquals(Collections.singletonList("LivesDialog"), shown);
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        openMap(3);
        // The key goes down and up, as a real press of back does.
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(map.isFinishing());
        // Leaving the map keeps the level it had opened at.
        assertEquals(3, LevelLoader.getCurrentLevel());
    }

    /** A map left while its loader ran crashed when the loader handed over the bitmaps. */
    @Test
    public void leavingTheMapWhileItLoadsDropsTheBitmaps() throws Exception {
        openMap(1);
        List<Runnable> loaders = new ArrayList<>();
        // The executor only collects tasks, so the reload's loader is held and does not run.
        ShadowPausedAsyncTask.overrideExecutor(loaders::add);
        controller.pause().stop().restart().resume(); // back on the map: it loads again
        waitFor(() -> !loaders.isEmpty());
        // Runs the loader's work on the test thread; the result it posts waits in the main looper.
        loaders.get(0).run(); // the loader reads its bitmaps; what it hands over waits for the main thread
        controller.pause().stop().destroy();
        // Already destroyed here, so closeMap must not destroy it again.
        controller = null;
        // Delivers the loader's result to the destroyed map; the test passes as long as this
        // throws nothing.
        ShadowLooper.idleMainLooper();
    }
}
