// Stand-in for Play Billing: the outcome of a billing call (response code 0 = OK, 1 = user cancelled, 8 = not owned).
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
