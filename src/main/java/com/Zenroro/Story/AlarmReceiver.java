/*
 * Turns alarm broadcasts into a single status-bar notification that opens UnityPlayerActivity when
 * tapped. onReceive checks the action against the package name and picks the message text from the
 * intentName extra. On Android O and later it makes sure a high-importance channel exists, then
 * builds and posts the notification. The chosen text is kept in a field between the lookup and the
 * build.
 */
package com.Zenroro.Story;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver
{

    /**
     * Holds the text from the last matched intentName; if neither branch matches, the value left
     * by an earlier broadcast on this instance, or null, is shown.
     */
    private CharSequence notificationMessage;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Only broadcasts whose action equals the package name, ignoring case, are handled;
        // AlarmService sets exactly that action on both alarms.
        if (intent.getAction().equalsIgnoreCase(context.getPackageName())) 
        {
            Intent notificationIntent = new Intent(context,UnityPlayerActivity.class);
            
            // Matching uses contains, so any intentName holding the substring selects the branch,
            // and the xh branch is tested first.
            if(intent.getStringExtra("intentName").contains("intent_xh"))
            {
                notificationMessage = context.getString(R.string.notification_message_x_hours_1);
            }
            else if(intent.getStringExtra("intentName").contains("intetnt_energyFull"))
            {
                notificationMessage = context.getString(R.string.notification_message_full_energy);
            }

            // NEW_TASK together with CLEAR_TASK makes a tap start the activity in a fresh task
            // instead of resuming an existing stack.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
            // notifications and refreshes its contents each time.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            long pattern[] = {0, 1000,0};
            
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String NOTIFICATION_CHANNEL_ID = "LoveStory";
    
                // Once a channel exists Android keeps its settings, so the importance and
                // vibration values below take effect only the first time it is created.
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
                
                if (notificationChannel == null) 
                {
                    int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                    notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "LoveStory", importance);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
                    notificationManager.createNotificationChannel(notificationChannel);
                }
    
                builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            }
            else
            {
                // Below Android O there are no channels, so vibration and priority come from the
                // builder calls that follow.
                builder = new NotificationCompat.Builder(context);
            }
    
            Resources res = context.getResources();
    
            builder.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.lovestory_notification)).setSmallIcon(R.mipmap.lovestory_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationMessage).setVibrate(pattern).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage)).setPriority(NotificationCompat.PRIORITY_DEFAULT);
    
            builder.setContentIntent(pendingNotificationIntent);
            Notification myNotification = builder.build();
            // The fixed id 1250 makes each new notification replace the previous one rather than
            // add a second.
            notificationManager.notify(1250, myNotification);

        }
    }

    /**
     * Returns a uniformly chosen int in Min..Max inclusive: Min 1 and Max 3 give nextInt(3) in
     * 0..2, so 1 to 3.
     */
    public int randomMessage(int Min, int Max)
    {
        java.util.Random r = new java.util.Random();
        int randomInt = r.nextInt(Max - Min + 1);
        return Min + randomInt;
    }
    
}
