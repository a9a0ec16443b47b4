/*
 * One test with no assertions starts UnityPlayerActivity under Robolectric and prints what it
 * produced. Bind rules are set on the application before the activity exists. After the activity
 * is set up with the tap's extras, the looper is idled and the Firestore and notification calls
 * follow. A second idle runs what those calls posted, and then the Unity log lines and the posted
 * notifications are read back.
 */
package com.Zenroro.Story;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: Android (Robolectric) launches the activity as after a notification tap, the Play
 * Store's part is played by the billing stand-in, and Unity's part is a few of its calls. Run with
 * {@code mvn -q test -Dtest=StartApp}; it prints what reached Unity and the notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "BillingService"), new PlayStoreBillingService());
        // Binding with this action now returns false, as on a device without that service.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");

        Intent tap = new Intent(app, UnityPlayerActivity.class)
                .putExtra("GameObject", "StoryMenu").putExtra("function", "OpenEpisode").putExtra("param", "4");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup().get();
        // Advances the main looper's clock by seven seconds, running tasks already posted and
        // delayed ones that fall due in that time.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

        activity.initFirestore();
        activity.transferDataToFirestore("users/player1", "{\"episode\":4,\"name\":\"Ana\"}", "SaveProgress");
        activity.getDataFirestore("users/player1");
        NotificationsManagerAndroid.SetNotification(7, "", 0, false, NotificationManager.IMPORTANCE_DEFAULT, 1,
                "New episode", "Episode 5 is out", false, 0, "", "", "notification_icon144", "notification_icon72",
                false, "", "", "", true, false, "", false, false, 0, false, "", 0, "StoryMenu", "OpenEpisode", "5",
                "", "", "", "", "", "");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Reached Unity:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage")) System.out.println("  " + item.msg);
        }
        System.out.println("Notifications posted:");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // A notification without a title or text prints the word null in its place.
            System.out.println("  [" + n.getChannelId() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
