/*
 * Drives the game's main menu through its real views, starting MainActivity under Robolectric and
 * checking what each button, dialog and lifecycle step leaves behind in preferences, LifeManager,
 * Wallet, SoundManager and consent. Each test calls start, which writes the saved level and
 * free-spin day, clears LifeManager listeners and builds a fresh activity. It then taps views
 * through Touch and looks up dialogs by fragment tag with shown. LifeManager, Wallet and
 * SoundManager keep static state across tests, so tests set it through their own calls and restore
 * it at the end. Network tests swap the JVM-wide ProxySelector and always restore it in finally.
 */
package com.dralavia.crazymonsters.activities;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.crazymonsters.R;
import com.dralavia.crazymonsters.Touch;
import com.game.app.util.Constants;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.sun.net.httpserver.HttpServer;

import app.callback.Action;
import app.graphics.CellType;
import app.graphics.Tool;
import app.util.GameConfig;
import app.util.LifeManager;
import app.util.SoundManager;
import app.util.Wallet;
import studio.TimeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's jobs, each run from MainActivity with touches on its real views. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Every preference name here is KEY plus a suffix, and prefs opens the file named the same
     * way; a mismatched string would make a test read the default value instead of what the menu
     * wrote.
     */
    private static final String KEY = "com.dralavia.crazymonsters.";
    private static final String LEVEL = KEY + "utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS";
    private static final String FREE_SPIN_DAY = KEY + "utils.Constants.FREE_SPIN_LAST_DAY_PREF_KEY";

    private ActivityController<MainActivity> controller;
    private MainActivity menu;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(KEY + "utils.SHARED_PREF_NAME", 0);
    }

    /** Lives set through LifeManager's own calls (its state is static and outlives a test). */
    private static void setLives(int lives) {
        // Refilling first gives a known count of 5, then each pass consumes one: setLives(3)
        // consumes twice and leaves 3, and any value of 5 or more consumes nothing.
        LifeManager.refillLives(RuntimeEnvironment.getApplication());
        for (int i = lives; i < 5; i++) LifeManager.consumeLife(RuntimeEnvironment.getApplication());
    }

    private static void setCoins(int coins) {
        // Subtracting the current balance brings coins to 0 before adding, so setCoins(100) gives
        // exactly 100 whatever earlier tests left.
        Wallet.subtractCoins2(Wallet.getCoins2());
        Wallet.addCoins2(coins);
    }

    /** Starts the menu with the wallet's first-start coins (250) and the given last opened level. */
    private MainActivity start(int level, boolean freeSpinDue) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Storing today's day of year marks the daily free spin as taken; 0 never equals a
        // Calendar DAY_OF_YEAR (1 to 366), so the spin counts as due.
        prefs().edit().putInt(LEVEL, level).putInt(FREE_SPIN_DAY, freeSpinDue ? 0 : today).commit();
        // LifeManager is static, so listeners left by menus of earlier tests would otherwise still
        // receive ticks.
        LifeManager.clearListeners();
        return restart();
    }

    /** A start of the menu that leaves the saved state as it is. */
    private MainActivity restart() {
        // setup runs create, start and resume; idling the looper then runs whatever those steps
        // posted, such as dialogs shown at start.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return menu = controller.get();
    }

    /** Reaches www.studio.example through the given address as an HTTP proxy; returns the selector it replaced. */
    private static ProxySelector proxyTimeServer(InetSocketAddress proxy) {
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the time host goes through the given proxy; every other URI connects
                // directly, so other network use is unaffected.
                return Collections.singletonList("www.studio.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, proxy) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return before;
    }

    private static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs tasks that fall due, so
        // animations and delayed posts finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void tap(int id) {
        Touch.tap(menu.findViewById(id));
    }

    private DialogFragment shown(String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) menu.getFragmentManager().findFragmentByTag(tag);
        // Idling first lets pending fragment transactions run; a fragment that exists but whose
        // dialog is gone or hidden counts as not shown and returns null.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private String string(int id) {
        return menu.getString(id);
    }

    @Test
    public void startShowsTheMenuAndStartsSoundsConsentAnalyticsAndSavedConfig() throws Exception {
        // The pool is released first, so the pool read back below through reflection is not one
        // left from an earlier test.
        SoundManager.releaseSoundPool();
        setLives(5);
        // These values differ from the saved JSON, so seeing 20 and 60000 after start proves they
        // were loaded from the saved config.
        Constants.rateLevelNumber = 15;
        Constants.BIG_AD_SHOW_FREQUENCY_TIME = 180000L;
        prefs().edit().putString(KEY + "DEFAULT_VALUES_PREFERENCES",
                "{\"monsters_ad_interval\":60000,\"monsters_rate_start_level\":20}").commit();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The consent update reports to System.out, so output is captured here and restored in
        // finally even if start throws.
        System.setOut(new PrintStream(log, true));
        try {
            start(1, false);
        } finally {
            System.setOut(out);
        }

        assertEquals("5", ((TextView) menu.findViewById(R.id.livesButton)).getText().toString());
        assertEquals(string(R.string.life_dialog_full_lives_text),
                ((TextView) menu.findViewById(R.id.livesTimerTextView)).getText().toString());
        for (int id : new int[]{R.id.livesButton, R.id.livesTimerTextView, R.id.playButton, R.id.rateButton,
                R.id.settingsButton, R.id.helpButton}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.spinnerLayout).getVisibility());

        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundManager.playSound(R.raw.buy, 0);
        // soundPool is a private static field, read through reflection so its shadow can confirm
        // the buy sound was played.
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.buy));

        assertTrue(log.toString().contains("Consent info updated"));
        // The stand-in remote config cannot fetch, so the values saved last time come back.
        assertEquals(20, Constants.rateLevelNumber);
        assertEquals(60000L, Constants.BIG_AD_SHOW_FREQUENCY_TIME);
    }

    // Offline: the time server cannot be reached (a closed port stands for it), so the time saved last stays.
    @Test
    public void stoppingTheMenuOfflineKeepsTheSavedServerTime() throws Exception {
        // Binding port 0 takes a free port; closing it at once leaves a port on which connections
        // are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ProxySelector before = proxyTimeServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort()));
        try {
            prefs().edit().putLong(KEY + "TIME_PREF_KEY", 1234567L).commit();
            // AsyncTasks then run on the calling thread, so the failed fetch has finished before
            // the assertion below.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            start(1, false);
            controller.pause().stop();
            ShadowLooper.idleMainLooper();
            assertEquals(1234567L, prefs().getLong(KEY + "TIME_PREF_KEY", 0));
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    // A screen that registers for the lives ticks while a tick is being delivered stops no later tick.
    @Test
    public void livesKeepCountingWhenTheLivesDialogOpensDuringATick() throws Exception {
        setLives(4);
        start(1, false);
        CountDownLatch inTick = new CountDownLatch(1);
        CountDownLatch opened = new CountDownLatch(1);
        Thread main = Thread.currentThread();
        // The tick waits here until the dialog has registered, or until the main thread waits to register it.
        Action slow = () -> {
            inTick.countDown();
            try {
                // Waits at most 300 × 100 ms; it ends early once the dialog has opened or the main
                // thread is BLOCKED on a monitor, which avoids a deadlock if registering waits for
                // the tick to end.
                for (int i = 0; i < 300 && opened.getCount() > 0 && main.getState() != Thread.State.BLOCKED; i++) {
                    opened.await(100, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        LifeManager.addListener(slow);
        // Tapping only after a tick has entered the listener makes the registration overlap a
        // delivery.
        assertTrue(inTick.await(5, TimeUnit.SECONDS));
        tap(R.id.livesButton);
        assertNotNull(shown("LivesDialog"));
        opened.countDown();
        LifeManager.removeListener(slow);

        int seconds = LifeManager.getRemainingSeconds();
        // Polls for up to 5 seconds for the remaining time to drop, which happens only if ticks
        // continue after the overlap.
        for (int i = 0; i < 50 && LifeManager.getRemainingSeconds() == seconds; i++) Thread.sleep(100);
        assertTrue(LifeManager.getRemainingSeconds() < seconds);
        // Restores full lives, because LifeManager's count outlives the test.
        setLives(5);
    }

    // The tap is logged for analytics too
    @Test
    public void playOpensTheMap() {
        start(1, false);
        tap(R.id.playButton);

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The tap must log a select_content event whose text also names play.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(entry -> entry.msg.contains("select_content") && entry.msg.contains("play")));
    }

    @Test
    public void livesShowAToastWhenFullTheDialogOtherwiseAndRefillFor250Coins() throws Exception {
        setLives(5);
        start(1, false);
        tap(R.id.livesButton);
        // With 5 lives the button shows a toast and opens no dialog.
        assertNull(shown("LivesDialog"));
        assertEquals(string(R.string.lives_are_full_text),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        setLives(3);
        tap(R.id.livesButton);
        DialogFragment lives = shown("LivesDialog");
        assertEquals("3", text(lives, R.id.livesCountTextView));
        assertEquals(string(R.string.life_dialog_title_text), text(lives, R.id.titleTextView));
        String time = text(lives, R.id.timeTextView);
        assertTrue(time, time.matches(string(R.string.life_dialog_time_text) + "\\d\\d:\\d\\d"));
        // The last five characters are mm:ss; for a string ending "04:37" this gives 4 × 60 + 37 =
        // 277 seconds, which must be within 2 of LifeManager's value.
        int shownSeconds = Integer.parseInt(time.substring(time.length() - 5, time.length() - 3)) * 60
                + Integer.parseInt(time.substring(time.length() - 2));
        assertTrue(time, Math.abs(shownSeconds - LifeManager.getRemainingSeconds()) <= 2);
        assertEquals(View.GONE, view(lives, R.id.refillButton).getVisibility());
        // A life tick (LifeManager's own thread, each second) that arrives as the dialog closes.
        View ok = view(lives, R.id.okButton);
        // Down and up are sent as separate events so the dialog closes before the sleep, and the
        // 1100 ms sleep lets at least one tick arrive after it has closed.
        Touch.send(ok, MotionEvent.ACTION_DOWN, 1, 1);
        Touch.send(ok, MotionEvent.ACTION_UP, 1, 1);
        Thread.sleep(1100);
        assertNull(shown("LivesDialog"));

        // At 0 lives Refill takes 250 of the wallet's 250 coins and fills the lives.
        setLives(0);
        tap(R.id.livesButton);
        lives = shown("LivesDialog");
        assertEquals(string(R.string.life_dialog_title_empty_lives_text), text(lives, R.id.titleTextView));
        Touch.tap(view(lives, R.id.refillButton));
        // start left 250 coins, and the refill takes all of them: 250 − 250 = 0.
        assertEquals(5, LifeManager.getLives());
        assertEquals(0, Wallet.getCoins2());

        // Without the coins, Refill opens the market and gives nothing.
        setLives(0);
        // The dialog from the refill is still open, so it is closed before the button is tapped
        // again with 0 coins.
        Touch.tap(view(lives, R.id.closeButton));
        tap(R.id.livesButton);
        Touch.tap(view(shown("LivesDialog"), R.id.refillButton));
        assertNull(shown("LivesDialog"));
        assertNotNull(shown("MarketDialog"));
        assertEquals(0, LifeManager.getLives());
        setLives(5);
    }

    /** Bombs in SpinDialog's order, then the tools, then lives: what a reward can change. */
    private static int[] rewards() {
        // Indexes 0–4 are bombs, 5–8 tools and 9 lives, so a reward's effect is one index changing
        // by its amount.
        int[] counts = new int[10];
        CellType[] bombs = {CellType.BOMB, CellType.HORIZONTAL_BOMB, CellType.VERTICAL_BOMB, CellType.COUNT_DOWN_BOMB,
                CellType.KILLER};
        for (int i = 0; i < 5; i++) counts[i] = Wallet.getBombCount(bombs[i]);
        Tool[] tools = {Tool.HAMMER, Tool.SNIPER, Tool.BRUSH, Tool.DEATH_LINE};
        for (int i = 0; i < 4; i++) counts[5 + i] = Wallet.getSuperPowerCount(tools[i]);
        counts[9] = LifeManager.getLives();
        return counts;
    }

    /** A seed that makes the wheel aim at the given slot of eight. */
    private static long seedAiming(int slot) {
        // Returns the first multiple of 1000003 whose fresh Random yields the slot as its first
        // nextInt(8); the loop always ends, since every slot comes up for some seed.
        long seed = 0;
        while (new Random(++seed * 1000003L).nextInt(8) != slot) ;
        return seed * 1000003L;
    }

    /** Spins until the reward shows; returns the reward index of the item that stopped under the arrow. */
    private static int spinAndGetItemUnderArrow(DialogFragment spin) throws InterruptedException {
        Touch.tap(view(spin, R.id.spinButton));
        // Twelve seconds of looper time cover the wheel animation; the real 700 ms sleep and three
        // more looper seconds follow before the reward layout is checked.
        idle(12);
        Thread.sleep(700);
        idle(3);
        ViewGroup board = (ViewGroup) view(spin, R.id.spinBoardLayout);
        int under = -1;
        float best = 360;
        for (int i = 0; i < board.getChildCount(); i++) {
            // Folds child plus board rotation into 0–360: −30 + 10 = −20 gives (−20 % 360 + 360) %
            // 360 = 340, a distance of min(340, 20) = 20 from 0.
            float angle = ((board.getChildAt(i).getRotation() + board.getRotation()) % 360 + 360) % 360;
            float distance = Math.min(angle, 360 - angle);
            if (distance < best) {
                best = distance;
                // The nearest child's view id is returned as the reward index that gain and the
                // assertions use.
                under = board.getChildAt(i).getId();
            }
        }
        assertEquals(View.VISIBLE, view(spin, R.id.getLayout).getVisibility());
        return under;
    }

    // The level-17 wheel with lives missing holds rewards 0 1 2 3 6 9 10 11 (assets/config)
    @Test
    public void paidSpinTakes150CoinsAndTheRewardUnderTheArrowLandsInTheWallet() throws Exception {
        // where each reward lands in rewards(): {index, amount}; reward 9 refills the lives (4 to 5)
        int[][] gain = new int[12][];
        gain[0] = new int[]{0, 1};
        gain[1] = new int[]{1, 1};
        gain[2] = new int[]{2, 1};
        gain[3] = new int[]{3, 1};
        gain[6] = new int[]{6, 1};
        gain[9] = new int[]{9, 1};
        gain[10] = new int[]{0, 2};
        gain[11] = new int[]{6, 2};
        boolean[] kinds = new boolean[3];
        // aims at slots in an order that reaches all three kinds in a few spins
        for (int slot : new int[]{0, 4, 6, 5, 1, 2, 3, 7}) {
            if (kinds[0] && kinds[1] && kinds[2]) break;
            // Each pass starts with 4 lives and 250 coins, so lives are not full and a paid spin
            // is affordable.
            setLives(4);
            start(17, false);
            setCoins(250);
            assertEquals(View.VISIBLE, menu.findViewById(R.id.spinnerLayout).getVisibility());
            tap(R.id.spinnerLayout);
            DialogFragment spin = shown("SpinDialog");
            int[] before = rewards();
            GameConfig.random.setSeed(seedAiming(slot));
            int reward = spinAndGetItemUnderArrow(spin);
            // A paid spin takes 150 coins: 250 − 150 = 100.
            assertEquals(100, Wallet.getCoins2());
            before[gain[reward][0]] += gain[reward][1];
            assertEquals("reward " + reward, Arrays.toString(before), Arrays.toString(rewards()));
            // Sorts the reward into bombs (index below 5), tools, or lives (reward 9); reward 11
            // has index 6 and counts as a tool.
            kinds[reward == 9 ? 2 : gain[reward][0] < 5 ? 0 : 1] = true;
            Touch.tap(view(spin, R.id.getButton));
            assertNull(shown("SpinDialog"));
            assertEquals(View.VISIBLE, menu.findViewById(R.id.spinnerLayout).getVisibility());
        }
        assertEquals("bombs, tools and lives all came up", "[true, true, true]", Arrays.toString(kinds));

        // Without 150 coins the market opens and nothing is taken.
        start(17, false);
        // With 100 coins, below the 150 a spin costs, the tap opens the market and the balance
        // stays 100.
        setCoins(100);
        tap(R.id.spinnerLayout);
        Touch.tap(view(shown("SpinDialog"), R.id.spinButton));
        assertNull(shown("SpinDialog"));
        assertNotNull(shown("MarketDialog"));
        assertEquals(100, Wallet.getCoins2());
        setLives(5);
    }

    @Test
    public void firstStartOfTheDayOffersOneFreeSpin() throws Exception {
        setLives(5);
        start(17, true);
        DialogFragment offer = shown("FreeSpinDialog");
        assertNotNull(offer);
        Touch.tap(view(offer, R.id.getButton));
        assertNull(shown("FreeSpinDialog"));
        spinAndGetItemUnderArrow(shown("SpinDialog"));
        // The free spin takes no coins, so start's 250 remain.
        assertEquals(250, Wallet.getCoins2());

        // restart keeps the saved day, so the offer is not shown a second time today.
        restart();
        assertNull(shown("FreeSpinDialog"));
    }

    @Test
    public void rateOpensTheStorePageAndRemembersIt() {
        start(1, false);
        tap(R.id.rateButton);
        Touch.tap(view(shown("RateDialog"), R.id.rateButton));

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store intent targets this app's own package name.
        assertEquals("market://details?id=" + menu.getPackageName(), intent.getDataString());
        assertTrue(prefs().getBoolean(KEY + "IS_RATE_PREF_KEY", false));
        assertNull(shown("RateDialog"));
    }

    @Test
    public void settingsShowAndChangeMusicAndSoundsAndResetConsentAfterAsking() throws Exception {
        start(1, false);
        SoundManager.setMusicOn(menu, true);
        SoundManager.setSoundsOn(menu, false);
        tap(R.id.settingsButton);
        DialogFragment settings = shown("SettingsDialog");
        CheckBox music = (CheckBox) view(settings, R.id.musicCheckBox);
        CheckBox sounds = (CheckBox) view(settings, R.id.soundsCheckBox);
        assertTrue(music.isChecked());
        assertFalse(sounds.isChecked());

        Touch.tap(music);
        Touch.tap(sounds);
        assertFalse(SoundManager.isMusicOn());
        assertTrue(SoundManager.isSoundsOn());
        assertFalse(prefs().getBoolean(KEY + "utils.Constants.IS_MUSIC_ON_PREF_KEY", true));
        assertTrue(prefs().getBoolean(KEY + "utils.Constants.IS_SOUNDS_ON_PREF_KEY", false));

        // The stand-in has no setter for a chosen status, so the test sets one as a form would.
        ConsentInformation consent = ConsentInformation.getInstance(menu);
        Field status = ConsentInformation.class.getDeclaredField("status");
        status.setAccessible(true);
        // Each pass sets PERSONALIZED again, so the check below shows that tapping reset changes
        // nothing until a button of the question is pressed.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            status.set(consent, ConsentStatus.PERSONALIZED);
            Touch.tap(view(settings, R.id.gdprResetButton));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(string(R.string.dialog_message), shadowOf(ask).getMessage().toString());
            assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
            ask.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Only the positive answer, pressed last, leaves the status UNKNOWN.
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
        // Sounds were switched on in this test already; setting them again keeps the static
        // SoundManager state on for later tests.
        SoundManager.setSoundsOn(menu, true);
    }

    @Test
    public void helpHasTwoTabsAndABoosterRowExpands() {
        start(1, false);
        tap(R.id.helpButton);
        DialogFragment help = shown("helpDialog");
        ListView boosters = (ListView) view(help, R.id.boostersListView);
        View powers = view(help, R.id.superPowersListView);
        assertEquals(View.VISIBLE, boosters.getVisibility());
        assertEquals(View.GONE, powers.getVisibility());

        Touch.tap(view(help, R.id.superPowersImageButton));
        assertEquals(View.GONE, boosters.getVisibility());
        assertEquals(View.VISIBLE, powers.getVisibility());
        Touch.tap(view(help, R.id.boostersImageButton));
        assertEquals(View.VISIBLE, boosters.getVisibility());

        View row = boosters.getChildAt(1);
        // Presses at the centre of the second row, so the touch lands on that row's item.
        Touch.press(boosters, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
        idle(1);
        // The row is fetched again after idling, since the list may have rebound its views while
        // expanding.
        TextView description = boosters.getChildAt(1).findViewById(R.id.boosterDescriptionTextView);
        assertEquals(string(R.string.hl_monster_description_expanded), description.getText().toString());
    }

    @Test
    public void fiveTapsOnTheTitleShowTheCopyright() {
        start(1, false);
        for (int i = 0; i < 4; i++) tap(R.id.titleTextView);
        assertEquals(0, ShadowToast.shownToastCount());
        tap(R.id.titleTextView);
        assertEquals(string(R.string.copyright_text), ShadowToast.getTextOfLatestToast());
    }

    // The stand-in time server answers for www.studio.example, reached as an HTTP proxy for that host only.
    @Test
    public void stoppingTheMenuSavesTheTimeServersTime() throws Exception {
        // Port 0 lets the server pick a free port, which the proxy selector then uses.
        HttpServer server = TimeServer.start(0);
        ProxySelector before = proxyTimeServer(server.getAddress());
        try {
            start(1, false);
            // Recorded before stopping, so a saved time inside [asked, now] must come from this
            // stop and not from an earlier save.
            long asked = System.currentTimeMillis();
            controller.pause().stop();
            String key = KEY + "TIME_PREF_KEY";
            // Polls for up to 5 seconds, idling the looper each time so work the save posts to the
            // main thread can run.
            for (int i = 0; i < 50 && !prefs().contains(key); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            long time = prefs().getLong(key, 0);
            assertTrue("saved " + time, time >= asked && time <= System.currentTimeMillis());
        } finally {
            ProxySelector.setDefault(before);
            // The server stops in finally, after the selector has been restored, so no other test
            // is left reaching it.
            server.stop(0);
        }
    }
}
