// Stand-in for AdMob's MobileAds (obfuscated o): hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.e0.c_2;

public class o {

    private static c_2 rewardedVideoAd;

    /** getRewardedVideoAdInstance: one ad object per process. */
    public static synchronized c_2 a(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new c_2();
        }
        return rewardedVideoAd;
    }
}
