/*
 * Schedules one-shot AlarmManager broadcasts to AlarmReceiver for the two notification kinds. Each
 * sets the package name as action and an intentName extra that selects the message. Delays run on
 * the elapsed-realtime clock and wake the device.
 */
package com.Zenroro.Story;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

class AlarmService {

    private Context context;
    private long delay;

    public AlarmService(Context context) {
        this.context = context;
    }

    public void startAlarmEnergy(double delayInMiliSeconds)
    {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());      
        intent.putExtra("intentName","intetnt_energyFull");
        // Request code 1 keeps this alarm apart from startAlarm's code 0, and calling again
        // replaces the pending energy alarm. The double delay is truncated to int milliseconds.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (int)delayInMiliSeconds, pendingIntent);
    }

    public void startAlarm(long delayIn) //delay je prosledjivan u satima
    {
        Calendar cur_cal = Calendar.getInstance();
        // Adding a minute first makes a time just before the hour count as the next hour.
        cur_cal.add(Calendar.MINUTE,1);

        int currentHour = cur_cal.get(Calendar.HOUR_OF_DAY);

        // The alarm is kept between 12 and 20 o'clock. At hour 9 with delay 2 it waits 3 hours. At
        // hour 15 with delay 3 it waits 3 hours. At hour 19 with delay 2 it waits 17 hours,
        // landing at 12 the next day. Minutes past the hour carry over.
        if(currentHour + delayIn < 12)
        {
            delay = 12 - currentHour;
        }
        else if(currentHour + delayIn < 20)
        {
            delay = delayIn;
        }
        else
        {
            delay = 24 - currentHour + 12;
        }

        Log.d("NOTIFIKACIJE","USLO U START ALARM");
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());
        intent.putExtra("intentName","intent_xh");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                
        // Because delay is a long, the conversion from hours to milliseconds is done in long
        // arithmetic.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay * 60 * 60 * 1000, pendingIntent);
        
    }

}
