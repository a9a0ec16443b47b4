// Stand-in for Google's User Messaging Platform (an ad-consent service, not on this machine).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
