// Stand-in for the Unity engine's player view (the engine itself is not part of this project).
// It hosts nothing: it keeps the activity that created it, logs each UnitySendMessage under the
// tag "Unity" so that a run or a test sees what reached Unity, and ignores the lifecycle calls.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }

    public void quit() {}

    public void pause() {}

    public void resume() {}

    public void start() {}

    public void stop() {}

    public void lowMemory() {}

    public void configurationChanged(Configuration newConfig) {}

    public void windowFocusChanged(boolean hasFocus) {}

    /**
     * This is always false, because no engine receives the event.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
