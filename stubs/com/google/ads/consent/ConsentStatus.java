// Stand-in for the Consent SDK: the user's choice about ad personalisation.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
