/*
 * Schedules one alarm per notification id, whose broadcast carries the texts as extras; when it
 * fires, onReceive builds the tap intent and calls showNotification, which MyJobService also uses.
 * cancelNotify rebuilds the same broadcast intent to drop both the alarm and any shown
 * notification.
 */
package org.cocos2dx.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.welvalia.legendheroes.tw.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications by AlarmManager: the alarm's broadcast comes back here and shows the notification.
 */
public class MGameAlarmManager extends BroadcastReceiver {
	private final static String TAG = "MGameAlarmManager";
	private final static String ACTION_NOTIFY = "org.cocos2dx.utils.MGameAlarmManager.NOTIFY";
	private final static String CHANNEL_ID = "game_notice";

	//设置闹钟通知, json: ticker, title, text, triggerOffset(秒), id, tag("once") 或 intervalAtMillis, packageName
	public static void alarmNotify(Context context, String json) {
		try {
			JSONObject j = new JSONObject(json);
			int id = j.getInt("id");
			// triggerOffset is in seconds on the clock that keeps counting through sleep: an
			// offset of 90 fires 90,000 ms from now.
			long triggerAt = SystemClock.elapsedRealtime() + j.getLong("triggerOffset") * 1000;
			Intent intent = alarmIntent(context, id);
			intent.putExtra("id", id);
			intent.putExtra("ticker", j.optString("ticker"));
			intent.putExtra("title", j.optString("title"));
			intent.putExtra("text", j.optString("text"));
			intent.putExtra("packageName", j.optString("packageName"));
			// The id is both request code and action suffix, so each id has its own pending
			// broadcast; a second call with the same id updates its extras and replaces the
			// earlier alarm.
			PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// With intervalAtMillis the alarm repeats that many milliseconds apart after the first
			// trigger; otherwise it fires once.
			if (j.has("intervalAtMillis")) {
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, j.getLong("intervalAtMillis"), operation);
			} else {
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);
			}
			Log.d(TAG, "alarmNotify " + id);
		} catch (JSONException e) {
			Log.e(TAG, "alarmNotify bad json " + json);
		}
	}

	//取消闹钟通知
	public static void cancelNotify(Context context, int id) {
		// FLAG_NO_CREATE yields null for an id never scheduled or already cancelled, instead of
		// making a pending broadcast only to cancel it.
		PendingIntent operation = PendingIntent.getBroadcast(context, id, alarmIntent(context, id),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (operation != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(operation);
			operation.cancel();
		}
		// Runs either way, so a notification already shown for the id is removed as well.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
		Log.d(TAG, "cancelNotify " + id);
	}

	private static Intent alarmIntent(Context context, int id) {
		// Alarms match by component and action, not extras, so this intent alone finds the
		// scheduled one.
		Intent intent = new Intent(context, MGameAlarmManager.class);
		intent.setAction(ACTION_NOTIFY + "." + id);
		return intent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent();
		// The "packageName" extra is used as an activity class name inside this app's package.
		open.setClassName(context, intent.getStringExtra("packageName"));
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int id = intent.getIntExtra("id", 0);
		showNotification(context, id, intent.getStringExtra("ticker"), intent.getStringExtra("title"),
				intent.getStringExtra("text"), open);
	}

	//显示通知, 点击后打开 open
	public static void showNotification(Context context, int id, String ticker, String title, String text, Intent open) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 and later require a channel; creating an existing one again is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.game_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.game_notification_icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		nm.notify(id, builder.build());
		Log.d(TAG, "showNotification " + id + " " + title);
	}
}
