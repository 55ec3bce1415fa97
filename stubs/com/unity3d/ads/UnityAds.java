// Stand-in for the Unity Ads SDK: initializing makes it ready; the code never shows a Unity ad.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    public enum FinishState {
        SKIPPED
    }

    public enum UnityAdsError {
    }

    private static boolean initialized;
    private static boolean ready;

    private UnityAds() {
    }

    /**
     * Ignores its arguments; the real SDK becomes ready later, through the listener.
     */
    public static synchronized void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialized = true;
        ready = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isReady() {
        return ready;
    }
}
