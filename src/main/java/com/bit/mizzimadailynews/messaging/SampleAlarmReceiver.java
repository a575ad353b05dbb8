/*
 * Schedules a repeating wake-up broadcast to this receiver, and starts a CheckMessage task on each
 * broadcast.
 */
package com.bit.mizzimadailynews.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.mizzimadailynews.system.Constants;

/**
 * Runs CheckMessage every message_ping_interval minutes (10 when unset).
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Exceptions are only logged, so a failure to start the task cannot crash the
			// broadcast.
			new CheckMessage(context).execute();
		} catch (Exception e) {
			Log.e("SampleAlarmReceiver", "CheckMessage", e);
		}
	}

	public void setAlarm(Context context) {
		int minutes = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(Constants.message_ping_interval, 10);
		// Long arithmetic keeps large minute values from overflowing an int; the default of 10
		// gives 600000 ms.
		long interval = minutes * 60L * 1000L;
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SampleAlarmReceiver.class);
		// Every call builds the same request code and intent, so calling setAlarm again replaces
		// the earlier alarm; the first broadcast comes one interval from now.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + interval, interval, alarmIntent);
	}

}
