/*
 * Re-arms every stored local notification whenever this receiver gets a broadcast. It sets
 * LocalNotificationManager's context first, because that class needs it to read its preferences
 * and reach AlarmManager.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RescheduleAlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        LocalNotificationManager.setContext(context);
        LocalNotificationManager.rescheduleAllNotifications();
        Log.d("RescheduleAlarm", "RescheduleAlarmBroadcastReceiver: Reschedule notifications caused by [" + intent.getAction() + "]");
    }
}
