// Stand-in for Google's User Messaging Platform (an ad-consent service, not on this machine).
// There is no consent server: an update fails with a FormError and canRequestAds() stays false,
// unless a test's own call to answerUpdatesWith sets the outcome of the next updates. Answers come
// on the main looper, after the request call has returned, as the real service's do.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final ConsentInformation INSTANCE = new ConsentInformation();

    private Boolean answerConsent;
    private PrivacyOptionsRequirementStatus answerStatus;
    private boolean canRequestAds;
    private PrivacyOptionsRequirementStatus status = PrivacyOptionsRequirementStatus.UNKNOWN;

    /** For tests only: later updates succeed with this consent and status; null consent: no server. */
    public static void answerUpdatesWith(Boolean consent, PrivacyOptionsRequirementStatus status) {
        INSTANCE.answerConsent = consent;
        INSTANCE.answerStatus = status;
        INSTANCE.canRequestAds = false;
        INSTANCE.status = PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answerConsent == null) {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "No consent server reachable"));
                return;
            }
            status = answerStatus;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    /** The form, where one is needed, is answered as the test set; dismissing it stores the consent. */
    void loadAndShowFormIfRequired(ConsentForm.OnConsentFormDismissedListener listener) {
        // The form is always dismissed here and never shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only the form sets this here; in UMP, an update that finds consent not required also
            // turns it true.
            canRequestAds = answerConsent;
            listener.onConsentFormDismissed(null);
        });
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return status;
    }
}
