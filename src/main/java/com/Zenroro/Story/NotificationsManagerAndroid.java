/*
 * Schedules and posts Android notifications for a Unity game, and handles the broadcasts those
 * notifications produce. Unity calls SetNotification. A positive delay packs every setting into
 * Intent extras and sets an AlarmManager alarm aimed at this receiver. A delay of zero or less
 * builds and posts the notification at once. When a broadcast arrives, onReceive removes a shown
 * notification, opens the game for an action button, or rebuilds the notification through the
 * Bundle overload of SetNotification, with SetDefaultNotification used when extras or title are
 * missing. Alarms, taps and buttons are told apart by PendingIntent request codes, so a later
 * cancel must use the same ID and this class as target.
 */
package com.Zenroro.Story;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Random;

/**
 * Every alarm and action-button PendingIntent here names this class, so the system creates it
 * through the implicit no-argument constructor whenever one of them fires.
 */
public class NotificationsManagerAndroid extends BroadcastReceiver {

	/**
	 * These three static values are the ones GetClickedAction joins and sends to Unity; being
	 * static, they hold whatever was last assigned, shared across all callers.
	 */
	public static String gameobject;
	public static String function;
	public static String parameter;
	
    /**
     * Sends one '#'-separated string to the Unity GameObject "NotificationManager", method
     * ActionReturnedSuccesfully; a null field becomes the text null, so "Menu", "Open" and null
     * give "Menu#Open#null".
     */
    public static void GetClickedAction ()
    {
    	UnityPlayer.UnitySendMessage("NotificationManager", "ActionReturnedSuccesfully", gameobject+"#"+function+"#"+parameter);
   	 
    }
    
