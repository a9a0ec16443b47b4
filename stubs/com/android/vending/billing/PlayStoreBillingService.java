// Stand-in for the Play Store's billing service, which is not on this machine: bound in place of
// the store's, it answers BILLING_UNAVAILABLE (3) unless a test's own call sets another code.
package com.android.vending.billing;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    public static final int BILLING_UNAVAILABLE = 3;

    private int responseCode = BILLING_UNAVAILABLE;

    /** For tests only: the code that isBillingSupported answers from now on. */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The arguments are ignored here; the store answers per type.
        return responseCode;
    }
}
