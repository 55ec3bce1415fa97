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

    /** load: reports on the main thread that the form could not be loaded. */
    public void a() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormError("Consent form could not be loaded"));
        }
    }

    /** show: a form that never loaded has nothing to show. */
    public void b() {
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** withPersonalizedAdsOption: the form never shows, so the option changes nothing. */
        public Builder c() {
            return this;
        }

        /** withNonPersonalizedAdsOption: the form never shows, so the option changes nothing. */
        public Builder b() {
            return this;
        }

        /** build. */
        public ConsentForm a() {
            return new ConsentForm(listener);
        }
    }
}