    /**
     * The alarm cancel only hits if the PendingIntent matches the one SetNotification registered:
     * same request code ID and same target class. Extras are not part of that match, so the bare
     * Intent here is enough.
     */
    public static void  CancelNotification (int ID, Context customContext)
	{
    	Log.v("Unity", "Pozvao sam da mi canceluje notif");
    	// The alarm can only be cancelled through a live activity. When called without one, only
    	// the visible notification is removed.
    	if (UnityPlayer.currentActivity != null)
    	{
			AlarmManager manager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
			manager.cancel(PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, i, PendingIntent.FLAG_UPDATE_CURRENT));
    	}
		if (customContext != null)
			NotificationManagerCompat.from(customContext).cancel(ID);
	}
	
	/**
	 * This overload only cancels the pending alarm and leaves a shown notification in place; it
	 * reads UnityPlayer.currentActivity without a check, so it needs a live activity.
	 */
	public static void  CancelNotification (int ID)
	{
		AlarmManager manager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
		manager.cancel(PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, i, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	/**
	 * Time and duration are in seconds. With time above zero, nothing is shown now: every setting
	 * is stored and an alarm is set, and onReceive later rebuilds the notification from the
	 * Bundle. With time zero or below, the notification is built and posted here. The repeating
	 * flag, the background and its colors are only read on the scheduled path.
	 */
	public static void SetNotification (int ID, String channelID, long time, boolean repeating, int Importance, int visibility, String title, String content, boolean expandable, int expandableType, String bigTextContent, String bigPicture, String largeIcon, String smallIcon, boolean hasNotificationBackground, String notificationBackground, String bgTitleColor, String bgContentColor, boolean autocancel, boolean usesLedIndicator, String ledColor, boolean vibrate, boolean hasSound, int sound, boolean customsound, String customSoundResourceName, long duration, String scene, String Function, String Param, String cAction1Btn, String cAction1ID, String cAction2Btn, String cAction2ID, String cAction3Btn, String cAction3ID)
	{
		if (time > 0){
			AlarmManager alarm = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
			// These keys must match what the Bundle overload of SetNotification reads. The sound
			// switch goes under "hassound" and the scene under "GameObject", which is also the key
			// UnityPlayerActivity gets on a tap.
			i.putExtra("ID", ID);
			i.putExtra("channelID", channelID);
			i.putExtra("time", time);
			i.putExtra("importance", Importance);
			i.putExtra("visibility", visibility);
			i.putExtra("title", title);
			i.putExtra("content", content);
			i.putExtra("expandable", expandable);
			i.putExtra("expandableType", expandableType);
			i.putExtra("bigTextContent", bigTextContent);
			i.putExtra("bigPicture", bigPicture);
			i.putExtra("largeIcon", largeIcon);
			i.putExtra("smallIcon", smallIcon);
			i.putExtra("autocancel", autocancel);
			i.putExtra("usesLedIndicator", usesLedIndicator);
			i.putExtra("ledColor", ledColor);
			i.putExtra("vibrate", vibrate);
			i.putExtra("hassound", hasSound);
			i.putExtra("sound", sound);
			i.putExtra("customsound", customsound);
			i.putExtra("customSoundResourceName", customSoundResourceName);
			i.putExtra("GameObject", scene);
			i.putExtra("function", Function);
			i.putExtra("param", Param);
			i.putExtra("cAction1Btn", cAction1Btn);
			i.putExtra("cAction1ID", cAction1ID);
			i.putExtra("cAction2Btn", cAction2Btn);
			i.putExtra("cAction2ID", cAction2ID);
			i.putExtra("cAction3Btn", cAction3Btn);
			i.putExtra("cAction3ID", cAction3ID);
			i.putExtra("hasNotificationBackground", hasNotificationBackground);
			i.putExtra("notificationBackground", notificationBackground);
			i.putExtra("bgTitleColor", bgTitleColor);
			i.putExtra("bgContentColor", bgContentColor);
			i.putExtra("duration", duration);
			// Request code ID with FLAG_UPDATE_CURRENT means a second call with the same ID reuses
			// this PendingIntent with the new extras, and setting the alarm again replaces the
			// earlier alarm for it.
			PendingIntent alarmPi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			if (repeating == false)
			{
				// One exact wall-clock firing: time 60 gives now plus 60000 ms, and RTC_WAKEUP
				// wakes the device if it is asleep.
				alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 1000), alarmPi);
			}
			else {
				// The delay doubles as the repeat interval, so time 3600 first fires about an hour
				// from now and then roughly hourly; being inexact, the system may shift each
				// firing.
				long futureInMillis = System.currentTimeMillis() + (time * 1000);
				alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, futureInMillis, time * 1000, alarmPi);
			}
			
			// A second alarm removes the shown notification once it has been up for duration
			// seconds. For time 60 and duration 30, it fires at now plus 90000 ms.
			if (duration > 0){
				Intent cancelIntent = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
				cancelIntent.putExtra("CancelNotif", true);
				cancelIntent.putExtra("ID", ID);
				// The request code is offset by 1234 so this PendingIntent does not match, and so
				// replace, the show alarm registered under ID; ID 5 gives 1239.
				PendingIntent cancel = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID + 1234, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ((time + duration) * 1000), cancel);	
				
			}
			
		}
		else {
			//FUsiraj notifikaciju odmah
			Resources res = UnityPlayer.currentActivity.getResources();
			// A tap launches UnityPlayerActivity carrying GameObject, function and param.
			// CLEAR_TOP removes activities above an existing instance in its task.
			Intent intent = new Intent(UnityPlayer.currentActivity, UnityPlayerActivity.class);
			intent.putExtra("GameObject", scene);
			intent.putExtra("function", Function);
			intent.putExtra("param", Param);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The request code is the notification ID, so each notification on screen keeps its own
			// GameObject/function/param; a new one with the same ID replaces them.
			PendingIntent pIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        NotificationCompat.Builder builder;
	        
	        // An empty channel ID falls back to the channel "Default"; channelID must not be null,
	        // since isEmpty is called on it.
	        String NotificationChannelID = "";
	        if (channelID.isEmpty() == true)
	        		NotificationChannelID = "Default";
	        else
	        		NotificationChannelID = channelID;
	        // Importance goes through a String and is parsed back inside. Callers pass
	        // NotificationManager importance constants; setPriority below maps MIN..MAX (1..5) onto
	        // the priorities PRIORITY_MIN..PRIORITY_MAX (-2..2) that devices before API 26 use.
	        CreateNotificationChannel(UnityPlayer.currentActivity, NotificationChannelID, NotificationChannelID, Integer.toString(Importance), vibrate, usesLedIndicator, ledColor, visibility, hasSound, sound,customsound, customSoundResourceName);
			
			// The caller's title is shown as given, unlike the scheduled path, which shows the app
			// name. For IMPORTANCE_HIGH (4), the priority is 4 - 3 = 1, which is PRIORITY_HIGH.
			builder = new NotificationCompat.Builder(UnityPlayer.currentActivity, NotificationChannelID).setContentTitle(title).setPriority(Importance - NotificationManager.IMPORTANCE_DEFAULT).setAutoCancel(autocancel).setVisibility(visibility).setContentIntent(pIntent).setContentText(content);
			
			if (expandable)
			{
				// An expandableType of 0 picks big text; any other value treats bigPicture as the
				// name of a raw resource, decoded to a bitmap.
				if (expandableType == 0)
					builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextContent));
				else
				{
					builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(),res.getIdentifier(bigPicture, "raw", UnityPlayer.currentActivity.getPackageName()))));
					
				}
			}
			
			// Icons are looked up by name in the raw resource type of the app package;
			// getIdentifier returns 0 when no resource has that name.
			if (smallIcon.isEmpty() == false)
			     builder.setSmallIcon(res.getIdentifier(smallIcon, "raw", UnityPlayer.currentActivity.getPackageName()));
			
			if (largeIcon.isEmpty() == false)
			 builder.setLargeIcon(BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(),res.getIdentifier(largeIcon, "raw", UnityPlayer.currentActivity.getPackageName())));
			
			// ledColor is six hex digits, and prefixing FF makes it an opaque ARGB color, so
			// "00FF00" becomes #FF00FF00. The light is on for 1000 ms, then off for 1000 ms.
			if (usesLedIndicator == true)
			    builder.setLights(Color.parseColor("#FF" + ledColor), 1000, 1000);
			
			// The pattern {0, 500} means no initial wait, then 500 ms of vibration.
			if (vibrate == true)
				builder.setVibrate(new long[] {0, 500});
			
			// sound is a RingtoneManager type such as TYPE_NOTIFICATION, resolved to that type's
			// default URI. When a custom sound is also requested, the next setSound wins with
			// raw/customSoundResourceName. On API 26 and later the channel's sound plays instead.
			if (hasSound == true)
				builder.setSound(RingtoneManager.getDefaultUri(sound));
			if (hasSound == true && customsound == true)
				builder.setSound(Uri.parse("android.resource://" + UnityPlayer.currentActivity.getPackageName() + "/raw/"+customSoundResourceName));

			
			// A non-empty label adds a button whose broadcast returns to onReceive marked
			// CustomAction "ima", which opens the game with CustomActionID. The ID string is also
			// the request code, so it must parse as an int: "7" works, while "buy" throws
			// NumberFormatException.
			if (cAction1Btn.isEmpty() == false)
			{
				Intent b1 = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
		        b1.putExtra("CustomAction", "ima");
		        b1.putExtra("CustomActionID", cAction1ID);
		        PendingIntent bPendingIntent1 = PendingIntent.getBroadcast(UnityPlayer.currentActivity, Integer.parseInt(cAction1ID), b1, PendingIntent.FLAG_UPDATE_CURRENT);
		        builder.addAction(0, cAction1Btn, bPendingIntent1);
			}
			
			// The second button follows the same scheme. Two buttons given the same ID share one
			// PendingIntent, and FLAG_UPDATE_CURRENT leaves both carrying the later extras.
			if (cAction2Btn.isEmpty() == false)
			{
				Intent b2 = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
		        b2.putExtra("CustomAction", "ima");
		        b2.putExtra("CustomActionID", cAction2ID);
		        PendingIntent bPendingIntent2 = PendingIntent.getBroadcast(UnityPlayer.currentActivity, Integer.parseInt(cAction2ID), b2, PendingIntent.FLAG_UPDATE_CURRENT);
		        builder.addAction(0, cAction2Btn, bPendingIntent2);
			}
			
			if (cAction3Btn.isEmpty() == false)
			{
				Intent b3 = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
		        b3.putExtra("CustomAction", "ima");
		        b3.putExtra("CustomActionID", cAction3ID);
		        PendingIntent bPendingIntent3 = PendingIntent.getBroadcast(UnityPlayer.currentActivity, Integer.parseInt(cAction3ID), b3, PendingIntent.FLAG_UPDATE_CURRENT);
		        builder.addAction(0, cAction3Btn, bPendingIntent3);
			}
			
			// setTimeoutAfter takes milliseconds, so duration 30 dismisses after 30000 ms; it
			// takes effect on API 26 and later.
			if (duration > 0)
			{
				builder.setTimeoutAfter(duration * 1000);
			}
				
			
			// Posting with an ID already on screen replaces that notification.
			NotificationManagerCompat.from(UnityPlayer.currentActivity).notify(ID, builder.build());
				
		}
		
	}
	
	/**
	 * This is called before every build. The importance arrives as a decimal string and is parsed
	 * back, and the visibility argument is passed in but never read. Below API 26 nothing happens,
	 * and the builder's own priority, lights, vibration and sound apply.
	 */
	private static void CreateNotificationChannel (Context context, String id, String description, String importance, boolean vibrate, boolean usesLedIndicator, String ledColor, int Visibility, boolean hasSound, int sound, boolean customSound, String customSoundResourceName) {
		// Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    int importanceNotification = Integer.parseInt(importance);
    // The ID is also the user-visible name, and every caller in this class passes the ID as the
    // description too.
    NotificationChannel channel = new NotificationChannel(id, id, importanceNotification);
    channel.setDescription(description);
   
    if (usesLedIndicator == true)
    {
    channel.enableLights(true);
    // The color rule is the same as the builder's: "#FF" plus six hex digits.
    channel.setLightColor(Color.parseColor("#FF" + ledColor));
    }
   
    if (vibrate == true)
    {
    channel.enableVibration(true);
    channel.setVibrationPattern(new long[] {0, 500});
    }
   
    if (hasSound == true)
    {
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build();
   
    // This is the default sound for the given RingtoneManager type; the next block replaces it
    // when a named raw sound is supplied.
    channel.setSound(RingtoneManager.getDefaultUri(sound), audioAttributes);
    }
   
    // Only this spot checks for an empty custom sound name; the builders use the name as it is.
    if (hasSound == true && customSound == true  && !customSoundResourceName.isEmpty())
    {
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build();
   
    	channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"+customSoundResourceName), audioAttributes);	
    }
   
    channel.setName(id);
    // Register the channel with the system; you can't change the importance
    // or other notification behaviors after this
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Three kinds of broadcast arrive here: the delayed cancel (CancelNotif true), action-button
     * taps (CustomAction "ima"), and the show alarm carrying all settings. Extras are copied into
     * sendIntent first, so whatever it launches sees GameObject, function, param or
     * CustomActionID.
     */
    @Override
    public void onReceive (Context c, Intent i)
    {
    	 Bundle bundleData = i.getExtras();
    	 Intent sendIntent = new Intent(c, UnityPlayerActivity.class);
        
         sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
     // A broadcast without extras gets the fixed default notification, and any exception while
     // building it is logged rather than thrown.
     if (bundleData != null)
     {
    	 sendIntent.putExtras(bundleData);
    	 Log.d("Unity","Alarm receiver primio poruku");
    	
    	 if (bundleData.getBoolean("CancelNotif"))
         {
    		 // Only the shown notification is removed: the show alarm shares this ID, and a
    		 // repeating one must keep firing.
    		 NotificationManagerCompat.from(c).cancel(bundleData.getInt("ID"));
         }
    	 else
    	 {
    		 // The fallback value makes a missing CustomAction key compare as not an action, so
    		 // show alarms fall through to SetNotification.
    		 if (bundleData.getString("CustomAction", "nema").equals("ima"))
    		 {
    			 // This opens the game with the button's extras; nothing on this path cancels the
    			 // notification.
    			 c.startActivity(sendIntent);
    		 }
    		 else {
    			 SetNotification(c, sendIntent, bundleData);
    		 }
    	}
        }
     else
     {
    	 try
    	 {
    		 SetDefaultNotification(c, sendIntent);
    	 }
    	 catch ( Exception e )
    	 {
    		 Log.e("Notification", "Error: " + e.getMessage());
    	 }
     }
    }
	
	/**
	 * Rebuilds a scheduled notification from alarm extras. The title extra acts as a key: a known
	 * value picks a string resource as the body, and any other value uses the content extra. The
	 * title shown is the app name in every case, and this path can also draw the custom background
	 * layout.
	 */
	public static void SetNotification(Context c, Intent sendIntent, Bundle bundleData)
	{
		Resources res = c.getResources();
		// The request code is the notification ID, so tapping a notification opens the activity
		// with its own extras even while others are on screen.
		PendingIntent pIntent = PendingIntent.getActivity(c, bundleData.getInt("ID", 0), sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The defaults only apply to keys that were never put; the Unity path puts every key,
		// though string extras may be null.
		int ID = bundleData.getInt("ID", 0);
		String channelID = bundleData.getString("channelID");
		long time = bundleData.getLong("time", 5);
		int Importance = bundleData.getInt("importance", NotificationManager.IMPORTANCE_DEFAULT);
		int visibility = bundleData.getInt("visibility", NotificationCompat.VISIBILITY_PUBLIC);
		String title = bundleData.getString("title");
		// Without a title the default notification is shown instead
		if (title == null)
		{
			try {
				SetDefaultNotification(c, sendIntent);
			} catch (Exception e) {
				Log.e("Notification", "Error: " + e.getMessage());
			}
			return;
		}
		String content;
		String appName = "";
		// The match is exact and case-sensitive. "Energy", "Reminder", "new_episode" and
		// "new_story" ignore the content extra.
		switch(title) {
  		case("Energy"):
  			content = c.getString(R.string.tickets_full);
  			break;
  		case("Reminder"):
  			 // nextInt can be negative, so j ranges from -2 to 2. 7 % 3 gives 1 (time_choices),
  			 // while -4 % 3 gives -1 and falls to default (choose_fate), so choose_fate comes up
  			 // about three times in five.
  			 int j = new Random().nextInt() % 3;
  			switch(j)
  			{
  			case 0:
  				content = c.getString(R.string.choose_fantasy);
  				break;
  			case 1:
  				content = c.getString(R.string.time_choices);
  				break;
  			default:
  				content = c.getString(R.string.choose_fate);
  				break;
  			}
  			break;
  		case("new_episode"):
  			content = c.getString(R.string.new_episodes);
  			break;
  		case("new_story"):
  			content = c.getString(R.string.new_story);
  			break;
		default:
  			content =  bundleData.getString("content");
  			break;
		}
		appName = c.getString(R.string.app_name);
		boolean expandable = bundleData.getBoolean("expandable", false);
		int expandableType = bundleData.getInt("expandableType");
		String bigTextContent = bundleData.getString("bigTextContent");
		String bigPicture = bundleData.getString("bigPicture");
		String largeIcon = bundleData.getString("largeIcon");
		Log.e("Unity",largeIcon);
		String smallIcon = bundleData.getString("smallIcon");
		Log.e("Unity",smallIcon);
		boolean autocancel = bundleData.getBoolean("autocancel", true);
		boolean usesLedIndicator = bundleData.getBoolean("usesLedIndicator", false);
		String ledColor = bundleData.getString("ledColor");
		boolean vibrate = bundleData.getBoolean("vibrate", true);
		boolean hasSound = bundleData.getBoolean("hassound", false);
		int sound = bundleData.getInt("sound", 1);
		boolean customsound = bundleData.getBoolean("customsound", false);
		String customSoundResourceName = bundleData.getString("customSoundResourceName");
		boolean hasNotificationBackground = bundleData.getBoolean("hasNotificationBackground", false);
		String notificationBackground = bundleData.getString("notificationBackground");
		Log.e("Unity",notificationBackground);
		String bgTitleColor = bundleData.getString("bgTitleColor");
		String bgContentColor = bundleData.getString("bgContentColor");
		String cAction1Btn = bundleData.getString("cAction1Btn");
		String cAction1ID = bundleData.getString("cAction1ID");
		String cAction2Btn = bundleData.getString("cAction2Btn");
		String cAction2ID = bundleData.getString("cAction2ID");
		String cAction3Btn = bundleData.getString("cAction3Btn");
		String cAction3ID = bundleData.getString("cAction3ID");
		long duration = bundleData.getLong("duration");
		
		String NotificationChannelID = "";
        if (channelID.isEmpty() == true)
        		NotificationChannelID = "Default";
        else
        		NotificationChannelID = channelID;
        CreateNotificationChannel(c, NotificationChannelID, NotificationChannelID, Integer.toString(Importance), vibrate, usesLedIndicator, ledColor, visibility, hasSound, sound, customsound, customSoundResourceName);
		// The title is the app name, and the priority is shifted by IMPORTANCE_DEFAULT as on the
		// immediate path.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c, NotificationChannelID).setContentTitle(appName).setPriority(Importance - NotificationManager.IMPORTANCE_DEFAULT).setAutoCancel(autocancel).setVisibility(visibility).setContentIntent(pIntent).setContentText(content);
		
		if (expandable)
		{
			if (expandableType == 0)
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextContent));
			else
			{
				builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(c.getResources(),res.getIdentifier(bigPicture, "raw", c.getPackageName()))));
			}
		}
		
		if (smallIcon.isEmpty() == false)
		     builder.setSmallIcon(res.getIdentifier(smallIcon, "raw", c.getPackageName()));
		
		if (largeIcon.isEmpty() == false)
		 builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(),res.getIdentifier(largeIcon, "raw", c.getPackageName())));

		if (usesLedIndicator == true)
		    builder.setLights(Color.parseColor("#FF" + ledColor), 1000, 1000);
		
		if (vibrate == true)
			builder.setVibrate(new long[] {0, 500});
		
		if (hasSound == true)
			builder.setSound(RingtoneManager.getDefaultUri(sound));
		if (hasSound == true && customsound == true)
			builder.setSound(Uri.parse("android.resource://" + c.getPackageName() + "/raw/"+customSoundResourceName));
		
		if (cAction1Btn.isEmpty() == false)
		{
			Intent b1 = new Intent(c, NotificationsManagerAndroid.class);
	        b1.putExtra("CustomAction", "ima");
	        b1.putExtra("CustomActionID", cAction1ID);
	        PendingIntent bPendingIntent1 = PendingIntent.getBroadcast(c, Integer.parseInt(cAction1ID), b1, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.addAction(0, cAction1Btn, bPendingIntent1);
		}
		
		if (cAction2Btn.isEmpty() == false)
		{
			Intent b2 = new Intent(c, NotificationsManagerAndroid.class);
	        b2.putExtra("CustomAction", "ima");
	        b2.putExtra("CustomActionID", cAction2ID);
	        PendingIntent bPendingIntent2 = PendingIntent.getBroadcast(c, Integer.parseInt(cAction2ID), b2, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.addAction(0, cAction2Btn, bPendingIntent2);
		}
		
		if (cAction3Btn.isEmpty() == false)
		{
			Intent b3 = new Intent(c, NotificationsManagerAndroid.class);
	        b3.putExtra("CustomAction", "ima");
	        b3.putExtra("CustomActionID", cAction3ID);
	        PendingIntent bPendingIntent3 = PendingIntent.getBroadcast(c, Integer.parseInt(cAction3ID), b3, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.addAction(0, cAction3Btn, bPendingIntent3);
		}
		
		// This fills R.layout.custom_notification with the notificationBackground raw image, the
		// largeIcon raw image as the app icon, and title and body text colored from six-hex-digit
		// strings like "FFFFFF". setCustomContentView sets only the collapsed view.
		if (hasNotificationBackground == true)
		{
			Bitmap notifBackgroundPicture = BitmapFactory.decodeResource(c.getResources(), res.getIdentifier(notificationBackground, "raw", c.getPackageName()));
			RemoteViews remoteViews = new RemoteViews(c.getPackageName(), R.layout.custom_notification);

			// Set the title and content text
			remoteViews.setTextViewText(R.id.notifikacija_naslov, appName);
			remoteViews.setTextViewText(R.id.notifikacija_kontent, content);
			
			int notifImageWidth = notifBackgroundPicture.getWidth();
			int notifImageHeight = notifBackgroundPicture.getHeight();
			
			DisplayMetrics metrics = c.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenDensity = metrics.densityDpi;
			
			remoteViews.setImageViewBitmap(R.id.notifikacija_pozadina, notifBackgroundPicture);
 
			remoteViews.setImageViewBitmap(R.id.notifikacija_ikonica_aplikacije, BitmapFactory.decodeResource(c.getResources(), res.getIdentifier(largeIcon, "raw", c.getPackageName())));
			
			remoteViews.setTextColor(R.id.notifikacija_naslov, Color.parseColor("#FF" + bgTitleColor));
			remoteViews.setTextColor(R.id.notifikacija_kontent, Color.parseColor("#FF" + bgContentColor));
			builder.setCustomContentView(remoteViews);
		}
		
		if (duration > 0)
		{
			builder.setTimeoutAfter(duration * 1000);
		}
			
		// Only the build and post are guarded here: an Exception or Error in them is logged and
		// the notification is dropped. Failures in earlier steps propagate out of onReceive.
		try {
			NotificationManagerCompat.from(c).notify(ID, builder.build());
		} catch(Exception | Error exc) {
			Log.e("Notification", "FAILED to create notification");
		}
			
	}
	
	/**
	 * Posts a fixed notification: ID 111 on channel "lovestory" at maximum importance, with the
	 * choose_fate text, default sound, vibration, and the notification_fantasy background with
	 * white text. Because every value is a constant, the checks for expandable, LED, custom sound,
	 * action buttons and timeout always come out false.
	 */
	public static void SetDefaultNotification(Context c, Intent sendIntent)
	{
		Resources res = c.getResources();
		// Request code 0 means every default notification shares one content PendingIntent,
		// refreshed with the latest sendIntent extras.
		PendingIntent pIntent = PendingIntent.getActivity(c, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		int ID = 111;
		String channelID = "lovestory";
		int Importance = NotificationManager.IMPORTANCE_MAX;
		int visibility = NotificationCompat.VISIBILITY_PUBLIC;
		String content = c.getString(R.string.choose_fate);
		String appName = c.getString(R.string.app_name);
		boolean expandable = false;
        int expandableType = 0;
		String bigTextContent = "nope this is default";
		String bigPicture = "neki picture";
		String largeIcon = "notification_icon144";
		String smallIcon = "notification_icon72";
		boolean autocancel = true;
		boolean usesLedIndicator = false;
		String ledColor = "";
		boolean vibrate = true;
		boolean hasSound = true;
		int sound = RingtoneManager.TYPE_NOTIFICATION;
		boolean customsound = false;
		String customSoundResourceName = "";
		boolean hasNotificationBackground = true;
		String notificationBackground = "notification_fantasy";
		String bgTitleColor = "FFFFFF";
		String bgContentColor = "FFFFFF";
		String cAction1Btn = "";
		String cAction1ID = "";
		String cAction2Btn = "";
		String cAction2ID = "";
		String cAction3Btn = "";
		String cAction3ID = "";
		long duration = 0;
		
		String NotificationChannelID = "";
        if (channelID.isEmpty() == true)
        		NotificationChannelID = "Default";
        else
        		NotificationChannelID = channelID;
        CreateNotificationChannel(c, NotificationChannelID, NotificationChannelID, Integer.toString(Importance), vibrate, usesLedIndicator, ledColor, visibility, hasSound, sound, customsound, customSoundResourceName);
		// Here the importance goes to setPriority as it is, without the IMPORTANCE_DEFAULT shift
		// the other two builders apply.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c, NotificationChannelID).setContentTitle(appName).setPriority(Importance).setAutoCancel(autocancel).setVisibility(visibility).setContentIntent(pIntent).setContentText(content);
		
		if (expandable)
		{
			if (expandableType == 0)
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextContent));
			else
			{
				builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(c.getResources(),res.getIdentifier(bigPicture, "raw", c.getPackageName()))));
			}
		}
		
		if (smallIcon.isEmpty() == false)
		     builder.setSmallIcon(res.getIdentifier(smallIcon, "raw", c.getPackageName()));
		
		if (largeIcon.isEmpty() == false)
		 builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(),res.getIdentifier(largeIcon, "raw", c.getPackageName())));

		if (usesLedIndicator == true)
		    builder.setLights(Color.parseColor("#FF" + ledColor), 1000, 1000);
		
		if (vibrate == true)
			builder.setVibrate(new long[] {0, 500});
		
		if (hasSound == true)
			builder.setSound(RingtoneManager.getDefaultUri(sound));
		if (hasSound == true && customsound == true)
			builder.setSound(Uri.parse("android.resource://" + c.getPackageName() + "/raw/"+customSoundResourceName));
		
		if (cAction1Btn.isEmpty() == false)
		{
			Intent b1 = new Intent(c, NotificationsManagerAndroid.class);
	        b1.putExtra("CustomAction", "ima");
	        b1.putExtra("CustomActionID", cAction1ID);
	        PendingIntent bPendingIntent1 = PendingIntent.getBroadcast(c, Integer.parseInt(cAction1ID), b1, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.addAction(0, cAction1Btn, bPendingIntent1);
		}
		
		if (cAction2Btn.isEmpty() == false)
		{
			Intent b2 = new Intent(c, NotificationsManagerAndroid.class);
	        b2.putExtra("CustomAction", "ima");
	        b2.putExtra("CustomActionID", cAction2ID);
	        PendingIntent bPendingIntent2 = PendingIntent.getBroadcast(c, Integer.parseInt(cAction2ID), b2, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.addAction(0, cAction2Btn, bPendingIntent2);
		}
		
		if (cAction3Btn.isEmpty() == false)
		{
			Intent b3 = new Intent(c, NotificationsManagerAndroid.class);
	        b3.putExtra("CustomAction", "ima");
	        b3.putExtra("CustomActionID", cAction3ID);
	        PendingIntent bPendingIntent3 = PendingIntent.getBroadcast(c, Integer.parseInt(cAction3ID), b3, PendingIntent.FLAG_UPDATE_CURRENT);
	        builder.addAction(0, cAction3Btn, bPendingIntent3);
		}
		
		if (hasNotificationBackground == true)
		{
			Bitmap notifBackgroundPicture = BitmapFactory.decodeResource(c.getResources(), res.getIdentifier(notificationBackground, "raw", c.getPackageName()));
			RemoteViews remoteViews = new RemoteViews(c.getPackageName(), R.layout.custom_notification);

			// Set the title and content text
			remoteViews.setTextViewText(R.id.notifikacija_naslov, appName);
			remoteViews.setTextViewText(R.id.notifikacija_kontent, content);
			
			int notifImageWidth = notifBackgroundPicture.getWidth();
			int notifImageHeight = notifBackgroundPicture.getHeight();
			
			DisplayMetrics metrics = c.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenDensity = metrics.densityDpi;
			
			remoteViews.setImageViewBitmap(R.id.notifikacija_pozadina, notifBackgroundPicture);
 
			remoteViews.setImageViewBitmap(R.id.notifikacija_ikonica_aplikacije, BitmapFactory.decodeResource(c.getResources(), res.getIdentifier(largeIcon, "raw", c.getPackageName())));
			
			// "FFFFFF" becomes #FFFFFFFF, opaque white, for both title and body.
			remoteViews.setTextColor(R.id.notifikacija_naslov, Color.parseColor("#FF" + bgTitleColor));
			remoteViews.setTextColor(R.id.notifikacija_kontent, Color.parseColor("#FF" + bgContentColor));
			builder.setCustomContentView(remoteViews);
		}
		
		if (duration > 0)
		{
			builder.setTimeoutAfter(duration * 1000);
		}
			
		// The ID is always 111, so a new default notification replaces the earlier one rather than
		// stacking.
		NotificationManagerCompat.from(c).notify(ID, builder.build());
	}
}
