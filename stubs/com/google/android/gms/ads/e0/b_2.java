// Stand-in for AdMob's RewardItem (obfuscated e0.b_2): what the listener is given when a video earns its reward.
package com.google.android.gms.ads.e0;

public class b_2 {
}
