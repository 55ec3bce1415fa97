// Stand-in for the Consent SDK: there is no consent server, so the location stays unknown and every update fails.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;
    /**
     * Nothing in this stub sets another status, so it stays UNKNOWN; the SDK's setConsentStatus
     * records a choice.
     */
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** No server has told where the user is, so the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }

    /** Forgets the stored choice. */
    public void reset() {
        status = ConsentStatus.UNKNOWN;
    }

    /** The consent server cannot be reached: the listener hears of the failure on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToUpdateConsentInfo("No consent server to ask"));
    }
}
