/*
 * Drives UnityPlayerActivity under Robolectric and checks what it sends to Unity through UnityLog,
 * what it logs to Firebase Analytics, and which services, preferences and log entries it touches.
 * Before each test, launch() binds a billing service object to the Play Store billing intent and
 * makes the review service unbindable. It then sets up the activity, drains the main looper, sets
 * billing code 0, runs initFirestore, and clears recorded events and logs, so each test sees only
 * its own output. The helpers sent and json build expected message strings and parse JSON
 * payloads, and idle runs posted tasks such as Firestore callbacks.
 */
package com.Zenroro.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.unity3d.player.GoogleConsentManagerAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The analytics package must be instrumented before the shadow below can replace
 * FirebaseAnalytics.logEvent, since it is not an Android framework class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityBridgesTest.ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class ActivityBridgesTest {
    /** Records the events that the real Firebase Analytics SDK is asked to log. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Static, so it is shared by every activity and test in the JVM; launch() and the
         * session-time loop clear it to keep assertions per step.
         */
        static final List<String> events = new ArrayList<>();

        /**
         * Keeps only the event name and drops the params bundle, so tests can check which events
         * fired and in what order, but not their parameters.
         */
        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(name);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests change its response code to steer what the activity's billing check reports.
     */
    private final PlayStoreBillingService billing = new PlayStoreBillingService();
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        // Robolectric applies the binding only to an intent with this exact action and package, so
        // both must match what the activity binds to.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), billing);
        // Makes binding to the in-app review service fail, which is what makes requestReview
        // report RateUsNativeError below.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        // setup() runs the activity through create, start and resume, so it is in the resumed
        // state.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Runs the posted service-connection callback, so billing is connected before
        // initFirestore checks it; without this, the check reports "Billing service not
        // connected", as the early-activity test shows.
        idle();
        // With code 0, initFirestore's billing check sends no SendCrash message.
        billing.setResponseCode(0);
        activity.initFirestore();
        ShadowFirebaseAnalytics.events.clear();
        // The tests expect UnityLog.messages() to be empty after setup (see
        // isBillingAvailableReportsOnlyNonZeroCodes), so this reset must stay after initFirestore.
        ShadowLog.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the arguments in triples of object, method and text: sent("A","B","c","D","E","f")
     * gives two messages. A count that is not a multiple of three throws
     * ArrayIndexOutOfBoundsException.
     */
    private static List<String> sent(String... objectMethodText) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < objectMethodText.length; i += 3) {
            messages.add(UnityLog.message(objectMethodText[i], objectMethodText[i + 1], objectMethodText[i + 2]));
        }
        return messages;
    }

    /**
     * Asserts the prefix, then cuts off the prefix and the final character (the closing
     * parenthesis) and parses the rest as JSON. Gson turns JSON numbers into Double, which is why
     * expected maps hold 5.0 rather than 5.
     */
    private static Map<?, ?> json(String message, String prefix) {
        assertTrue(message, message.startsWith(prefix));
        return new Gson().fromJson(message.substring(prefix.length(), message.length() - 1), Map.class);
    }

    @Test
    public void newIntentForwardsTapAtOnceAndHandsPushToMessagingService() {
        // Cleared so that getNextStartedService returns only what newIntent starts.
        shadowOf(app).clearStartedServices();
        controller.newIntent(new Intent().putExtra("GameObject", "Shop").putExtra("function", "Open")
                .putExtra("param", "gems").putExtra("CustomAction", "ima").putExtra("CustomActionID", "7"));
        // The tap and the custom action are sent at once on newIntent, with no looper idling; on a
        // fresh launch they wait seven seconds (see LaunchTest).
        assertEquals(sent("NotificationManager", "ActionReturnedSuccesfully", "Shop#Open#gems",
                "NotificationManager", "CustomActionCallBack", "7"), UnityLog.messages());
        assertNull(shadowOf(app).getNextStartedService());

        // An intent carrying google.message_id is treated as a push. It is handed to the messaging
        // service as a RECEIVE intent with its extras kept.
        controller.newIntent(new Intent().putExtra("google.message_id", "m1").putExtra("type", "new_story"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebelinxFirebaseMessagingService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", started.getAction());
        assertEquals("new_story", started.getStringExtra("type"));
        // Still two messages, so the push intent adds no Unity message of its own.
        assertEquals(2, UnityLog.messages().size());
    }

    @Test
    public void initFirestoreReportsFinishedThenChecksBilling() {
        // With the billing code set to BILLING_UNAVAILABLE, the code reaches Unity as the text
        // "3".
        billing.setResponseCode(PlayStoreBillingService.BILLING_UNAVAILABLE);
        activity.initFirestore();
        // The list is compared in order, so the Firestore status must be sent before the billing
        // report.
        assertEquals(sent("Firestore", "InitializationStatus", "FINISHED", "OpenIABEventManager", "SendCrash", "3"),
                UnityLog.messages());
    }

    @Test
    public void isBillingAvailableReportsOnlyNonZeroCodes() {
        activity.isBillingAvailable();
        assertTrue(UnityLog.messages().isEmpty());
        billing.setResponseCode(PlayStoreBillingService.BILLING_UNAVAILABLE);
        activity.isBillingAvailable();
        assertEquals(sent("OpenIABEventManager", "SendCrash", "3"), UnityLog.messages());
    }

    @Test
    public void initFirestoreBeforeBillingConnectsReportsItInsteadOfCrashing() {
        // Declared before building a new activity, so that activity never connects to billing; the
        // activity from launch() is already connected.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        UnityPlayerActivity early = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // initFirestore still reports FINISHED, then sends the not-connected text as a SendCrash
        // instead of throwing.
        early.initFirestore();
        assertEquals(sent("Firestore", "InitializationStatus", "FINISHED",
                "OpenIABEventManager", "SendCrash", "Billing service not connected"), UnityLog.messages());
    }

    @Test
    public void transferMergesIntoDocumentAndGetDataReturnsIt() {
        // The two writes merge into one document, and the nested story maps merge key by key: a
        // from the first write and b from the second both remain.
        activity.transferDataToFirestore("saves/merge", "{\"coins\":5,\"story\":{\"a\":\"1\"}}", "Save");
        // An empty object name sends no ProcessFinished, which is why only one such message
        // appears below.
        activity.transferDataToFirestore("saves/merge", "{\"gems\":2,\"story\":{\"b\":\"2\"}}", "");
        // Lets the asynchronous writes finish before the read is issued.
        idle();
        assertEquals(sent("Save", "ProcessFinished", ""), UnityLog.messages());

        activity.getDataFirestore("saves/merge");
        idle();
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("coins", 5.0);
        expected.put("gems", 2.0);
        Map<String, Object> story = new LinkedHashMap<>();
        story.put("a", "1");
        story.put("b", "2");
        expected.put("story", story);
        // Index 1, because index 0 is the ProcessFinished from the first write. Map.equals
        // compares contents, so Gson's map type and the LinkedHashMap can be compared.
        assertEquals(expected, json(UnityLog.messages().get(1), "UnitySendMessage(Init, StoreData, "));
    }

    @Test
    public void readsOfMissingDocumentsAndUnknownUsers() {
        // A missing document reaches Unity as the text "null" for both getDataFirestore and
        // getAssetInfos.
        activity.getDataFirestore("saves/missing");
        activity.getAssetInfos("no_assets");
        // doesUserExist answers "no" or "yes" depending on whether a document with that id exists
        // under users; the write before the second call makes it "yes".
        activity.doesUserExist("nobody");
        activity.transferDataToFirestore("users/somebody", "{\"name\":\"x\"}", "");
        activity.doesUserExist("somebody");
        idle();
        assertEquals(sent("Init", "StoreData", "null", "AssetInfos", "ReturnedJson", "null",
                "DoesUserExist", "ExistingUser", "no", "DoesUserExist", "ExistingUser", "yes"), UnityLog.messages());
    }

    @Test
    public void getAssetInfosSendsTheAssetBundleDocument() {
        // getAssetInfos takes a collection name and reads a fixed asset-bundle info document in
        // it. The document's JSON is sent back as shown.
        activity.transferDataToFirestore("assets/lovestory_asset_bundle_infos", "{\"version\":\"12\"}", "");
        activity.getAssetInfos("assets");
        idle();
        assertEquals(sent("AssetInfos", "ReturnedJson", "{\"version\":\"12\"}"), UnityLog.messages());
    }

    @Test
    public void getProgressSendsEveryDocumentOfTheCollectionById() {
        activity.transferDataToFirestore("progress/p1/episodes/e1", "{\"scene\":\"3\"}", "");
        activity.transferDataToFirestore("progress/p1/episodes/e2", "{\"scene\":\"8\"}", "");
        // A document in a subcollection under e1 is not a document of the episodes collection, so
        // it is absent from the result.
        activity.transferDataToFirestore("progress/p1/episodes/e1/choices/c1", "{\"pick\":\"left\"}", "");
        activity.getProgress("progress/p1/episodes", "Progress");
        idle();
        // The parsed maps are compared, so the key order of the sent JSON does not matter; the
        // result maps each document id to its fields.
        assertEquals(new Gson().fromJson("{\"e1\":{\"scene\":\"3\"},\"e2\":{\"scene\":\"8\"}}", Map.class),
                json(UnityLog.messages().get(0), "UnitySendMessage(Progress, ReturnedJson, "));
    }

    @Test
    public void wrongFirestorePathsThrow() {
        // Firestore document paths need an even number of segments and collection paths an odd
        // one. "saves" (one segment) is rejected as a document and "progress/p1" (two) as a
        // collection.
        assertThrows(IllegalArgumentException.class, () -> activity.getDataFirestore("saves"));
        assertThrows(IllegalArgumentException.class, () -> activity.getProgress("progress/p1", "Progress"));
    }

    @Test
    public void gdprConsentIsKeptAndAnsweredOnUpdate() {
        // The consent flag is kept. Each update logs PERSONALIZED for true and NON_PERSONALIZED
        // for false under the "- GDPR -" tag.
        activity.SetGDPRConsent(true);
        activity.UpdateConsentStatusGDPR();
        activity.SetGDPRConsent(false);
        activity.UpdateConsentStatusGDPR();
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("- GDPR -")) answers.add(item.msg);
        assertEquals(Arrays.asList(" onConsentInfoUpdated PERSONALIZED", " onConsentInfoUpdated NON_PERSONALIZED"), answers);
        assertTrue(activity.IsRequestLocationInEeaOrUnknown());
    }

    @Test
    public void getConsentAnswersErrorWithoutConsentServerAndCopiesTcfStrings() {
        // With no answers set, the consent update fails and GetConsent reports ERROR.
        com.google.android.ump.ConsentInformation.answerUpdatesWith(null, null);
        // commit() writes synchronously, so the values are in the default preferences before
        // GetConsent copies them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IABTCF_VendorConsents", "0101").putString("IABTCF_PurposeConsents", "11").commit();
        GoogleConsentManagerAndroid.GetConsent();
        idle();
        assertEquals(sent("WebelinxConsentManager", "ConsentProvided", "ERROR"), UnityLog.messages());
        // GetConsent copies both keys into Unity's player-prefs file (package name plus
        // ".v2.playerprefs"), even when the update ends in an error.
        SharedPreferences playerPrefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        assertEquals("0101", playerPrefs.getString("IABTCF_VendorConsents", null));
        assertEquals("11", playerPrefs.getString("IABTCF_PurposeConsents", null));
    }

    @Test
    public void getConsentAnswersYesOrNoAndPrivacyOptionsFollowTheUpdate() {
        // A false answer gives "NO", and NOT_REQUIRED makes isPrivacyOptionsRequired false.
        com.google.android.ump.ConsentInformation.answerUpdatesWith(false, PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        GoogleConsentManagerAndroid.GetConsent();
        idle();
        assertEquals(sent("WebelinxConsentManager", "ConsentProvided", "NO"), UnityLog.messages());
        assertFalse(new GoogleConsentManagerAndroid().isPrivacyOptionsRequired());

        // Cleared so the next assertion sees only the answer to the second call.
        ShadowLog.reset();
        com.google.android.ump.ConsentInformation.answerUpdatesWith(true, PrivacyOptionsRequirementStatus.REQUIRED);
        GoogleConsentManagerAndroid.GetConsent();
        idle();
        assertEquals(sent("WebelinxConsentManager", "ConsentProvided", "YES"), UnityLog.messages());
        assertTrue(new GoogleConsentManagerAndroid().isPrivacyOptionsRequired());

        // Consent from the earlier call is reported at once, and again when the update comes back.
        GoogleConsentManagerAndroid.GetConsent();
        // Two messages right after the call: the stored "YES" is reported synchronously. The
        // update's own answer arrives only after idling, which makes three.
        assertEquals(2, UnityLog.messages().size());
        idle();
        assertEquals(3, UnityLog.messages().size());
    }

    @Test
    public void convertorKeepsOnlyStringValuesUrlEncoded() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", "Ana Maria");
        data.put("level", 4);
        data.put("q", "a&b=c");
        // Compared as sets, so the order in which convertor walks the map is not assumed. The
        // non-String value 4 is dropped, and values are form-encoded: a space becomes "+", "&"
        // becomes %26 and "=" becomes %3D.
        assertEquals(new HashSet<>(Arrays.asList("name=Ana+Maria", "q=a%26b%3Dc")),
                new HashSet<>(Arrays.asList(activity.convertor(data).split("&"))));
        // An empty map gives an empty string, with no separator.
        assertEquals("", activity.convertor(Collections.emptyMap()));
    }

    /**
     * Moves the private sessionResumed timestamp back and pauses, so the pause sees a foreground
     * stretch of the given length. For example, 9 minutes gives now - 540000 ms.
     */
    private void foreground(long minutes) throws Exception {
        Field resumed = UnityPlayerActivity.class.getDeclaredField("sessionResumed");
        resumed.setAccessible(true);
        resumed.setLong(activity, System.currentTimeMillis() - minutes * 60 * 1000);
        controller.pause();
    }

    @Test
    public void pauseLogsSessionTimeEventsOfTheWholeSession() throws Exception {
        List<List<String>> logged = new ArrayList<>();
        // The thresholds follow the running total across pauses: 9, 11, 21, 31, 46 and 61 minutes.
        // So 9 logs nothing, 11 logs the 10-minute event, 21 the 20-minute event, 31 the 30-minute
        // event and 46 the 45-minute event; the last row lists what the sixth pause logs.
        for (long minutes : new long[] {9, 2, 10, 10, 15, 15}) {
            foreground(minutes);
            // Copied, because the shared list is cleared on the next line.
            logged.add(new ArrayList<>(ShadowFirebaseAnalytics.events));
            ShadowFirebaseAnalytics.events.clear();
            controller.resume();
        }
        assertEquals(Arrays.asList(
                Collections.emptyList(),
                Arrays.asList("Session_10_minutes"),
                Arrays.asList("Session_20_minutes"),
                Arrays.asList("Session_30_minutes"),
                Arrays.asList("Session_45_minutes"),
                Arrays.asList("Session_60_minutes", "Session_45_minutes")), logged);
    }

    @Test
    public void sendDataMessageToUnity() {
        activity.SendDataMessageToUnity("new_episode");
        assertEquals(sent("NotificationManager", "Message", "new_episode"), UnityLog.messages());
    }

    @Test
    public void requestReviewWithoutStoreReportsError() throws Exception {
        // The review request finishes off the main thread. The loop polls up to 100 times at 50
        // ms, idling the looper each time, until a message arrives, because binding to the review
        // service was made to fail in launch().
        activity.requestReview();
        for (int i = 0; i < 100 && UnityLog.messages().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(sent("RateUs", "RateUsNativeError", ""), UnityLog.messages());
    }
}
