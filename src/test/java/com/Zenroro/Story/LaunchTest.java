/*
 * Launches UnityPlayerActivity with or without notification-tap extras and checks that the tap and
 * the custom action reach Unity only after seven seconds of main-looper time, and never when the
 * intent carries no extras.
 */
package com.Zenroro.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static void launch(Intent intent) {
        // setup() runs the full lifecycle up to resumed, which is where the delayed forwarding is
        // posted.
        Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    @Test
    public void forwardsTappedNotificationAndCustomActionAfterSevenSeconds() {
        launch(new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class)
                .putExtra("GameObject", "Menu").putExtra("function", "Open").putExtra("param", "3")
                .putExtra("CustomAction", "ima").putExtra("CustomActionID", "42"));
        // Six seconds is not enough; the extra second below crosses the seven-second delay, and
        // both messages then arrive in this order.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(UnityLog.messages().isEmpty());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(
                UnityLog.message("NotificationManager", "ActionReturnedSuccesfully", "Menu#Open#3"),
                UnityLog.message("NotificationManager", "CustomActionCallBack", "42")), UnityLog.messages());
    }

    @Test
    public void forwardsNothingWithoutExtras() {
        launch(new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class));
        // Even after the full delay, an intent without extras forwards nothing.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(UnityLog.messages().isEmpty());
    }
}
