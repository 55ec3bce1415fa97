/*
 * Checks worked examples of small rules: score pop-ups and the score they add, rewarded videos
 * that follow one another, screen percentages and the tablet test, bitmap folder loading order,
 * and remote values saved as JSON. Several tests change static state (the Wallet score, the
 * AdManager count, ScreenUtils sizes and Constants) and reset or restore it themselves, because
 * static values outlive a single test.
 */
package com.dralavia.crazymonsters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.WindowManager;

import com.dralavia.crazymonsters.activities.ClassicGameActivity;
import com.dralavia.crazymonsters.activities.MainActivity;
import com.dralavia.crazymonsters.view.ClassicGameView;
import com.game.app.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.animation.ScoreAnimation;
import app.callback.RewardProvider;
import app.graphics.ColorPalette;
import app.graphics.FloatPoint;
import app.graphics.Score;
import app.util.AdManager;
import app.util.BitmapLoader;
import app.util.ScreenUtils;
import app.util.Wallet;

/** The rules that the written members carry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilRulesTest {

    @Test
    public void scorePopUpsDrawTheirText() {
        ClassicGameView view = ResourcesTest.startGame(5).findViewById(R.id.gameView);
        // The score starts at 0, so the total below is just the two pop-ups added together.
        Wallet.resetScore();
        // Two pop-ups worth 10 and 5 over cells 100 wide; the expected coordinates are cell
        // centres, with (1, 2) drawn at x 250, y 150 and (0, 0) at 50, 50.
        ScoreAnimation animation = new ScoreAnimation(view, view.getLevel().getBoard(), 100, Arrays.asList(
                new Score(new FloatPoint(1, 2), 10, 3, "+%ds", 20), new Score(0, 0, 5, 1)));
        List<String> drawn = new ArrayList<>();
        animation.start();
        // A Canvas subclass records each drawText call as text, position and colour in hex instead
        // of drawing, so the output can be compared as strings.
        animation.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text + " " + x + "," + y + " " + Integer.toHexString(paint.getColor()));
            }
        });
        // 10 + 5 = 15: running the animation adds the pop-ups' values to the score.
        assertEquals(15, Wallet.getScore());
        // The first pop-up is drawn through its format "+%ds" as "+10s" in palette colour 3; the
        // second shows its bare value in colour 1.
        assertEquals(Arrays.asList("+10s 250.0,150.0 " + Integer.toHexString(ColorPalette.colorAt(3)),
                "5 50.0,50.0 " + Integer.toHexString(ColorPalette.colorAt(1))), drawn);
    }

    /** After a rewarded video closes the next one is loaded, so a second offer plays and rewards too. */
    @Test
    public void eachClosedRewardedVideoIsFollowedByTheNext() {
        ClassicGameActivity game = ResourcesTest.startGame(5);
        // The count starts at 0, so after the n-th showing it must read n.
        AdManager.resetWatchCount();
        for (int watched = 1; watched <= 2; watched++) {
            AdManager.showRewardedAd(game, RewardProvider.RewardType.STEPS_FOR_WATCH_VIDEO);
            ShadowLooper.idleMainLooper();
            // The second pass plays only if the video was reloaded after the first one closed.
            assertEquals(watched, AdManager.getWatchCount());
        }
    }

    @Test
    public void screenUtilsWorkedExamples() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // At mdpi 1 dp is 1 px, so the screen is 1000 by 1600 px: 70% of the width is 700 and 25%
        // of the height is 400.
        RuntimeEnvironment.setQualifiers("w1000dp-h1600dp-mdpi");
        ScreenUtils.init(wm);
        assertEquals(700, ScreenUtils.percentOfWidth(70));
        assertEquals(400, ScreenUtils.percentOfHeight(25));
        assertTrue(ScreenUtils.isTablet());
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        // the text scaler reads the window manager, not what init stored
        assertEquals(20f, ScreenUtils.getScaledTextSize(wm, 20), 0.01f);
        ScreenUtils.init(wm);
        // At xxhdpi 360 dp is 1080 px; 2.427% of 1080 is 26.2, which comes back as 26.
        assertEquals(26, ScreenUtils.percentOfWidth(2.427f));
        assertFalse(ScreenUtils.isTablet());
        RuntimeEnvironment.setQualifiers("w500dp-h800dp-mdpi");
        ScreenUtils.init(wm);
        // 500 dp at mdpi is 500 px, and 88% of it is 440.
        assertEquals(440, ScreenUtils.percentOfWidth(88));
    }

    @Test
    public void bitmapLoaderKeepsNameOrder() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        BitmapLoader.setLoadingEnabled(true);
        String folder = "graphics/monsters/simple_monsters";
        // Every frame is loaded at 8 by 6; the height check confirms the requested size was used.
        Bitmap[] frames = BitmapLoader.loadBitmaps(assets, folder, 8, 6);
        String[] names = assets.list(folder);
        // Sorting the names lines the i-th name up with the i-th frame, the order the loader is
        // expected to return.
        Arrays.sort(names);
        assertEquals(names.length, frames.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(6, frames[i].getHeight());
            assertTrue(names[i], frames[i].sameAs(BitmapLoader.loadBitmap(assets, folder + "/" + names[i], 8, 6)));
        }
        // The first two frames differ, so the array cannot be one image repeated.
        assertFalse(frames[0].sameAs(frames[1]));
        // A missing folder gives null, not an empty array.
        assertNull(BitmapLoader.loadBitmaps(assets, "graphics/no_such_folder", 8, 8));
    }

    @Test
    public void savedRemoteValuesAreReadAsDoubles() {
        // The values are stored as JSON numbers; the test expects them to land in the Constants
        // fields as the same whole numbers, 90000 staying 90000.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", 0).edit()
                .putString("com.dralavia.crazymonsters.DEFAULT_VALUES_PREFERENCES", "{\"monsters_ad_interval\":90000,"
                        + "\"monsters_ad_start_level\":3,\"monsters_rate_start_level\":7,\"monsters_rate_interval_levels\":9}")
                .commit();
        // Starting the main menu reads the stored values into Constants.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new long[]{90000, 3, 7, 9}, new long[]{Constants.BIG_AD_SHOW_FREQUENCY_TIME,
                Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER, Constants.rateLevelNumber, Constants.increaseFrequencyLevelNumber});
        // back to the start values for later tests
        Constants.BIG_AD_SHOW_FREQUENCY_TIME = 180000;
        Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER = 6;
        Constants.rateLevelNumber = Constants.increaseFrequencyLevelNumber = 15;
    }
}
