/*
 * Checks that AlarmService schedules its alarms on AlarmManager at the expected times and that
 * firing them posts the matching reminder through AlarmReceiver. An energy alarm fires a set delay
 * after the current elapsed realtime. An hours alarm is moved so it fires between noon and eight
 * in the evening. The helper fireAndReadMessage sends an alarm's PendingIntent, lets the broadcast
 * run and reads the text of notification 1250.
 */
package com.Zenroro.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmService service = new AlarmService(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * getNotification returns null if nothing was posted under id 1250, so a missing notification
     * fails here with a NullPointerException.
     */
    private String fireAndReadMessage(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getNotification(1250).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void energyAlarmShowsFullEnergyMessage() throws Exception {
        service.startAlarmEnergy(90_000);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Robolectric's clock does not move unless the looper is advanced, so elapsedRealtime read
        // here matches the value the service used.
        assertEquals(SystemClock.elapsedRealtime() + 90_000, alarm.getTriggerAtMs());
        assertEquals(app.getString(R.string.notification_message_full_energy), fireAndReadMessage(alarm));
    }

    @Test
    public void hoursAlarmIsMovedIntoTheNoonToEightWindowAndShowsReminder() throws Exception {
        // The hour is taken from a time one minute ahead; each delay below is chosen relative to
        // that hour.
        Calendar inAMinute = Calendar.getInstance();
        inAMinute.add(Calendar.MINUTE, 1);
        int hour = inAMinute.get(Calendar.HOUR_OF_DAY);
        long now = SystemClock.elapsedRealtime();

        // Worked example with hour 9: a delay of -9 hours ends before noon, so the alarm is moved
        // to noon, at now + 3 h. A delay of 4 ends at 13:00 and is kept, at now + 4 h. A delay of
        // 11 ends at 20:00 and moves to the next noon, at now + 27 h = (36 - 9) h.
        service.startAlarm(-hour);          // ends before noon: waits for noon
        assertEquals(now + (12 - hour) * HOUR, alarms.getNextScheduledAlarm().getTriggerAtMs());
        service.startAlarm(13 - hour);      // ends inside the window: the delay as given
        assertEquals(now + (13 - hour) * HOUR, alarms.getNextScheduledAlarm().getTriggerAtMs());
        service.startAlarm(20 - hour);      // ends at eight or later: noon the next day
        ScheduledAlarm late = alarms.getNextScheduledAlarm();
        assertEquals(now + (36 - hour) * HOUR, late.getTriggerAtMs());
        assertEquals(app.getString(R.string.notification_message_x_hours_1), fireAndReadMessage(late));
    }

    @Test
    public void otherActionShowsNothing() {
        // The intent carries an intentName extra, but its action is not one the receiver handles,
        // so nothing is posted.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("other").putExtra("intentName", "intent_xh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
