// Stand-in for AdMob's RewardItem: what the listener is given when a video earns its reward.
package com.google.android.gms.ads.reward;

/**
 * The SDK's RewardItem is an interface with getType and getAmount; this stub has neither.
 */
public class RewardItem {
}
