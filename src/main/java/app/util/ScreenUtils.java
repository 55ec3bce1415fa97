/*
 * Caches the screen size and density once, so layout code can turn percentages into px without a
 * WindowManager; only getScaledTextSize reads fresh metrics on each call.
 */
package app.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Static screen metrics in px, read by init. Until init runs every size is 0. Layout sizes are
 * percentages of the screen width, so on a 1000 px wide screen percentOfWidth(70) is 700 px.
 */
public final class ScreenUtils {
    private static int screenWidth;
    private static int screenHeight;
    /**
     * density starts at 1, so before init isTablet compares 0 with 600 and returns false.
     */
    private static float density = 1f;

    public static void init(WindowManager windowManager) {
        DisplayMetrics metrics = readMetrics(windowManager);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    // the percentage of the screen width in px, truncated; e.g. 2.427 on 1080 px gives 26
    public static int percentOfWidth(double percent) {
        // Multiplies before dividing, in double, then truncates toward zero.
        return (int) (screenWidth * percent / 100);
    }

    public static int percentOfHeight(double percent) {
        return (int) (screenHeight * percent / 100);
    }

    /**
     * True when the shorter screen side is at least 600 dp.
     */
    public static boolean isTablet() {
        // density is px per dp, so at density 2 a 1200 x 1920 px screen gives 1200 >= 1200 and
        // counts as a tablet.
        return Math.min(screenWidth, screenHeight) >= 600 * density;
    }

    /**
     * Returns a text size in dp that grows with the screen width, taking a 360 dp wide screen as
     * the reference: 20 stays 20 there and becomes 40 on a 720 dp wide screen. Reads the metrics
     * from the given window manager, so it works before init.
     */
    public static float getScaledTextSize(WindowManager windowManager, double baseSize) {
        DisplayMetrics metrics = readMetrics(windowManager);
        // widthPixels / density is the width in dp; at 1440 px and density 4 that is 360 dp, so
        // the size comes back unchanged.
        return (float) (baseSize * metrics.widthPixels / (metrics.density * 360));
    }

    private static DisplayMetrics readMetrics(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
