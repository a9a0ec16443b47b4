// Stand-in for Google's User Messaging Platform (an ad-consent service, not on this machine); the
// consent state lives in ConsentInformation's stand-in.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.INSTANCE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation.INSTANCE.loadAndShowFormIfRequired(listener);
    }
}
