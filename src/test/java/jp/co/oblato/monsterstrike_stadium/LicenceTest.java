package jp.co.oblato.monsterstrike_stadium;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.lorrivia.host.drm.LorriviaDrm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import libmonsterstrike.Game;
import libmonsterstrike.XgenStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The Lorrivia DRM licence check against the SoftBank store app, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * A bare service to hand to validateService(). It is never bound, so onBind returns null.
     */
    public static class CheckedService extends Service {
        @Override public IBinder onBind(Intent intent) { return null; }
    }

    /**
     * The provider component that the widget info below points to.
     */
    public static class CheckedWidget extends AppWidgetProvider {}

    /** The widget host: keeps each RemoteViews that an update sends it. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Static and shared across tests. The widget test clears it before each pass, so earlier
         * updates do not count.
         */
        static final List<RemoteViews> sent = new ArrayList<RemoteViews>();

        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            sent.add(views);
            // Also passes the views on to the shadow, so getViewFor() still shows what the update
            // drew.
            super.updateAppWidget(appWidgetId, views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The idle lets the dialog that the check posts to the main looper show up before the caller
     * asserts on it.
     */
    private static Activity checkedActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorriviaDrm.validateActivity(activity);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void assertDialog(String title, String message, String positive, String negative) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(positive, dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(negative, dialog.getButton(BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void withoutTheStoreTheInstallDialogEndsTheActivity() throws Exception {
        // Both buttons must end the activity, so each button gets a fresh checked activity.
        for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            Activity activity = checkedActivity();
            assertDialog("Licence check", "This game needs the store app. Install it now?", "Install", "Cancel");
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
        // After both passes, the first activity started from the app is the store page as a
        // market: link.
        assertEquals("market://details?id=com.lorrivia.xgen", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theStoreRefusesTheRegistration() throws Exception {
        XgenStore.install();
        Activity activity = checkedActivity();
        // The first broadcast is the store's trigger request. It carries its JSON in the "Request"
        // extra, with requestId 16.
        Intent request = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.lorrivia.xgen.drm.TRIGGER_REQUEST", request.getAction());
        assertEquals(16, new JSONObject(request.getStringExtra("Request")).getInt("requestId"));
        assertDialog("Licence check", "There is no licence for this app on this device.", "Store", "Exit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSilentStoreGivesTheServiceUnavailableDialogAfterTenSeconds() throws Exception {
        XgenStore.installSilent();
        checkedActivity();
        // Nothing is shown at 9999 ms and the dialog appears at 10000 ms, which pins the answer
        // timeout to exactly ten seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertDialog("Licence check", "The licence service did not answer. Please try again later.", "Help", "Exit");
    }

    @Test
    public void aRefusedServiceIsNotifiedAndStopped() throws Exception {
        XgenStore.install();
        Service service = Robolectric.buildService(CheckedService.class).create().get();
        LorriviaDrm.validateService(service);
        shadowOf(getMainLooper()).idle();
        // The licence notification is posted under id 1001 every time, so a second refusal
        // replaces the first.
        Notification notification = shadowOf(notifications).getNotification(1001);
        assertEquals("Licence check", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("There is no licence for this app on this device.",
                notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // a store app without a launcher screen: the notification opens its page in the store
        notifications.cancelAll();
        // With StoreActivity removed, the store app has no screen to open, and the notification
        // falls back to the market page.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(XgenStore.PACKAGE, XgenStore.PACKAGE + ".StoreActivity"));
        LorriviaDrm.validateService(Robolectric.buildService(CheckedService.class).create().get());
        shadowOf(getMainLooper()).idle();
        Intent opens = shadowOf(shadowOf(notifications).getNotification(1001).contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.lorrivia.xgen", opens.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = WidgetHost.class)
    public void refusedWidgetsAreNotifiedAndRedrawn() throws Exception {
        XgenStore.install();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowWidgets = shadowOf(widgets);
        // Each update rebuilds the views from the RemoteViews it was sent, so getViewFor() shows
        // the latest picture and not a stale one.
        shadowWidgets.setAlwaysRecreateViewsDuringUpdate(true);
        int layout = android.R.layout.activity_list_item; // an icon (ImageView) and a text
        // Two widgets are created. The single-id call uses the second one, so the id-array path is
        // also checked past its first element.
        int[] ids = shadowWidgets.createWidgets(CheckedWidget.class, layout, 2);
        int id = ids[1];
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, CheckedWidget.class);
        info.initialLayout = layout;
        // Both ids need provider info, because the array call updates each of them.
        shadowWidgets.putWidgetInfo(ids[0], info);
        shadowWidgets.putWidgetInfo(id, info);
        // The single id and the id array must both give one notification and the same redrawn
        // icon.
        for (boolean single : new boolean[] {true, false}) {
            notifications.cancelAll();
            WidgetHost.sent.clear();
            if (single) {
                LorriviaDrm.validateWidgetUpdate(app, widgets, id);
            } else {
                LorriviaDrm.validateWidgetUpdate(app, widgets, ids);
            }
            shadowOf(getMainLooper()).idle();
            if (!single) {
                // each widget gets its own picture only, not the ones drawn for the widgets before it
                assertEquals(WidgetHost.sent.get(0).estimateMemoryUsage(), WidgetHost.sent.get(1).estimateMemoryUsage());
            }
            // One notification for the whole update, whether it covers one widget or two.
            assertEquals(1, shadowOf(notifications).size());
            // the icon shows the no-licence picture: translucent blue with the hover text on it
            ImageView icon = shadowWidgets.getViewFor(id).findViewById(android.R.id.icon);
            Bitmap picture = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            assertEquals(200, picture.getWidth());
            assertEquals(200, picture.getHeight());
            // The bottom-right corner is taken as background, on the assumption that no text
            // reaches it.
            int background = picture.getPixel(199, 199);
            // The OR forces alpha to 0xff so only the colour is compared. Alpha is checked on its
            // own: 128, about half opaque.
            assertEquals(Color.BLUE, background | 0xff000000);
            assertEquals(128, Color.alpha(background));
            // Any pixel that differs from the background counts as text, so the count only has to
            // be above zero.
            int textPixels = 0;
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    textPixels += picture.getPixel(x, y) != background ? 1 : 0;
                }
            }
            assertTrue(textPixels > 0);
        }
    }

    @Test
    public void theDrmErrorDialogSendsTheGameToTheBackground() throws Exception {
        Game.reset();
        MonsterStrikeStadium game = Robolectric.buildActivity(MonsterStrikeStadium.class).setup().get();
        // An activity that reads the system's assets instead of the app's, so the check throws.
        // The dialog shows e.a() as its message, which is "E7006" here.
        Activity withoutStrings = new Activity() {
            @Override public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
        };
        try {
            LorriviaDrm.validateActivity(withoutStrings);
        } catch (LorriviaDrm.LorriviaException e) {
            game.showDRMError(e.a()); // as onCreate and onResume do in the softbank build
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DRM Error", shadowOf(dialog).getTitle().toString());
        assertEquals("E7006", shadowOf(dialog).getMessage().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The click alone does not move the task back. The move comes 300 ms later.
        assertFalse(shadowOf(game).isTaskMovedToBack());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(game).isTaskMovedToBack());
    }
}
