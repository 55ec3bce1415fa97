// Stand-in for the Consent SDK's consent form: the form page cannot be fetched here, so loading reports an error.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    /** Reports on the main thread that the form could not be loaded. */
    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormError("Consent form could not be loaded"));
        }
    }

    /** A form that never loaded has nothing to show. */
    public void show() {
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** The form never shows, so the option changes nothing. */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        /** The form never shows, so the option changes nothing. */
        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
