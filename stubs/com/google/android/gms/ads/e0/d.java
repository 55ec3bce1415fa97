// Stand-in for AdMob's RewardedVideoAdListener (obfuscated e0.d): the events of a rewarded video ad.
package com.google.android.gms.ads.e0;

/**
 * a = rewarded, e0 = closed, c = failed to load (AdManager's reading). The stand-in ad also
 * reports D as "loaded"; F, f0, g0 and j0 are the other events, which it never reports.
 */
public interface d {
    void D();

    void F();

    void a(b_2 rewardItem);

    void e0();

    void c(int errorCode);

    void f0();

    void g0();

    void j0();
}
