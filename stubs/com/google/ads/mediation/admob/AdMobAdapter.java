// Stand-in for the AdMob mediation adapter: only its class literal is used, as the key of network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
