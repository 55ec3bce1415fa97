// Stand-in for the Consent SDK: callbacks of a ConsentForm; a() = loaded, b() = opened.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void a() {
    }

    public void b() {
    }

    public void onConsentFormError(String errorDescription) {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
