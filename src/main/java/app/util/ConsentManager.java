package app.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Picks personalized or non-personalized ad requests from the stored consent status. Shows the
 * consent form when an update reports UNKNOWN and isRequestLocationInEeaOrUnknown() is true.
 */
public class ConsentManager {
    private static final String[] publisherIds = {"pub-0000000000000000"};
    private Activity activity;
    private ConsentForm consentForm;

    public ConsentManager(Activity activity) {
        this.activity = activity;
        FirebaseAnalytics.getInstance(activity);
    }


    public static AdRequest createAdRequest(Activity activity){
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity.getApplicationContext());
        // isRequestLocationInEeaOrUnknown() is read once here, while getConsentStatus() is read again
        // in each branch below.
        boolean inEu = consentInformation.isRequestLocationInEeaOrUnknown();

        AdRequest request = null;

        // Each matching branch overwrites request. For the three statuses tested, exactly one
        // branch matches, so request stays null only when getConsentStatus() returns some other value.
        if(consentInformation.getConsentStatus()== ConsentStatus.PERSONALIZED){
            System.out.println("Consent Ad PERSON : EU +");
            request = new AdRequest.Builder().build();
        }

        if(consentInformation.getConsentStatus()== ConsentStatus.NON_PERSONALIZED){
            System.out.println("Consent Ad NON-PERSON : -");
            Bundle bundle = new Bundle();
            // "npa" set to "1" asks AdMob for non-personalized ads.
            bundle.putString("npa", "1");
            request =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build();
        }

        // UNKNOWN maps to non-personalized when isRequestLocationInEeaOrUnknown() is true and to personalized when it is false.
        if(inEu && consentInformation.getConsentStatus()== ConsentStatus.UNKNOWN){
            System.out.println("Consent Ad NON-PERSON : EU UNKNOWN");
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            request =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build();
        }

        if(!inEu && consentInformation.getConsentStatus()== ConsentStatus.UNKNOWN){
            System.out.println("Consent Ad PERSON : NON EU UNKNOWN");
            request = new AdRequest.Builder().build();
        }
        return request;
    }


    public static void resetConsent(Activity activity){
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity.getApplicationContext());
        consentInformation.reset();
    }


    public void init(){
        // Update consent info
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity.getApplicationContext());


        // A failed update only prints, so no form is shown in that case.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                System.out.println("Consent info updated " + consentStatus);

                ConsentInformation consentInformation = ConsentInformation.getInstance(activity.getApplicationContext());
                // The form opens only for UNKNOWN with isRequestLocationInEeaOrUnknown() true, so a
                // status already chosen never reopens it.
                if(consentInformation.isRequestLocationInEeaOrUnknown() && consentStatus == ConsentStatus.UNKNOWN){
                    showConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                System.out.println("Consent info updated failed");
            }
        });
    }


    public void showConsentForm(){
        // Consent form
        URL privacyUrl = null;
        try {
            // If construction throws, privacyUrl stays null and is passed to the builder as is.
            privacyUrl = new URL("http://app.example/privacy/full-width.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(activity, privacyUrl);
        builder.withListener(new ConsentFormListener() {

            @Override
            public void onConsentFormLoaded() {
                System.out.println("Consent form loaded");
                // Reads the consentForm field, which is set below before any later call on the
                // form.
                consentForm.show();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                System.out.println("Consent form error "+errorDescription);
            }

            @Override
            public void onConsentFormOpened() {
                System.out.println("Consent form displayed");

            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                System.out.println("Consent form closed");
                System.out.println("Consent form closed status "+ consentStatus);
            }

        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        // Assigned before consentForm.load() because the listener's onConsentFormLoaded() dereferences
        // this field.
        consentForm = builder.build();
        consentForm.load();

    }



}
