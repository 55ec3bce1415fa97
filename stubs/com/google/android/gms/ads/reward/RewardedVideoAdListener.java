// Stand-in for AdMob's RewardedVideoAdListener: the events of a rewarded video ad.
package com.google.android.gms.ads.reward;

/**
 * a = rewarded, e0 = closed, c = failed to load (AdManager's reading). The stand-in ad also
 * reports D as "loaded"; F, f0, g0 and j0 are the other events, which it never reports.
 */
public interface RewardedVideoAdListener {
    void D();

    void F();

    void a(RewardItem rewardItem);

    void e0();

    void c(int errorCode);

    void f0();

    void g0();

    void j0();
}
