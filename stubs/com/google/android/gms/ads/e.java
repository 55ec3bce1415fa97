// Stand-in for AdMob's ad request under its obfuscated name (e, with builder a_2), as AdManager passes it to loadAd.
package com.google.android.gms.ads;

public class e {

    private e() {
    }

    public static class a_2 {
        /** build. */
        public e a() {
            return new e();
        }
    }
}
