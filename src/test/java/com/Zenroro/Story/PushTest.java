/*
 * Feeds data messages to the Firebase messaging service and checks where they go. With the
 * activity resumed, the message type reaches Unity at once and notification 999 is posted. With
 * the activity paused, the type is stored in Unity's player prefs under NewDataMessage instead and
 * the notification is still posted. A message from any other sender is dropped with no message or
 * notification. The two accepted sender values differ only in letter case.
 */
package com.Zenroro.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Builds a new service instance for each message and passes it a RemoteMessage made from this
     * data bundle; only sender varies between tests.
     */
    private static void receive(String sender) {
        Bundle data = new Bundle();
        data.putString("sender", sender);
        data.putString("type", "DailyRewardReady");
        data.putString("name", "Castle");
        data.putString("background", "notification_fantasy");
        data.putString("titleColor", "FFFFFF");
        data.putString("contentColor", "EEEEEE");
        Robolectric.buildService(WebelinxFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messageIsForwardedToResumedActivityAndPosted() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        receive("Webelinx");
        assertEquals(Arrays.asList(UnityLog.message("NotificationManager", "Message", "DailyRewardReady")), UnityLog.messages());

        // The tap intent targets the FirebaseEvent object, and its function extra holds the
        // message data as JSON, including the name field.
        Notification posted = notifications.getNotification(999);
        assertEquals("lovestory", posted.getChannelId());
        assertEquals(app.getString(R.string.daily_reward_ready), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.layout.custom_notification, posted.contentView.getLayoutId());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("FirebaseEvent", tap.getStringExtra("GameObject"));
        assertTrue(tap.getStringExtra("function").contains("\"name\":\"Castle\""));
    }

    @Test
    public void messageIsKeptInPlayerPrefsWhileActivityIsPaused() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Paused before the message arrives, so the service stores the type instead of sending it.
        controller.pause();
        receive("webelinx");
        assertTrue(UnityLog.messages().isEmpty());
        assertEquals("DailyRewardReady", app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                .getString("NewDataMessage", null));
        // One notification, so posting does not depend on the activity being in the foreground.
        assertEquals(1, notifications.size());
    }

    @Test
    public void otherSendersAreDropped() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        receive("someone");
        assertTrue(UnityLog.messages().isEmpty());
        assertEquals(0, notifications.size());
    }
}
