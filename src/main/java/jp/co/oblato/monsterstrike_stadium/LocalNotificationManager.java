/*
 * Schedules local notifications through AlarmManager and keeps each one in SharedPreferences so it
 * can be armed again later. schedule arms the alarm first and saves the tag, fire time and message
 * only when that succeeds. cancel and cancelAll remove both the alarm and the stored entries, and
 * rescheduleAllNotifications reads the stored tags back and re-arms each one. setContext must run
 * before any other call, because appContext, the AlarmManager lookup and the cached preferences
 * all depend on it.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LocalNotificationManager {
	
	/**
	 * Filled on the first getPreferences call and never reset, so it stays bound to the context
	 * that was set at that moment.
	 */
	private static SharedPreferences preferences = null;
	private static Context appContext = null;

	private static PendingIntent createPendingIntent(String id, String message) {
		Intent intent = new Intent(LocalNotificationManager.appContext, LocalNotificationReceiver.class);
		intent.putExtra("tag", Integer.parseInt(id));
		intent.putExtra("message", message);
		Uri data = Uri.parse("dummyfortimer://"+id);
		intent.setData(data);
		return PendingIntent.getBroadcast(LocalNotificationManager.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	// プリファレンスの削除
	private static void clearPreferences() {
		SharedPreferences pref = LocalNotificationManager.getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		// clear wipes every key in the "LocalNotification" file: the tag set and each tag's
		// message and fire time.
		editor.clear(); 
		editor.commit();
	}
	
	private static void cancelAlarm(PendingIntent pendingIntent) {
		AlarmManager am = (AlarmManager)LocalNotificationManager.appContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		// Cancelling the PendingIntent as well as the alarm means a later getBroadcast for the
		// same id creates a fresh one.
		pendingIntent.cancel();
	}

	/**
	 * API levels that lack string sets use a comma-joined fallback key. For example, {"3","7"}
	 * becomes "3,7" in HashSet iteration order, and an empty set becomes "".
	 */
	private static void saveScheduledTags(SharedPreferences.Editor editor, Set<String> tags) {
		if (LocalNotificationManager.supportsStringSet()) {
			editor.putStringSet("scheduled-tags", tags);
		} else {
			Iterator<String> it = tags.iterator();
			StringBuilder builder = new StringBuilder();
			if (it.hasNext()) {
				builder.append(it.next());
				while (it.hasNext()) {
					builder.append(",").append(it.next());
				}
			}
			editor.putString("scheduled-tags-2-3-x", builder.toString());
		}
	}
	
	// アラームのキャンセル
	private static void cancelTagAlarm(String id) {
		PendingIntent pendingIntent = LocalNotificationManager.createPendingIntent(id, null);
		LocalNotificationManager.cancelAlarm(pendingIntent);
	}
	
	// アラーム設定
	
	private static boolean scheduleAlarm(String tag, long time, String message) {
		
		boolean isRegist = false;
		
		long triggerTime;
		PendingIntent pendingIntent;
		
		// time is in seconds, and AlarmManager takes milliseconds, so 90 becomes 90000.
		triggerTime = time*1000;
		
		// An alarm whose time is already past is not armed, and false makes schedule skip saving
		// it. During a reschedule, such an entry stays stored but is not re-armed.
		if(triggerTime < System.currentTimeMillis()) {
			return isRegist;
		}
		else {
			pendingIntent = LocalNotificationManager.createPendingIntent(tag, message);
			AlarmManager mgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
			// From API 19 the plain set call may be deferred or batched, so setExact keeps the
			// fire time.
			if (LocalNotificationManager.supportsExactAlarms()) {
				mgr.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent); // API19以降では強制実行
			} else {
				mgr.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
			}
			isRegist = true;
		}
		
		return isRegist;
	}

	// プリファレンスの取得（初回のみ生成して保持）
	private static SharedPreferences getPreferences() {
		if (LocalNotificationManager.preferences != null) {
			return LocalNotificationManager.preferences;
		}
	
		LocalNotificationManager.preferences = appContext.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
		return LocalNotificationManager.preferences;
	}
	
	private static void removeNotification(String tag) {
		SharedPreferences.Editor editor = LocalNotificationManager.getPreferences().edit();
		// A copy of the stored set, so the editor sees a changed value to write.
		Set<String> tags = LocalNotificationManager.getScheduledTags();
		tags.remove(tag);

		LocalNotificationManager.saveScheduledTags(editor, tags);
		// Drops the per-tag keys that saveNotification wrote.
		editor.remove("message-" + tag).remove("fireTime-" + tag);
		editor.commit();
	}

	// 通知の保存
	private static void saveNotification(String tag, long fireTime, String message) {
		SharedPreferences.Editor editor = LocalNotificationManager.getPreferences().edit();
		// The set is a fresh copy, so a duplicate tag is not added twice, and its message and fire
		// time are overwritten below.
		Set<String> tags = LocalNotificationManager.getScheduledTags();
		tags.add(tag);

		LocalNotificationManager.saveScheduledTags(editor, tags);

		editor.putString("message-" + tag, message)
			.putLong("fireTime-" + tag, fireTime);
		editor.commit();
	}

	private static Set<String> getScheduledTags() {
		if (LocalNotificationManager.supportsStringSet()) {
			// getStringSet hands back the set the preferences hold, which must not be modified
			return new HashSet<String>(LocalNotificationManager.getPreferences().getStringSet("scheduled-tags", new HashSet<String>()));
		} else {
			String str = LocalNotificationManager.getPreferences().getString("scheduled-tags-2-3-x", "");
			Set<String> tags = new HashSet<String>();
			// Splitting "" yields one empty element, which the isEmpty check keeps out of the set.
			for (String tag : str.split(",")) {
				if (!tag.isEmpty()) {
					tags.add(tag);
				}
			}
			return tags;
		}
	}
	
	public class Notification {
		public String tag;
		public String message;
		public long fireTime;
	}
	
	private static Notification loadNotification(String tag) {
		// Notification is a non-static inner class, so it needs an outer instance. Missing keys
		// come back as "" and 0.
		final Notification notification = new LocalNotificationManager().new Notification();
		notification.tag = tag;
		notification.message = LocalNotificationManager.getPreferences().getString("message-" + tag, "");
		notification.fireTime = LocalNotificationManager.getPreferences().getLong("fireTime-" + tag, 0);
		return notification;
	}

	public static void cancel(long idLong) {
		String tag = String.valueOf(idLong);
		
		LocalNotificationManager.cancelTagAlarm(tag);
		LocalNotificationManager.removeNotification(tag);
	}

	public static void cancelAll() {
		Set<String> tags = LocalNotificationManager.getScheduledTags();
		for (String tag: tags) {
			
			PendingIntent pendingIntent = LocalNotificationManager.createPendingIntent(tag, null);
			LocalNotificationManager.cancelAlarm(pendingIntent);
		}
		// The alarms are cancelled first, because clearing the preferences loses the list of tags
		// needed to find them.
		clearPreferences();
	}
	
	private static boolean supportsStringSet() {
		// String sets need API 11 or later, which is what "> GINGERBREAD_MR1" (API 10) selects.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	private static boolean supportsExactAlarms() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static void rescheduleAllNotifications() {
		Log.d("LocalNotification", "LocalNotificationManager.rescheduleAllNotifications called.");
		Set<String> tags = LocalNotificationManager.getScheduledTags();
		for (String tag: tags) {
			Notification notification = LocalNotificationManager.loadNotification(tag);
			// Any alarm still pending for the tag is cancelled before it is armed again from the
			// stored values.
			LocalNotificationManager.cancelTagAlarm(notification.tag);
			LocalNotificationManager.scheduleAlarm(notification.tag, notification.fireTime, notification.message);
			Log.d("LocalNotification", "tag="+notification.tag+", interval="+notification.fireTime+", message="+notification.message);
		}
	}

	public static void schedule(long tag, long time, String message) {
		String id = String.valueOf(tag);
		// The id goes through String.valueOf, the same form cancel uses, so both reach the same
		// PendingIntent and preference keys.
		if (LocalNotificationManager.scheduleAlarm(id, time, message)) {
			LocalNotificationManager.saveNotification(id, time, message);
			Log.d("LocalNotification", "tag="+id+", interval="+time+", message="+message);
			Log.d("LocalNotification", "LocalNotificationManager.schedule called.");
		}
	}

	public static void setContext(Context context) {
		LocalNotificationManager.appContext = context;
	}

}
