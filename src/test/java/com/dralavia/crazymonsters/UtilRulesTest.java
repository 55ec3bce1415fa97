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

import com.dralavia.crazymonsters.activities.MainActivity;
import com.dralavia.crazymonsters.activities.MapActivity;
import com.dralavia.crazymonsters.view.ClassicGameView;
import com.dralavia.crazymonsters.view.MapView;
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

import app.animation.AnimationPool;
import app.animation.BombAnimation;
import app.animation.MonsterMovementAnimation;
import app.animation.ScoreAnimation;
import app.game.monster.BombCell;
import app.game.monster.Monster;
import app.graphics.Board;
import app.graphics.ColorPalette;
import app.graphics.FPair;
import app.graphics.Point;
import app.graphics.Score;
import app.util.BitmapLoader;
import app.util.LevelLoader;
import app.util.ScreenUtils;
import app.util.Wallet;

/** Issue 4: the rules that the written members carry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilRulesTest {

    @Test
    public void bombCountdownExplodesOnTheFourthMove() {
        ClassicGameView view = ResourcesTest.startGame(5).findViewById(R.id.gameView);
        Board board = view.getLevel().getBoard();
        for (int i = 0; i < 81; i++) {
            board.setCell(i / 9, i % 9, Monster.EMPTY);
        }
        AnimationPool.clearAll();
        // a bomb and one monster that walks to and fro: no match, so only the scan acts
        BombCell bomb = new BombCell(8, 8, 4);
        board.placeMonster(bomb);
        board.placeMonster(new Monster(0, 0, 1));
        for (int move = 1; move <= 4; move++) {
            Point from = new Point(0, (move + 1) % 2), to = new Point(0, move % 2);
            MonsterMovementAnimation walk = new MonsterMovementAnimation(view, board, view.getCellSize(), from, to,
                    new ArrayList<>(Arrays.asList(from, to)), null, null, false);
            walk.start();
            walk.stop();
            assertEquals(4 - move, bomb.getCountdown());
            assertEquals("bomb goes off after move " + move, move == 4, AnimationPool.containsAnyOf(BombAnimation.class));
        }
    }

    @Test
    public void scorePopUpsDrawTheirText() {
        ClassicGameView view = ResourcesTest.startGame(5).findViewById(R.id.gameView);
        Wallet.resetScore2();
        ScoreAnimation animation = new ScoreAnimation(view, view.getLevel().getBoard(), 100, Arrays.asList(
                new Score(new FPair(1, 2), 10, 3, "+%ds", 20), new Score(0, 0, 5, 1)));
        List<String> drawn = new ArrayList<>();
        animation.start();
        animation.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text + " " + x + "," + y + " " + Integer.toHexString(paint.getColor()));
            }
        });
        assertEquals(15, Wallet.getScore2());
        assertEquals(Arrays.asList("+10s 250.0,150.0 " + Integer.toHexString(ColorPalette.colorAt(3)),
                "5 50.0,50.0 " + Integer.toHexString(ColorPalette.colorAt(1))), drawn);
    }

    @Test
    public void mapWalkFinishesInTheSharedPool() throws Exception {
        AnimationPool.clearAll();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView mapView = map.findViewById(R.id.mapView);
        ResourcesTest.await(() -> ResourcesTest.field(mapView, "bitmaps") != null);
        Thread.sleep(400); // the map takes touches 300 ms after its bitmaps arrive
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        int cell = mapView.getCellSize();
        int rows = LevelLoader.readGridHeader(map.getAssets(), "config/map.txt").totalItems;
        // level 1's cell: the bottom row, third column; the monster stands beside it
        Touch.press(mapView, cell / 2 + 2.5f * cell, (rows - 0.5f) * cell - mapView.getScrollY());
        assertFalse(AnimationPool.isQueueEmpty());
        for (int i = 0; i < 200 && !AnimationPool.isQueueEmpty(); i++) {
            mapView.draw(canvas);
        }
        assertTrue(AnimationPool.isQueueEmpty());
        // arriving at the level opens its dialog from a thread; wait for it so nothing outlives the test
        ResourcesTest.await(() -> map.getFragmentManager().findFragmentByTag("LevelPreStartDialog") != null
                || map.getFragmentManager().findFragmentByTag("LivesDialog") != null);
    }

    @Test
    public void screenUtilsWorkedExamples() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        RuntimeEnvironment.setQualifiers("w1000dp-h1600dp-mdpi");
        ScreenUtils.init(wm);
        assertEquals(700, ScreenUtils.percentOfWidth(70));
        assertEquals(400, ScreenUtils.percentOfHeight(25));
        assertTrue(ScreenUtils.isTablet());
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        // the text scaler reads the window manager, not what init stored
        assertEquals(20f, ScreenUtils.getScaledTextSize(wm, 20), 0.01f);
        ScreenUtils.init(wm);
        assertEquals(26, ScreenUtils.percentOfWidth(2.427f));
        assertFalse(ScreenUtils.isTablet());
        RuntimeEnvironment.setQualifiers("w500dp-h800dp-mdpi");
        ScreenUtils.init(wm);
        assertEquals(440, ScreenUtils.percentOfWidth(88));
    }

    @Test
    public void bitmapLoaderKeepsNameOrder() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        BitmapLoader.setLoadingEnabled(true);
        String folder = "graphics/monsters/simple_monsters";
        Bitmap[] frames = BitmapLoader.loadBitmaps(assets, folder, 8, 6);
        String[] names = assets.list(folder);
        Arrays.sort(names);
        assertEquals(names.length, frames.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(6, frames[i].getHeight());
            assertTrue(names[i], frames[i].sameAs(BitmapLoader.loadBitmap(assets, folder + "/" + names[i], 8, 6)));
        }
        assertFalse(frames[0].sameAs(frames[1]));
        assertNull(BitmapLoader.loadBitmaps(assets, "graphics/no_such_folder", 8, 8));
    }

    @Test
    public void savedRemoteValuesAreReadAsDoubles() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", 0).edit()
                .putString("com.dralavia.crazymonsters.DEFAULT_VALUES_PREFERENCES", "{\"monsters_ad_interval\":90000,"
                        + "\"monsters_ad_start_level\":3,\"monsters_rate_start_level\":7,\"monsters_rate_interval_levels\":9}")
                .commit();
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
