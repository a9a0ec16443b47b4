/*
 * Connects Google's User Messaging Platform consent flow to a Unity game. GetConsent requests
 * updated consent information, shows the consent form when the SDK requires one, and reports the
 * result through ConsentProvided to the Unity object WebelinxConsentManager as YES, NO or ERROR.
 * Before each report, the IAB TCF vendor and purpose consent strings are copied from the default
 * shared preferences into Unity's preferences file, so game-side code can read them. GetConsent
 * sets the consentInformation field, which the callbacks and isPrivacyOptionsRequired then read,
 * so GetConsent must run first.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleConsentManagerAndroid{
    private static ConsentInformation consentInformation;

    /**
     * allowed takes precedence over error: (false, true) sends ERROR and (false, false) sends NO.
     * Preferences are copied before the message is sent, so the strings are already stored when
     * Unity handles it.
     */
    private static void ConsentProvided(boolean allowed, boolean error){

        SetSharedPreferences();
        if(allowed){
            UnityPlayer.UnitySendMessage("WebelinxConsentManager", "ConsentProvided", "YES");
        }
        else if (error){
            UnityPlayer.UnitySendMessage("WebelinxConsentManager", "ConsentProvided", "ERROR");
        }
        else {
            UnityPlayer.UnitySendMessage("WebelinxConsentManager", "ConsentProvided", "NO");
        }
    }
    public static void GetConsent(){
        Activity unityActivity = UnityPlayer.currentActivity;
        // The application context is used to look up consent information, while the activity
        // itself is passed wherever the SDK may need to show UI.
        Context context = unityActivity.getApplicationContext();

        // Debug settings are built but not passed to the request parameters
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(context)
                .setDebugGeography( ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("5DEC7708B250C54C0332E1F31DABE088")
                .build();
        // Only the under-age tag is set; false marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(context);

        // Both callbacks run later, asynchronously. The success callback chains into loading and
        // showing the form, which the SDK skips when no form is required.
        consentInformation.requestConsentInfoUpdate(
                unityActivity,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.

                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        unityActivity,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                Log.w("UMP", String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                                ConsentProvided(false,true);
                            }

                            Log.w("UPM","Consent has been gathered.");
                            // Ads can be requested when consent was obtained or is not required,
                            // and this case is reported as YES.
                            if (consentInformation.canRequestAds()) {
                                Log.w("UPM","Can request Ads.");
                                ConsentProvided(true,false);
                            } else
                            {
                                Log.w("UPM","CANT request Ads.");
                                ConsentProvided(false,false);
                            }

                            // The privacy options status is only logged here;
                            // isPrivacyOptionsRequired reads the same status on demand.
                            ConsentInformation.PrivacyOptionsRequirementStatus status = consentInformation.getPrivacyOptionsRequirementStatus();
                            if (status == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED)
                            {
                                Log.w("UPM","PrivacyOptionsRequirementStatus : NOT_REQUIRED");
                            }
                            else if (status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
                            {
                                Log.w("UPM","PrivacyOptionsRequirementStatus : REQUIRED");
                            }
                            else if (status == ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN)
                            {
                                Log.w("UPM","PrivacyOptionsRequirementStatus : UNKNOWN");
                            }


                        });
                },
                requestAndUpdateError -> {
                    //handle the error.
                    Log.w("UMP", String.format("%s: %s",
                            requestAndUpdateError.getErrorCode(),
                            requestAndUpdateError.getMessage()));
                    ConsentProvided(false,true);

                });

        // This check runs synchronously right after the request is issued, before either callback.
        // It therefore reflects consent stored from an earlier session and reports YES without
        // waiting for the update.
        if (consentInformation.canRequestAds())
        {
            Log.w("UPM","Can requesr Ads with previous consent.");
            ConsentProvided(true,false);
        }
    }

    private static Context GetMyApplicationContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }
    // Copies the IAB TCF consent strings into Unity's PlayerPrefs storage
    private static void SetSharedPreferences(){
        // The file name is built from the package name, for example
        // com.example.game.v2.playerprefs.
        String  playersPref = GetMyApplicationContext().getPackageName()+".v2.playerprefs";
         SharedPreferences.Editor miEditor = GetMyApplicationContext().getSharedPreferences(playersPref, Context.MODE_PRIVATE).edit();

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(GetMyApplicationContext());

        // Missing keys default to empty strings, so both keys are still written to the Unity file.
        String vContent = defaultPrefs.getString("IABTCF_VendorConsents","");
        String pContent = defaultPrefs.getString("IABTCF_PurposeConsents","");

        miEditor.putString("IABTCF_VendorConsents", vContent);
        miEditor.putString("IABTCF_PurposeConsents", pContent);
        // apply writes to disk asynchronously, but the new values are visible in memory straight
        // away.
        miEditor.apply();
    }

    /**
     * This throws a NullPointerException if GetConsent has not run yet, because consentInformation
     * is still null until then.
     */
    public boolean isPrivacyOptionsRequired(){
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
