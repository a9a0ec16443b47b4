/*
 * Runs one set of notification checks against both NotificationsManagerAndroid classes, calling
 * their public static methods by name through reflection. Each case first launches the activity,
 * then inspects Robolectric's alarm and notification managers. The checks cover immediate posts,
 * scheduled show and cancel alarms, repeating alarms, cancellation, broadcasts without extras, and
 * the stored clicked action. knownTitle is a title each class replaces with its own text resource,
 * knownTitleText, when it builds the notification from an alarm.
 */
package com.Zenroro.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The same notification calls for both NotificationsManagerAndroid classes, made as Unity makes them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * "{0}" names each run after the class under test.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> classes() {
        // Each row gives the class, a title key it recognises, and the text resource it should
        // show for that key.
        return Arrays.asList(
                new Object[] {NotificationsManagerAndroid.class, "Energy", R.string.tickets_full},
                new Object[] {com.unity3d.player.NotificationsManagerAndroid.class, "DailyRewardReady", R.string.daily_reward_ready});
    }

    private final Class<?> manager;
    private final String knownTitle;
    private final int knownTitleText;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    public NotificationsTest(Class<?> manager, String knownTitle, int knownTitleText) {
        this.manager = manager;
        this.knownTitle = knownTitle;
        this.knownTitleText = knownTitleText;
    }

    @Before
    public void launch() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Invokes, with a null receiver, the first public method whose name and argument count match.
     * Overloads with the same count make the choice depend on getMethods order, and arguments of
     * the wrong type make invoke throw IllegalArgumentException.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method method : manager.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Unity's SetNotification with two action buttons, a custom background, LED colour 00FF00 and the ID as param. */
    private void setNotification(int id, String channel, long time, boolean repeating, String title,
            int expandableType, long duration) throws Exception {
        // Time and duration are in seconds: time 60 with duration 30 schedules the show at +60 s
        // and the removal at +90 s. A negative expandableType turns expansion off and passes type
        // 0. The notification's id is passed as its tap param, and the two buttons carry ids 101
        // and 102.
        call("SetNotification", id, channel, time, repeating, NotificationManager.IMPORTANCE_HIGH, 1, title, "Body",
                expandableType >= 0, Math.max(expandableType, 0), "Long body", "notification_fantasy",
                "notification_icon144", "notification_icon72", true, "notification_fantasy", "FFFFFF", "000000",
                true, true, "00FF00", true, false, 2, false, "", duration, "Menu", "Open", String.valueOf(id),
                "Play", "101", "Later", "102", "", "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsNotificationAtOnce() throws Exception {
        // Time 0 posts at once, and an empty channel name falls back to "Default".
        setNotification(1, "", 0, false, "Title", 0, 0);
        Notification shown = notifications.getNotification(1);
        assertEquals("Default", shown.getChannelId());
        assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Long body", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The small icon comes from the raw resource named in the arguments.
        assertEquals(R.raw.notification_icon72, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        // The "00FF00" LED colour is parsed as RGB with full alpha added, giving 0xFF00FF00.
        assertEquals(0xFF00FF00, app.getSystemService(NotificationManager.class).getNotificationChannel("Default").getLightColor());
        assertEquals("Play", shown.actions[0].title.toString());
        assertEquals("Later", shown.actions[1].title.toString());
        // The tap opens UnityPlayerActivity with the GameObject, function and param passed to
        // SetNotification.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Menu", tap.getStringExtra("GameObject"));
        assertEquals("1", tap.getStringExtra("param"));

        // Expandable type 1 gives a picture-style notification on the named channel.
        setNotification(2, "stories", 0, false, "Title", 1, 0);
        Notification picture = notifications.getNotification(2);
        assertEquals("stories", picture.getChannelId());
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void actionButtonOpensActivityWithItsId() throws Exception {
        setNotification(3, "", 0, false, "Title", -1, 0);
        // actions[1] is the "Later" button, so it opens the activity with CustomAction "ima" and
        // its id 102.
        notifications.getNotification(3).actions[1].actionIntent.send();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ima", opened.getStringExtra("CustomAction"));
        assertEquals("102", opened.getStringExtra("CustomActionID"));
    }

    @Test
    public void scheduledNotificationIsBuiltWhenAlarmFiresAndRemovedByItsCancelAlarm() throws Exception {
        // The before and after times bracket the call, because the show alarm uses wall-clock
        // (RTC) time.
        long before = System.currentTimeMillis();
        setNotification(4, "", 60, false, knownTitle, -1, 30);
        long after = System.currentTimeMillis();
        // Nothing is posted until the show alarm fires.
        assertNull(notifications.getNotification(4));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The show alarm comes out first and the cancel alarm second; getNextScheduledAlarm also
        // removes each from the shadow's list.
        ScheduledAlarm show = alarms.getNextScheduledAlarm();
        ScheduledAlarm cancel = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, show.getType());
        assertTrue(show.getTriggerAtMs() >= before + 60_000 && show.getTriggerAtMs() <= after + 60_000);
        assertEquals(0, show.getIntervalMs());
        assertTrue(cancel.getTriggerAtMs() >= before + 90_000 && cancel.getTriggerAtMs() <= after + 90_000);

        show.operation.send();
        idle();
        Notification built = notifications.getNotification(4);
        // For a known title the built notification uses the app name as title, the class's text
        // resource as body and the custom layout. The 30 s duration becomes a 30,000 ms timeout.
        assertEquals(app.getString(R.string.app_name), built.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(knownTitleText), built.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.layout.custom_notification, built.contentView.getLayoutId());
        assertEquals(30_000, built.getTimeoutAfter());

        cancel.operation.send();
        idle();
        assertNull(notifications.getNotification(4));
    }

    @Test
    public void repeatingNotificationRepeatsAtItsDelay() throws Exception {
        // With duration 0 there is no cancel alarm, just one alarm repeating at the 60 s delay.
        setNotification(5, "", 60, true, "Title", -1, 0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(60_000, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void timedCancelOfRepeatingNotificationRemovesItButKeepsItRepeating() throws Exception {
        setNotification(9, "", 60, true, "Title", -1, 30);
        // The cancel alarm is the one with interval 0, since the show alarm repeats.
        ScheduledAlarm cancel = alarms.getScheduledAlarms().stream().filter(alarm -> alarm.getIntervalMs() == 0).findFirst().get();
        // peekNextScheduledAlarm leaves the alarm scheduled, which lets the last line check that
        // the repeat alarm survives the cancel.
        alarms.peekNextScheduledAlarm().operation.send();
        idle();
        assertNotNull(notifications.getNotification(9));
        cancel.operation.send();
        idle();
        assertNull(notifications.getNotification(9));
        assertEquals(60_000, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void eachNotificationOnScreenOpensWithItsOwnAction() throws Exception {
        setNotification(10, "", 0, false, "Title", -1, 0);
        setNotification(11, "", 0, false, "Title", -1, 0);
        // Posting 11 after 10 does not change 10's tap intent; each notification keeps its own
        // param.
        assertEquals("10", shadowOf(notifications.getNotification(10).contentIntent).getSavedIntent().getStringExtra("param"));

        setNotification(12, "", 60, false, knownTitle, -1, 0);
        setNotification(13, "", 120, false, knownTitle, -1, 0);
        // Both alarms are sent before idling, and 12 still carries "12" after 13 is also built.
        alarms.getNextScheduledAlarm().operation.send();
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        assertEquals("12", shadowOf(notifications.getNotification(12).contentIntent).getSavedIntent().getStringExtra("param"));
    }

    @Test
    public void cancelRemovesAlarmAndWithContextAlsoTheShownNotification() throws Exception {
        setNotification(6, "", 60, false, "Title", -1, 0);
        // Without a context, CancelNotification removes only the scheduled alarm.
        call("CancelNotification", 6);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        setNotification(7, "", 60, false, "Title", -1, 0);
        // Id 7 is both scheduled and shown at once; passing the context also removes the shown
        // notification.
        setNotification(7, "", 0, false, "Title", -1, 0);
        call("CancelNotification", 7, app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void broadcastWithoutExtrasOrTitlePostsDefaultNotification() {
        // A broadcast with no extras posts id 111 with the choose_fate text and the custom layout.
        app.sendBroadcast(new Intent(app, manager));
        idle();
        Notification shown = notifications.getNotification(111);
        assertEquals("lovestory", shown.getChannelId());
        assertEquals(app.getString(R.string.choose_fate), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.layout.custom_notification, shown.contentView.getLayoutId());

        // Cleared first, so the next check sees only what the second broadcast posts.
        app.getSystemService(NotificationManager.class).cancelAll();
        // An ID extra without a title still posts under 111, not under the given ID.
        app.sendBroadcast(new Intent(app, manager).putExtra("ID", 8));
        idle();
        assertNull(notifications.getNotification(8));
        assertNotNull(notifications.getNotification(111));
    }

    @Test
    public void getClickedActionSendsTheStoredAction() throws Exception {
        // These public static fields hold the last tapped action. GetClickedAction sends them
        // joined with "#".
        manager.getField("gameobject").set(null, "Menu");
        manager.getField("function").set(null, "Open");
        manager.getField("parameter").set(null, "3");
        call("GetClickedAction");
        assertEquals(Arrays.asList(UnityLog.message("NotificationManager", "ActionReturnedSuccesfully", "Menu#Open#3")),
                UnityLog.messages());
    }
}
