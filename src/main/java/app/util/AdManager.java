/*
 * Runs rewarded video ads through Unity Ads and Google's rewarded video, plus small UI helpers for
 * vibration, network checks and bounce or shake animations. initializeAds must run first: it
 * starts Unity Ads, stores the ad unit id, creates the Google ad with its listener and loads it.
 * showRewardedAd records who receives the reward and of what type, then shows a loaded ad.
 * Listener callbacks reach deliverReward, which grants to the recorded receiver once and clears
 * it, and the close callback reloads the next ad.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.callback.RewardProvider;
import app.callback.RewardProvider.RewardType;

import com.dralavia.crazymonsters.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public final class AdManager {

    /**
     * Receiver of the next reward; set by showRewardedAd and initializeAds and cleared after each
     * grant, so one setting yields at most one grant.
     */
    private static RewardProvider currentActivity;
    /**
     * Listeners may overwrite this with NOTHING before delivery, as for a skipped or closed ad.
     */
    private static RewardType rewardType;
    /**
     * Counts granted rewards of any type but NOTHING until resetWatchCount sets it back to zero.
     */
    private static int watchCount;
    private static RewardedVideoAd rewardedAd;
    private static String adUnitId;

    /**
     * The receiver and type are recorded even when no ad is loaded; nothing is shown then, but
     * they stay pending until a later delivery.
     */
    public static <T extends Activity & RewardProvider> void showRewardedAd(T activity, RewardType rewardType) {

        currentActivity = activity;
        AdManager.rewardType = rewardType;

        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    private static void loadRewardedAd() {
        // Does nothing before initializeAds, which reads the ad unit id. A delivered reward clears
        // the stored activity, so the id is kept apart from it.
        if (rewardedAd != null && adUnitId != null) {
            rewardedAd.loadAd(adUnitId, new AdRequest.Builder().build());
        }
    }

    public static void resetWatchCount() {
        watchCount = 0;
    }

    /**
     * With a pending receiver and a non-NOTHING type, watchCount goes for example from 0 to 1,
     * grantReward runs and both fields are cleared; a second call for the same show finds no
     * receiver and grants nothing.
     */
    private static void deliverReward() {
        System.out.println("ADS___ [App] onUnityAdsFinish() sCurrentActivity = " + currentActivity);
        System.out.println("ADS___ [App] onUnityAdsFinish() sCurrentRewardType = " + rewardType);
        if (currentActivity != null) {
            if (rewardType != RewardType.NOTHING) {
                watchCount++;
                System.out.println("ADS___ [App] onUnityAdsFinish() sCountOfWatchVideo = " + watchCount);
            }
            currentActivity.grantReward(rewardType);
            currentActivity = null;
            rewardType = null;
        }
    }

    /**
     * Called by the listeners below; package visibility also lets other app.util classes trigger
     * delivery.
     */
    static void notifyAdFinished() {
        deliverReward();
    }

    public static int getWatchCount() {
        return watchCount;
    }

    static void loadNextAd() {
        loadRewardedAd();
    }

    /**
     * The provider is cast to Activity, so a RewardProvider that is not an Activity throws
     * ClassCastException. Each call replaces the Google ad instance and its listener and makes
     * this provider the pending receiver.
     */
    public static void initializeAds(RewardProvider activity) {
        System.out.println("ADS___ [App] initializeAds()");

        // Unity Ads is started only once per process, however often this runs.
        if (!UnityAds.isInitialized())
            UnityAds.initialize((Activity) activity, ((Activity) activity).getString(R.string.unity_ads_id), new UnityAdsListener());

        currentActivity = activity;
        // Must be set before loadRewardedAd, which loads with this ad unit id.
        adUnitId = ((Activity) activity).getString(R.string.video_ad_unit_id);
        rewardedAd = MobileAds.getRewardedVideoAdInstance((Activity) currentActivity);
        rewardedAd.setRewardedVideoAdListener(new RewardAdListener());
        loadRewardedAd();
    }

    public static boolean isUnityAdsReady() {
        return UnityAds.isReady();
    }

    /**
     * False when the service is missing or no network is active; a network still connecting counts
     * as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void vibrate(Context context, long duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // From API 26 the effect form is used at default amplitude; older releases use the
            // plain duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    public static Animation createBounceAnimation(Context context) {
        return loadBounceAnimation(context, R.anim.bounce);
    }

    public static Animation createBounceBackAnimation(Context context) {
        return loadBounceAnimation(context, R.anim.bounce_back);
    }

    public static Animation createBounceDialogAnimation(Context context) {
        return loadBounceAnimation(context, R.anim.bounce_dialog);
    }

    public static void shake(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_translate));
    }

    // hides the view and shows it again with a bounce after the given delay
    public static void hideThenRevealView(Context context, View view, long delay) {
        view.setVisibility(View.INVISIBLE);
        // The tick interval equals the whole delay, so only onFinish does work, once, after delay
        // milliseconds.
        new CountDownTimer(delay, delay) {
            @Override
            public void onFinish() {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(AdManager.createBounceDialogAnimation(context));
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    // damped oscillation: 1 - e^(-t / 0.3) * cos(20 t)
    private static Animation loadBounceAnimation(Context context, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        // Traced: input 0 gives 1 - 1 * cos 0 = 0; input 1 gives 1 - e^-3.33 * cos 20, about 1 -
        // 0.0357 * 0.408, roughly 0.985, so the motion overshoots and settles near 1.
        animation.setInterpolator(input -> (float) (Math.pow(Math.E, -input / 0.3) * -1.0 * Math.cos(input * 20.0f) + 1.0));
        return animation;
    }

    private static class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            System.out.println("ADS___ [UnityAdsListener] onUnityAdsReady()");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            System.out.println("ADS___ [UnityAdsListener] onUnityAdsStart()");
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            System.out.println("ADS___ [UnityAdsListener] onUnityAdsFinish() finishState = " + finishState);
            // A skip still reaches delivery, which then grants NOTHING to a pending receiver
            // without counting a watch.
            if (finishState == UnityAds.FinishState.SKIPPED)
                rewardType = RewardType.NOTHING;

            AdManager.notifyAdFinished();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            System.out.println("ADS___ [UnityAdsListener] onUnityAdsError()");
        }
    }

    private static class RewardAdListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Grants the recorded type and counts the watch before the close callback runs.
            notifyAdFinished();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // If onRewarded already delivered for this show, the stored activity is null and this
            // delivery grants nothing.
            rewardType = RewardType.NOTHING;
            notifyAdFinished();
            // Loads a fresh ad after each close so the next showRewardedAd finds one ready.
            loadNextAd();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int code) {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }
}
