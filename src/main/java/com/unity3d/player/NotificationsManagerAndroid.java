/*
 * Schedules, posts and cancels Android notifications for a Unity game, and receives the broadcasts
 * that its own alarms and action buttons send back. When SetNotification gets a positive delay, it
 * stores every setting as extras on an alarm intent aimed at this receiver. When that alarm fires,
 * onReceive queues showNotification, which does one of three things: cancels a posted
 * notification, opens the game activity after a button press, or rebuilds the notification from
 * the extras through the Context overload of SetNotification. A zero or negative delay instead
 * builds and posts at once, using the current Unity activity. Each build path registers a channel
 * first through CreateNotificationChannel, and an alarm and its notification share one integer ID,
 * which CancelNotification uses to remove both.
 */
package com.unity3d.player;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.Zenroro.Story.R;
import com.Zenroro.Story.UnityPlayerActivity;

import java.util.Random;

/**
 * The broadcasts that target this class differ only in their extras. PendingIntent matching
 * ignores extras, so the request code alone tells its alarms and button intents apart.
 */
public class NotificationsManagerAndroid extends BroadcastReceiver {
    /**
     * GetClickedAction reads these three fields to build its message. The like-named parameters of
     * the long SetNotification overload shadow them, so that method puts its values into intent
     * extras and leaves these fields unchanged.
     */
    public static String function;
    public static String gameobject;
    public static String parameter;

