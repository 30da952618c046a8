package jp.co.oblato.monsterstrike_stadium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import libmonsterstrike.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Local notifications the game schedules: alarms, the kept table, boot, and the posted notice. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * In seconds, one hour from now, because schedule() takes seconds. The alarm's trigger time is
     * in milliseconds, so the expected value is soon * 1000.
     */
    private final long soon = ShadowSystem.currentTimeMillis() / 1000 + 3600;
    private AlarmManager alarmManager;

    @Before
    public void startGame() {
        Game.reset();
        // Drops the static cached preferences, so this test does not start with the previous
        // test's kept notifications.
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "preferences", null);
        Robolectric.buildActivity(MonsterStrikeStadium.class).setup();
        alarmManager = getApplication().getSystemService(AlarmManager.class);
    }

    /** Each set alarm as "tag@ms:message", exact RTC_WAKEUP ones only. */
    private List<String> alarms() {
        List<String> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            // Only exact RTC_WAKEUP alarms are listed. Alarms of any other type or window are left
            // out.
            if (a.type == AlarmManager.RTC_WAKEUP && a.getWindowLengthMs() == ShadowAlarmManager.WINDOW_EXACT) {
                out.add(intent.getIntExtra("tag", -1) + "@" + a.triggerAtTime + ":" + intent.getStringExtra("message"));
            }
        }
        // Sorted, so the order in which alarms were set does not matter.
        Collections.sort(out);
        return out;
    }

    /**
     * Mimics a reboot: every alarm is gone and the static preferences and context are dropped. The
     * boot broadcast must then restore alarms from stored data alone.
     */
    private void reboot() {
        for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(a.operation);
        }
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "preferences", null);
        LocalNotificationManager.setContext(null);
        getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledAlarmPostsNotificationThatOpensTheGame() throws Exception {
        LocalNotificationManager.schedule(7, soon, "Boss raid");
        // One hour in the past: schedule() sets no alarm for it.
        LocalNotificationManager.schedule(8, soon - 7200, "past");
        assertEquals(Arrays.asList("7@" + soon * 1000 + ":Boss raid"), alarms());

        // Sends the alarm's PendingIntent, as the alarm firing would.
        shadowOf(alarmManager).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = getApplication().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        // The notification id is the tag passed to schedule().
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals(getApplication().getString(R.string.event_notify_start),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Boss raid", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        assertEquals(MonsterStrikeStadium.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootSetsKeptNotificationsAgainButNotCancelledOrPastOnes() {
        LocalNotificationManager.schedule(7, soon, "Boss raid");
        LocalNotificationManager.schedule(8, soon + 60, "Gacha");
        LocalNotificationManager.schedule(9, soon - 7200, "past");
        // Cancelling removes tag 8 from the alarms and from the kept table, so the reboot below
        // does not set it again.
        LocalNotificationManager.cancel(8);
        assertEquals(Arrays.asList("7@" + soon * 1000 + ":Boss raid"), alarms());

        reboot();
        assertEquals(Arrays.asList("7@" + soon * 1000 + ":Boss raid"), alarms());
    }

    @Test
    public void cancelAllCancelsEveryAlarmAndForgetsThem() {
        LocalNotificationManager.schedule(7, soon, "Boss raid");
        LocalNotificationManager.schedule(8, soon + 60, "Gacha");
        assertEquals(2, alarms().size());
        LocalNotificationManager.cancelAll();
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
        reboot();
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }
}
