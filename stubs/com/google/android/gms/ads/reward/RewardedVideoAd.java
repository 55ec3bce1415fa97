// Stand-in for AdMob's RewardedVideoAd: every load gets an ad, and showing it plays out as a watched video.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** The ad is ready at once; the listener hears so on the main thread. */
    public void loadAd(String adUnitId, AdRequest request) {
        // isLoaded turns true at once, before the listener hears; the SDK reports loaded only
        // after an ad arrives.
        loaded = true;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The loaded ad is used up; the video is watched to the end, earns its reward and closes. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRewarded(new RewardItem());
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
