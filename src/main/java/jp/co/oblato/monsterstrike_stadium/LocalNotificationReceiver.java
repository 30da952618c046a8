/*
 * Posts a status-bar notification when an alarm armed by LocalNotificationManager fires, reading
 * the "tag" and "message" extras set in createPendingIntent. The tag becomes the notification id,
 * so a second alarm with the same tag replaces the shown notification instead of adding one.
 * Tapping the notification opens MonsterStrikeStadium.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * ローカル通知受信用レシーバ
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// getInt yields 0 when the "tag" key is absent.
		int id = intent.getExtras().getInt("tag");
		
		String message = intent.getExtras().getString("message");
		
		// 通知タップ時にメイン画面を開くIntentを設定
		Intent notifyIntent = new Intent(context, MonsterStrikeStadium.class);
		// SINGLE_TOP reuses the main screen when it is already on top instead of stacking a second
		// copy.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 通知のオプション指定
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		// タイトル設定 
		builder.setContentTitle( context.getResources().getString(R.string.event_notify_start) );
		// 表示文言設定 
		builder.setContentText( message );
		// 通知テキスト設定 
		
		
		builder.setTicker(message);
		// 通知領域に表示される時間設定 
		builder.setWhen(System.currentTimeMillis());
		// Removes the notification once it is tapped.
		builder.setAutoCancel(true);
		
		builder.setSmallIcon(R.drawable.notification_icon);
	    // デフォルト指定
		builder.setDefaults( Notification.DEFAULT_ALL );
	    
		builder.setContentIntent(pendingIntent);
		
		//Notificationオブジェクト発行
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// ここで指定したidで通知にグルーピングされる
		notificationManager.notify(id, builder.getNotification());

		Log.d("LocalNotification" ,""+"LocalNotificationReceiver: called!");
		
		Log.d("LocalNotification", String.valueOf(id));
	}

}
