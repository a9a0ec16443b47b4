/*
 * Receives Firebase Cloud Messaging data messages and turns those from one accepted sender into
 * both a Unity message and a local notification. The message's type goes straight to the activity
 * when UnityPlayerActivity.instance is set, and otherwise is saved in Unity's player-preferences
 * file. A JSON summary of name, background and type travels in the notification intent's
 * GameObject, function and param extras, which UnityPlayerActivity reads on launch and in
 * onNewIntent. Token refreshes are logged and handed to sendRegistrationToServer.
 */
package com.Zenroro.Story;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.NotificationsManagerAndroid;

import org.json.JSONException;
import org.json.JSONObject;

public class WebelinxFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // Only data payloads are handled; a message whose data map is empty is ignored.
        super.onMessageReceived(remoteMessage);
        // Check if message contains data payload.
        if (remoteMessage.getData().size() != 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            String sender = remoteMessage.getData().get("sender");

            // Messages with no sender field, or whose sender differs from the expected value
            // ignoring case, stop here and produce no notification.
            if (sender == null || !sender.equalsIgnoreCase("webelinx")) {
                return;
            }

            // Collects name, background and type; a key whose value is absent is left out, because
            // JSONObject.put with a null value removes that key.
            JSONObject obj = new JSONObject();

            try {
                obj.put("name", remoteMessage.getData().get("name"));
                obj.put("background", remoteMessage.getData().get("background"));
                obj.put("type", remoteMessage.getData().get("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // instance is null once the activity has paused, so a paused game gets the value
                // through preferences instead of a direct call.
                if (UnityPlayerActivity.instance != null) {
                    UnityPlayerActivity.instance.SendDataMessageToUnity(remoteMessage.getData().get("type"));
                } else {
                    // Store the message for Unity to pick up on next start
                    String s = getApplicationContext().getPackageName() + ".v2.playerprefs";
                    // Unity keeps its PlayerPrefs in the SharedPreferences file named after the
                    // package plus ".v2.playerprefs", so the game can read the NewDataMessage key
                    // there; apply writes to disk asynchronously.
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(s, Context.MODE_PRIVATE).edit();
                    editor.putString("NewDataMessage", remoteMessage.getData().get("type"));
                    editor.apply();
                }

            }
            catch (Exception e)
            {
                Log.d("Unity", e.getMessage());
            }

            Bundle extras = new Bundle();

            // The bundle describes the notification for
            // NotificationsManagerAndroid.SetNotification: a fixed ID of 999 and a channel ID, the
            // message type as title, the background image and title and content colours from the
            // payload, and the same GameObject and function values as the intent below.
            extras.putInt("ID", 999);
            extras.putString("channelID", "lovestory");
            extras.putLong("time", 0);

            extras.putInt("importance", NotificationManager.IMPORTANCE_MAX);
            extras.putInt("visibility", NotificationCompat.VISIBILITY_PUBLIC);
            extras.putString("title", remoteMessage.getData().get("type"));
            extras.putString("content", "Love Story");
            extras.putBoolean("expandable", false);
            extras.putInt("expandableType", 0);
            extras.putString("bigTextContent", "");
            extras.putString("bigPicture", "");
            extras.putString("largeIcon", "notification_icon144");
            extras.putString("smallIcon", "notification_icon72");
            extras.putBoolean("autocancel", true);
            extras.putBoolean("usesLedIndicator", true);
            extras.putString("ledColor", "FFFFFF");
            extras.putBoolean("vibrate", true);
            extras.putBoolean("hassound", true);
            extras.putInt("sound", RingtoneManager.TYPE_NOTIFICATION);
            extras.putBoolean("customsound", false);
            extras.putString("customSoundResourceName", "");
            extras.putString("GameObject", "FirebaseEvent");
            extras.putString("function", obj.toString());
            extras.putString("param", "");
            extras.putString("cAction1Btn", "");
            extras.putString("cAction1ID", "");
            extras.putString("cAction2Btn", "");
            extras.putString("cAction2ID", "");
            extras.putString("cAction3Btn", "");
            extras.putString("cAction3ID", "");
            extras.putBoolean("hasNotificationBackground", true);
            extras.putString("notificationBackground", remoteMessage.getData().get("background"));
            extras.putString("bgTitleColor", remoteMessage.getData().get("titleColor"));
            extras.putString("bgContentColor", remoteMessage.getData().get("contentColor"));
            extras.putLong("duration", 0);

            Intent intent = new Intent(getApplicationContext(), UnityPlayerActivity.class);
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
            // removes any activities above an existing UnityPlayerActivity in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // When the activity reads these extras it sends Unity "FirebaseEvent#" plus the JSON
            // plus "#" and the empty param, such as FirebaseEvent#{"name":"A","type":"B"}#.
            intent.putExtra("GameObject", "FirebaseEvent");
            intent.putExtra("function", obj.toString() );
            intent.putExtra("param", "");

            NotificationsManagerAndroid.SetNotification (getApplicationContext(), intent, extras);
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {

    }
 
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {

        Log.e("Unity", "FIREBASE NOTIF");
        Log.e("Unity", messageBody);

        Intent intent = new Intent(this, UnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent launch the activity only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = "Default";
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.lovestory_notification)
                        .setContentTitle("Moj Naslov")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the importance the user has
            // set for it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each notification from this method replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
