/*
 * Starts the main menu, the game and the map under Robolectric, shows each of their dialogs, and
 * checks two rules: every R.id that a class's source mentions resolves to a view of its screen,
 * and every bitmap the game and map views hold is loaded. assertViews reads the class's source
 * from src/main/java and scans it with a regex, so the tests must run with the module root as the
 * working directory. Bitmaps arrive from background work, so startGame and the map test poll with
 * await until the view's bitmap field, read reflectively through field, is set. startGame, await
 * and field are package-visible so that other tests reuse them.
 */
package com.dralavia.crazymonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.activities.MainActivity;
import com.dralavia.crazymonsters.activities.MapActivity;
import com.dralavia.crazymonsters.view.ClassicGameView;
import com.dralavia.crazymonsters.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialogs.BuySuperPowersDialog;
import app.dialogs.FreeSpinDialog;
import app.dialogs.HelpDialog;
import app.dialogs.LevelCompletedDialog;
import app.dialogs.LevelPreStartDialog;
import app.dialogs.LifeLoosedDialog;
import app.dialogs.LivesDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.NoMoreMovesDialog;
import app.dialogs.OnLevelStartDialog;
import app.dialogs.OutOfMovesDialog;
import app.dialogs.RateDialog;
import app.dialogs.SettingsDialogFragment;
import app.dialogs.SpinDialog;
import app.dialogs.StarsDialog;
import app.graphics.Tool;
import app.shop.MarketDialog;
import app.util.LevelLoader;
import game.model.goal.GoalType;

/**
 * Every screen and dialog inflates and finds every view its code names, and the
 * images the game and the map load all arrive.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

    @Test
    public void mainMenuAndItsDialogs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work so views created after setup exist before they are looked
        // up.
        ShadowLooper.idleMainLooper();
        assertViews(MainActivity.class, main::findViewById);
        LevelPreStartDialog preStart = new LevelPreStartDialog();
        // The pre-start dialog is given a goal type and a level before it is shown.
        preStart.setLevel(GoalType.COLLECT, 20);
        LoadingDialog loading = new LoadingDialog();
        loading.setLoadTargets(); // the screens show it loading; here it loads nothing
        for (DialogFragment dialog : new DialogFragment[]{loading, new FreeSpinDialog(), new HelpDialog(), new LivesDialog(), new RateDialog(),
                new SettingsDialogFragment(), new SpinDialog(), new StarsDialog(), new MarketDialog(), preStart}) {
            show(main, dialog);
        }
    }

    @Test
    public void gameAndItsDialogs() throws Exception {
        ClassicGameActivity game = startGame(5);
        assertViews(ClassicGameActivity.class, game::findViewById);
        ClassicGameView view = game.findViewById(R.id.gameView);
        // The view's bitmap holder is reached by reflection, then each of its public fields is
        // checked for null.
        assertAllSet(field(view, "mBitmaps"), "GameBitmaps");
        BuySuperPowersDialog buy = new BuySuperPowersDialog();
        buy.setSelectedPower(Tool.HAMMER);
        LevelCompletedDialog completed = new LevelCompletedDialog();
        completed.setLevelNumber(5);
        completed.setStarCount(2);
        completed.setCoins(15);
        OnLevelStartDialog start = new OnLevelStartDialog();
        // The level start dialog is given the running game's goal.
        start.setLevel(view.getLevel());
        for (DialogFragment dialog : new DialogFragment[]{start, buy, completed, new LifeLoosedDialog(), new NoMoreMovesDialog(), new OutOfMovesDialog()}) {
            show(game, dialog);
        }
    }

    @Test
    public void mapShowsItsLevels() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView mapView = map.findViewById(R.id.mapView);
        // The map's bitmaps also arrive late, so views and bitmaps are checked only after they are
        // set.
        await(() -> field(mapView, "bitmaps") != null);
        assertViews(MapActivity.class, map::findViewById);
        assertAllSet(field(mapView, "bitmaps"), "MapBitmaps");
        // The map shows one level per entry of levels_info.txt.
        assertEquals(LevelLoader.readLevelTypes(map.getAssets(), "config/levels_info.txt").length, mapView.getLevelsCount());
        // Drawing one frame into an offscreen bitmap of the view's size shows that the loaded
        // bitmaps draw without throwing.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Starts the game at the given level and waits until LoadingDialog has handed it the bitmaps. */
    static ClassicGameActivity startGame(int level) {
        // The level is passed as an int extra under this key.
        Intent intent = new Intent().putExtra("com.dralavia.crazymonsters.utils.Constants.LEVEL_PREFS", level);
        ClassicGameActivity game = Robolectric.buildActivity(ClassicGameActivity.class, intent).setup().get();
        View view = game.findViewById(R.id.gameView);
        // Returns only once the view holds its bitmaps, so callers can draw and play at once.
        await(() -> field(view, "mBitmaps") != null);
        return game;
    }

    /** Runs the main looper until the condition holds, letting background threads work meanwhile. */
    static void await(BooleanSupplier condition) {
        // Up to 500 rounds of 20 ms, about ten seconds; each round runs main-looper tasks so
        // results posted by background threads are delivered, and the sleep gives those threads
        // time to work.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        // Checking once more after the loop turns a timeout into a "timed out" failure instead of
        // a silent return.
        assertTrue("timed out", condition.getAsBoolean());
        // A last idle runs whatever was posted alongside the condition becoming true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a field declared by the owner's own class, whatever its access; inherited fields are
     * not found, and any reflection failure becomes an AssertionError, so callers need no throws
     * clause.
     */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    private static void show(Activity host, DialogFragment dialog) throws Exception {
        // The tag is the class's simple name, which the failure messages also use.
        dialog.show(host.getFragmentManager(), dialog.getClass().getSimpleName());
        // Runs the show transaction at once, so getDialog returns the created dialog on the next
        // line.
        host.getFragmentManager().executePendingTransactions();
        assertTrue(dialog.getClass().getSimpleName(), dialog.getDialog().isShowing());
        // Ids are looked up in the dialog's own window, not in the host activity.
        assertViews(dialog.getClass(), dialog.getDialog()::findViewById);
        ShadowLooper.idleMainLooper();
    }

    /** Every R.id that the class's source names, other than as a case label, is a view of the screen. */
    private static void assertViews(Class<?> type, IntFunction<View> find) throws Exception {
        String source = new String(Files.readAllBytes(Paths.get("src/main/java", type.getName().replace('.', '/') + ".java")));
        // The lookbehind skips ids written right after "case ", so a line like case R.id.x: is not
        // checked; each other name is turned into its int through R.id by reflection, and a name
        // with no constant throws.
        Matcher m = Pattern.compile("(?<!case )R\\.id\\.(\\w+)").matcher(source);
        while (m.find()) {
            assertNotNull(type.getSimpleName() + " finds no " + m.group(1), find.apply(R.id.class.getField(m.group(1)).getInt(null)));
        }
    }

    /** No field of the bitmap holder, nor any element of its arrays, is null. */
    private static void assertAllSet(Object holder, String name) throws Exception {
        // getFields lists public fields only, inherited ones included.
        for (Field f : holder.getClass().getFields()) {
            assertNoNull(f.get(holder), name + "." + f.getName());
        }
    }

    private static void assertNoNull(Object value, String name) {
        assertNotNull(name, value);
        // Arrays are checked element by element, recursing so nested arrays count too; a null at
        // index 0 of the third inner array fails with a name ending in [2][0].
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                assertNoNull(Array.get(value, i), name + "[" + i + "]");
            }
        }
    }
}