    /**
     * Builds a PendingIntent equal to the one scheduled for this ID (same receiver class and same
     * request code; the match ignores extras) and cancels its alarm. This overload needs a live
     * Unity activity, and it leaves a notification already on screen in place.
     */
    public static void CancelNotification(int ID) {
        AlarmManager am= (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
        PendingIntent alarmPi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(alarmPi);
    }

    /**
     * Removes both the scheduled alarm and any posted notification with this ID. The alarm part is
     * skipped when no activity is alive.
     */
    public static void CancelNotification(int ID, Context context) {
        Log.v("Unity", "Pozvao sam da mi canceluje notif");
        if (UnityPlayer.currentActivity != null) {
            AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
            PendingIntent alarmPi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.cancel(alarmPi);
        }
        if(context != null)
        {
            // Uses the same ID that SetNotification passes to notify. The default notification,
            // posted as 111, is removed only when 111 is passed.
            NotificationManagerCompat.from(context).cancel(ID);
        }
    }

    //Potrebno je pozvati pre kreiranja same notifikacije
    private static void CreateNotificationChannel(Context context,String ID, String description, String importance, boolean vibrate, boolean svetlo, String boja, int visibility, boolean zvuk, int tip, boolean customzvuk, String customzvucina) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The importance comes as a decimal string; a non-numeric value throws
            // NumberFormatException here. Callers pass Integer.toString of an importance level,
            // for example "5".
            int importanceNotification = Integer.parseInt(importance);
            // The given ID serves as both the channel ID and its visible name. On Android,
            // creating a channel whose ID already exists only updates its name and description.
            // The light, vibration and sound set below therefore take effect only the first time a
            // given ID is registered.
            NotificationChannel notificationChannel = new NotificationChannel(ID, ID, importanceNotification);

            notificationChannel.setDescription(description);

            if (svetlo) {
                notificationChannel.enableLights(true);
                // boja is six hex digits without the hash, and the FF prefix makes the colour
                // opaque, so 00FF00 becomes #FF00FF00, green. A value that Color.parseColor cannot
                // read throws IllegalArgumentException.
                notificationChannel.setLightColor(Color.parseColor("#FF" + boja));
            }
            if (vibrate) {
                notificationChannel.enableVibration(true);
                // The pattern waits 0 ms, then vibrates for 500 ms.
                notificationChannel.setVibrationPattern(new long[]{0, 500});
            }
            //Ovde treba setovati zvucinu za notifikaciju -------------------------------------------
            if (zvuk) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                // "tip" is a RingtoneManager type constant, such as TYPE_NOTIFICATION.
                Uri def = RingtoneManager.getDefaultUri(tip);

                notificationChannel.setSound(def, audioAttributes);
            }
            if (zvuk && customzvuk && !customzvucina.isEmpty()) {

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                Uri soundUri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + context.getPackageName() + "/" + "raw" + "/"+customzvucina);
                notificationChannel.setSound(soundUri, audioAttributes);
            }
            notificationChannel.setName(ID);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Sends the three static fields to the Unity object NotificationManager, method
     * ActionReturnedSuccesfully, joined by #. With gameobject Shop, function Open and parameter 5,
     * the message is Shop#Open#5. A null field appears as the text null.
     */
    public static void GetClickedAction() {
        UnityPlayer.UnitySendMessage("NotificationManager", "ActionReturnedSuccesfully", gameobject + "#" + function + "#" + parameter);
    }

    //Metoda kreira defaultno obavestenje
    public static void SetDefaultNotification(Context context,Intent intent) {
        // Runs when a broadcast has no extras or no title. It posts the fixed app text on the
        // lovestory channel under notification ID 111, so each new default notification replaces
        // the one before.
        Resources resources = context.getResources();
        // Request code 0 is also the one that a notification with ID 0 uses for its tap. Because
        // FLAG_UPDATE_CURRENT is set, the newer intent's extras replace the other's while both are
        // on screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.app_name);
        String mess = context.getString(R.string.choose_fate);
        // The highest channel importance, with the default notification sound.
        CreateNotificationChannel(context, "lovestory", "lovestory", Integer.toString(NotificationManager.IMPORTANCE_MAX), true, false, "", NotificationCompat.VISIBILITY_PUBLIC, true, RingtoneManager.TYPE_NOTIFICATION, false, "");

        // getIdentifier searches the raw resources and returns 0 when a name is absent. The icons
        // and the background image below are decoded from these IDs.
        int ikonica = resources.getIdentifier("notification_icon72", "raw", context.getPackageName());
        int lineikonica = resources.getIdentifier("notification_icon144", "raw", context.getPackageName());
        int slikapozadine = resources.getIdentifier("notification_fantasy", "raw", context.getPackageName());
        //Custom notification graphic
        Bitmap pozadina = BitmapFactory.decodeResource(context.getResources(), slikapozadine);
        // The custom layout shows the app name and the fixed message in opaque white over the
        // background image. It is attached below with setCustomContentView and takes over the
        // collapsed content area.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        remoteViews.setTextViewText(R.id.notifikacija_naslov, title);
        remoteViews.setTextViewText(R.id.notifikacija_kontent, mess);
        remoteViews.setImageViewBitmap(R.id.notifikacija_pozadina, pozadina);
        remoteViews.setImageViewBitmap(R.id.notifikacija_ikonica_aplikacije, BitmapFactory.decodeResource(context.getResources(), lineikonica));
        remoteViews.setTextColor(R.id.notifikacija_naslov, Color.parseColor("#FFFFFFFF"));
        remoteViews.setTextColor(R.id.notifikacija_kontent, Color.parseColor("#FFFFFFFF"));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "lovestory")
                .setContentTitle(title)
                .setPriority(5)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setContentText(mess);

        mBuilder.setSmallIcon(ikonica);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),lineikonica);
        mBuilder.setLargeIcon(icon);
        // Vibration and sound set on the builder apply on devices before API 26. From API 26 on,
        // the settings of the lovestory channel are used instead.
        mBuilder.setVibrate(new long[] {0,500});
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setCustomContentView(remoteViews);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(111, mBuilder.build());
    }

    /**
     * Time and timeoutDuration are both in seconds. When Time is positive, the method only
     * schedules an alarm and returns, and the receiver builds the notification later from the
     * extras. When Time is zero or negative, it builds and posts the notification now, with the
     * current Unity activity as its context.
     */
    public static void SetNotification(int ID, String channelID, long Time, boolean repeating, int Importance, int Visibility, String Title, String Content, boolean expandable, int expandableType, String bigTextContent, String bigPicture, String largeIcon, String smallIcon,boolean hasNotificationBackground,String notificationBackground,String bgTitleColor ,String bgContentColor, boolean autocancel, boolean usesLedIndicator, String ledColor, boolean vibrate, boolean hasSound, int sound, boolean customsound, String customSound, long timeoutDuration, String gameobject, String function, String parameter, String cAction1Btn,String cAction1ID,String cAction2Btn,String cAction2ID,String cAction3Btn,String cAction3ID) {

        if (Time > 0) {
            AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
            // Every setting travels as an extra. Each key must match the one the Context overload
            // reads back, such as hassound or customSoundResourceName.
            alarmIntent.putExtra("ID", ID);
            alarmIntent.putExtra("channelID", channelID);
            //Pass data ------------------------------------------
            alarmIntent.putExtra("time", Time);
            alarmIntent.putExtra("importance", Importance);
            alarmIntent.putExtra("visibility", Visibility);
            alarmIntent.putExtra("title", Title);
            alarmIntent.putExtra("content", Content);
            alarmIntent.putExtra("expandable", expandable);
            alarmIntent.putExtra("expandableType", expandableType);
            alarmIntent.putExtra("bigTextContent", bigTextContent);
            alarmIntent.putExtra("bigPicture", bigPicture);
            alarmIntent.putExtra("largeIcon", largeIcon);
            // The alarm always carries notification_icon72 as the small icon name. Only the
            // immediate path below uses the smallIcon argument.
            alarmIntent.putExtra("smallIcon", "notification_icon72");
            alarmIntent.putExtra("autocancel", autocancel);
            alarmIntent.putExtra("usesLedIndicator", usesLedIndicator);
            alarmIntent.putExtra("ledColor", ledColor);
            alarmIntent.putExtra("vibrate", vibrate);
            alarmIntent.putExtra("hassound", hasSound);
            alarmIntent.putExtra("sound", sound);
            alarmIntent.putExtra("customsound", customsound);
            alarmIntent.putExtra("customSoundResourceName", customSound);
            alarmIntent.putExtra("GameObject", gameobject);
            alarmIntent.putExtra("function", function);
            alarmIntent.putExtra("param", parameter);
            alarmIntent.putExtra("cAction1Btn", cAction1Btn);
            alarmIntent.putExtra("cAction1ID", cAction1ID);
            alarmIntent.putExtra("cAction2Btn", cAction2Btn);
            alarmIntent.putExtra("cAction2ID", cAction2ID);
            alarmIntent.putExtra("cAction3Btn", cAction3Btn);
            alarmIntent.putExtra("cAction3ID", cAction3ID);
            alarmIntent.putExtra("hasNotificationBackground", hasNotificationBackground);
            alarmIntent.putExtra("notificationBackground", notificationBackground);
            alarmIntent.putExtra("bgTitleColor", bgTitleColor);
            alarmIntent.putExtra("bgContentColor", bgContentColor);
            alarmIntent.putExtra("duration", timeoutDuration);
            // Request code ID ties this alarm to CancelNotification(ID). Scheduling again with the
            // same ID yields an equal PendingIntent: FLAG_UPDATE_CURRENT replaces its extras, and
            // AlarmManager replaces the earlier alarm.
            PendingIntent alarmPi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Time is converted to milliseconds, so Time 60 fires at now + 60000 ms. A repeating
            // alarm then fires every 60000 ms, the delay serving as both the first offset and the
            // interval; Android treats setRepeating as inexact from API 19.
            if (!repeating)
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Time * 1000, alarmPi);
            else
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Time * 1000, Time * 1000, alarmPi);

            // A second alarm carries only CancelNotif and ID and fires timeoutDuration seconds
            // after the first showing. Its request code is ID + 1234 so that it does not equal,
            // and so replace, the show alarm. With ID 5, Time 60 and timeout 30, it uses code 1239
            // and fires at now + 90000 ms. It fires only once, even when the show alarm repeats.
            if(timeoutDuration > 0)
            {
                Intent i = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
                i.putExtra("CancelNotif", true);
                i.putExtra("ID", ID);
                PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID + 1234, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (Time+timeoutDuration) * 1000, pi);
            }

            return;
        }

        // The immediate path starts here: the notification is built and posted right away.
        Resources resources = UnityPlayer.currentActivity.getResources();
        //Ako se stisne notifikacija i automatski se aplikacija prikazuje
        // These extras reach the activity when the user taps the notification.
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityPlayerActivity.class);
        intent.putExtra("GameObject", gameobject);
        intent.putExtra("function", function);
        intent.putExtra("param", parameter);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the notification ID, so each notification on screen keeps its own
        // extras; a new one with the same ID replaces them.
        PendingIntent pendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An empty channel ID falls back to the channel named Default.
        if (channelID.isEmpty())
            channelID = "Default";
        CreateNotificationChannel(UnityPlayer.currentActivity, channelID, channelID, Integer.toString(Importance), vibrate, usesLedIndicator, ledColor, Visibility, hasSound, sound, customsound, customSound);


        // The importance constants MIN..MAX (1..5) map onto the priorities PRIORITY_MIN..PRIORITY_MAX
        // (-2..2) that devices before API 26 use.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(UnityPlayer.currentActivity, channelID)
                .setContentTitle(Title)
                .setPriority(Importance - NotificationManager.IMPORTANCE_DEFAULT)
                .setAutoCancel(autocancel)
                .setVisibility(Visibility)
                .setContentIntent(pendingIntent)
                .setContentText(Content);


        //Dekoracija notifikacije
        if (expandable)
        {
            // expandableType 0 shows bigTextContent when the notification is expanded. Any other
            // value shows the raw image named by bigPicture.
            if (expandableType == 0)
            {
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextContent));
            }
            else {
                int resource = resources.getIdentifier(bigPicture, "raw", UnityPlayer.currentActivity.getPackageName());
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture
                        (BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(), resource)));
            }
        }

        // An empty name leaves the icon unset. A name with no matching raw resource yields
        // resource ID 0.
        if (!smallIcon.isEmpty()) {
            int ikonica = resources.getIdentifier(smallIcon, "raw", UnityPlayer.currentActivity.getPackageName());
            mBuilder.setSmallIcon(ikonica);
        }
        if (!largeIcon.isEmpty()) {
            int lineikonica = resources.getIdentifier(largeIcon, "raw", UnityPlayer.currentActivity.getPackageName());
            Bitmap icon = BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(), lineikonica);
            mBuilder.setLargeIcon(icon);
        }

        // ledColor uses the same six-digit form as the channel light. Before API 26, the LED
        // blinks 1000 ms on and 1000 ms off.
        if (usesLedIndicator)
            mBuilder.setLights(Color.parseColor("#FF" + ledColor), 1000, 1000);
        if (vibrate)
            mBuilder.setVibrate(new long[]{0, 500});
        //Ovo treba setovati po potrebi ---------------------------------------------------------------
        if (hasSound)
            mBuilder.setSound(RingtoneManager.getDefaultUri(sound));
        // This is set after the default sound, so the custom raw sound replaces it.
        if (hasSound && customsound) {
            Uri soundUri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + UnityPlayer.currentActivity.getPackageName() + "/" + "raw" + "/" + customSound);
            mBuilder.setSound(soundUri);
        }

        //CustomButtons
        if (!cAction1Btn.isEmpty()) {
            Intent i = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
            i.putExtra("CustomAction", "ima");
            i.putExtra("CustomActionID", cAction1ID);

            PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, Integer.parseInt(cAction1ID), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(0, cAction1Btn, pi);
        }
        // This works like the first button, taking its request code from cAction2ID.
        if (!cAction2Btn.isEmpty()) {
            Intent i = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
            i.putExtra("CustomAction", "ima");
            i.putExtra("CustomActionID", cAction2ID);

            PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, Integer.parseInt(cAction2ID), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(0, cAction2Btn, pi);
        }
        // This works like the first button, taking its request code from cAction3ID.
        if (!cAction3Btn.isEmpty()) {
            Intent i = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
            i.putExtra("CustomAction", "ima");
            i.putExtra("CustomActionID", cAction3ID);

            PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, Integer.parseInt(cAction3ID), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(0, cAction3Btn, pi);
        }

        // Seconds become milliseconds, so 30 gives 30000. After that time the system removes the
        // notification on API 26 and later.
        if(timeoutDuration > 0)
        {
            mBuilder.setTimeoutAfter(timeoutDuration * 1000);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(UnityPlayer.currentActivity);

        // Posting under ID replaces any notification already shown with that ID, and lets
        // CancelNotification(ID, context) remove it.
        notificationManager.notify(ID, mBuilder.build());
    }

    /**
     * Rebuilds a scheduled notification from the alarm's extras. intent is the activity intent
     * that showNotification prepared, and it carries all those extras, so a tap hands GameObject,
     * function and param to the activity. As on the immediate path, its request code is the
     * notification ID.
     */
    public static void SetNotification(Context context, Intent intent, Bundle bundle) {
        Resources resources = context.getResources();

        PendingIntent pendingIntent = PendingIntent.getActivity(context, bundle.getInt("ID", 0), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //Global settings for notification
        final int notifikacija_id = bundle.getInt("ID", 0);
        final String channelID = bundle.getString("channelID");
        final long notificationtime = bundle.getLong("time", 5);
        final int importance = bundle.getInt("importance", NotificationManager.IMPORTANCE_DEFAULT);
        final int visibility = bundle.getInt("visibility", NotificationCompat.VISIBILITY_PUBLIC);
        // The title extra selects the message; it is not displayed. When it is missing, control
        // goes to the default notification instead.
        String description = bundle.getString("title");
        if (description == null) {
            // Without a title fall back to the default notification
            try {
                SetDefaultNotification(context, intent);
            } catch (Exception e) {
                Log.e("Notification", "Error: " + e.getMessage());
            }
            return;
        }
        String content;
        // Known keys pick a localized string. Any other title uses the content extra as given.
        switch (description) {
            case "Reminder":
                Random rnd = new Random();
                // nextInt can be negative, so the remainder ranges from -2 to 2: for example, -7 %
                // 3 is -1 and 4 % 3 is 1. Only 0 and 1 have their own case, so -2, -1 and 2 all
                // reach default and show choose_fate.
                int rand = rnd.nextInt() % 3;
                switch (rand) {
                    case 0:
                        content = context.getString(R.string.choose_fantasy);
                        break;
                    case 1:
                        content = context.getString(R.string.time_choices);
                        break;
                    default:
                        content = context.getString(R.string.choose_fate);
                        break;
                }
                break;
            case "Energy":
                content = context.getString(R.string.tickets_full);
                break;
            case "new_story":
                content = context.getString(R.string.new_story);
                break;
            case "new_episode":
                content = context.getString(R.string.new_episodes);
                break;
            case "DailyRewardReady":
                content = context.getString(R.string.daily_reward_ready);
                break;
            case "DailyRewardReminder":
                content = context.getString(R.string.daily_reward_reminder);
                break;
            default:
                content = bundle.getString("content");
                break;
        }

        // The displayed title is always the app name.
        String title = context.getString(R.string.app_name);

        // The defaults below matter only when an extra is absent, because the scheduling path sets
        // every key this method reads.
        final boolean expandable = bundle.getBoolean("expandable", false);

        final int expandableType = bundle.getInt("expandableType");
        final String bigTextContent = bundle.getString("bigTextContent");
        final String bigPicture = bundle.getString("bigPicture");
        final String largeIcon = bundle.getString("largeIcon");
        Log.e("Unity", largeIcon);
        final String smallIcon = bundle.getString("smallIcon");
        Log.e("Unity", smallIcon);
        final boolean autocancel = bundle.getBoolean("autocancel",true);
        final boolean usesLedIndicator = bundle.getBoolean("usesLedIndicator", false);
        final String ledColor = bundle.getString("ledColor");
        final boolean vibrate = bundle.getBoolean("vibrate",true);
        final boolean hasSound = bundle.getBoolean("hassound",false);
        final int sound = bundle.getInt("sound",RingtoneManager.TYPE_RINGTONE);
        final boolean customsound = bundle.getBoolean("customsound",false);
        final String customSound = bundle.getString("customSoundResourceName");
        final boolean hasNotificationBackground = bundle.getBoolean("hasNotificationBackground",false);
        final String notificationBackground = bundle.getString("notificationBackground");
        Log.e("Unity", notificationBackground);
        final String bgTitleColor = bundle.getString("bgTitleColor");
        final String bgContentColor = bundle.getString("bgContentColor");
        //Custom buttons
        String cAction1Btn = bundle.getString("cAction1Btn"), cAction1ID = bundle.getString("cAction1ID"), cAction2Btn = bundle.getString("cAction2Btn") , cAction2ID = bundle.getString("cAction2ID"), cAction3Btn = bundle.getString("cAction3Btn"), cAction3ID = bundle.getString("cAction3ID");
        final long timeoutDuration = bundle.getLong("duration");
        //---------------------------------------------------
        final String channel = channelID.isEmpty() ? "Default" : channelID;
        CreateNotificationChannel(context, channel,channel, Integer.toString(importance), vibrate, usesLedIndicator, ledColor, visibility, hasSound, sound, customsound, customSound);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channel)
                .setContentTitle(title)
                .setPriority(importance - NotificationManager.IMPORTANCE_DEFAULT)
                .setAutoCancel(autocancel)
                .setVisibility(visibility)
                .setContentIntent(pendingIntent)
                .setContentText(content);
        //Dekoracija notifikacije
        if (expandable)
        {
            if (expandableType == 0)
            {
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextContent));
            }
            else {
                int resource = resources.getIdentifier(bigPicture, "raw", context.getPackageName());
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture
                        (BitmapFactory.decodeResource(context.getResources(), resource)));
            }
        }

        if (!smallIcon.isEmpty()) {
            int ikonica = resources.getIdentifier(smallIcon, "raw", context.getPackageName());
            mBuilder.setSmallIcon(ikonica);
        }
        if (!largeIcon.isEmpty()) {

            int lineikonica = resources.getIdentifier(largeIcon, "raw", context.getPackageName());
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), lineikonica);
            mBuilder.setLargeIcon(icon);
        }

        if (usesLedIndicator)
            mBuilder.setLights(Color.parseColor("#FF" + ledColor), 1000, 1000);
        if (vibrate)
            mBuilder.setVibrate(new long[]{0, 500});
        //Ovo treba setovati po potrebi ---------------------------------------------------------------
        if (hasSound)
            mBuilder.setSound(RingtoneManager.getDefaultUri(sound));
        if (hasSound && customsound) {
            Uri soundUri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + context.getPackageName() + "/" + "raw" + "/" + customSound);
            mBuilder.setSound(soundUri);
        }

        //CustomButtons
        if (!cAction1Btn.isEmpty()) {
            Intent i = new Intent(context, NotificationsManagerAndroid.class);
            i.putExtra("CustomAction", "ima");
            i.putExtra("CustomActionID", cAction1ID);

            PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(cAction1ID), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(0, cAction1Btn, pi);
        }
        if (!cAction2Btn.isEmpty()) {
            Intent i = new Intent(context, NotificationsManagerAndroid.class);
            i.putExtra("CustomAction", "ima");
            i.putExtra("CustomActionID", cAction2ID);

            PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(cAction2ID), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(0, cAction2Btn, pi);
        }
        if (!cAction3Btn.isEmpty()) {
            Intent i = new Intent(context, NotificationsManagerAndroid.class);
            i.putExtra("CustomAction", "ima");
            i.putExtra("CustomActionID", cAction3ID);

            PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(cAction3ID), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(0, cAction3Btn, pi);
        }


        //Custom Notification Graphic
        if(hasNotificationBackground) {
            // With a background, the collapsed view becomes the custom layout: the background
            // image, the large icon, and the title and content tinted with #FF plus their
            // six-digit colours, so FFFFFF gives opaque white.
            Bitmap pozadina = BitmapFactory.decodeResource(context.getResources(), resources.getIdentifier(notificationBackground,"raw", context.getPackageName()));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
            remoteViews.setTextViewText(R.id.notifikacija_naslov, title);
            remoteViews.setTextViewText(R.id.notifikacija_kontent, content);
            remoteViews.setImageViewBitmap(R.id.notifikacija_pozadina, pozadina);
            remoteViews.setImageViewBitmap(R.id.notifikacija_ikonica_aplikacije, BitmapFactory.decodeResource(context.getResources(), resources.getIdentifier(largeIcon,"raw", context.getPackageName())));
            remoteViews.setTextColor(R.id.notifikacija_naslov, Color.parseColor("#FF" + bgTitleColor));
            remoteViews.setTextColor(R.id.notifikacija_kontent, Color.parseColor("#FF" + bgContentColor));

            mBuilder.setCustomContentView(remoteViews);
        }

        if(timeoutDuration > 0)
        {
            mBuilder.setTimeoutAfter(timeoutDuration * 1000);
        }

        // Only building and posting are guarded here, and both Exception and Error are caught; a
        // failure is logged and no notification appears. Exceptions from earlier steps, such as
        // parsing a colour or a button ID, are not caught and reach the caller.
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            notificationManager.notify(notifikacija_id, mBuilder.build());

        } catch (Exception e) {
            Log.e("Notification", "FAILED to create notification");
        } catch (Error er) {
            Log.e("Notification", "FAILED to create notification");
        }
    }

    /**
     * Decides what a broadcast means from its extras, checked in a fixed order: cancel alarm, then
     * button press, then scheduled notification. With no extras at all, it posts the default
     * notification.
     */
    private void showNotification(Context context, Intent intent) {
        //pickup preferences
        Bundle bundle = intent.getExtras();
        Intent sendIntent = new Intent(context, UnityPlayerActivity.class);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Has an intent been passed into this method?
        if (bundle != null) {
            // Copying every received extra onto the activity intent means that both a tap on the
            // rebuilt notification and a button press hand these extras to the game activity.
            sendIntent.putExtras(bundle);
            Log.d("Unity", "Alarm receiver primio poruku");

            // Cancel alarms carry only CancelNotif and ID, so they must return before any
            // notification is built. Only the shown notification is removed: the show alarm shares
            // this ID, and a repeating one must keep firing.
            if (bundle.getBoolean("CancelNotif")) {
                NotificationManagerCompat.from(context).cancel(bundle.getInt("ID"));
                return;
            }

            // The key defaults to nema when absent, so only intents built for buttons open the
            // activity here.
            String customAction = bundle.getString("CustomAction", "nema");
            if (customAction.equals("ima")) {
                context.startActivity(sendIntent);
                return;
            }

            SetNotification(context,sendIntent,bundle);

            return;
        }
        try {

            // Errors from the default notification are logged, not thrown.
            SetDefaultNotification(context,sendIntent);

        } catch (Exception e) {
            Log.e("Notification", "Error: " + e.getMessage());
        }

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Queues showNotification as a message on the looper of the thread that runs onReceive.
        // The work then runs on that same thread after onReceive has returned.
        new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showNotification(context, intent);
            }
        }.sendEmptyMessage(0);
    }
}
