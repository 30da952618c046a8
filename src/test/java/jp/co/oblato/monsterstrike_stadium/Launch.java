package jp.co.oblato.monsterstrike_stadium;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import jp.co.oblato.monsterstrike_stadium.AMAL.ALMLManager;

import libmonsterstrike.AuMarket;
import libmonsterstrike.Game;
import libmonsterstrike.GoogleAccount;
import libmonsterstrike.PlayStore;
import libmonsterstrike.XgenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (`mvn -q test -Dtest=Launch`): on the Robolectric host, starts the game as the launcher
 * icon would (or, with -Duri=..., as a tapped link would), prints what a person would see and what
 * the game received, and writes a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Numbers the PNG files in the order show() is called, so the splash screen and the main
     * screen do not overwrite each other.
     */
    private int screens = 0;

    @Test
    public void start() throws Exception {
        // The device: a Google account and the store apps of this build.
        GoogleAccount.add("player@gmail.com");
        PlayStore.install().addProduct("orb1", "Orb x1", "120 JPY", "One orb");
        AuMarket.install();
        XgenStore.install();
        // AsyncTask work runs inline on the calling thread, so its results are already in place
        // when the looper idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        String uri = System.getProperty("uri", "");
        Intent intent;
        if (uri.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            show(splash);
            // The splash screen starts the next screen after one second. Without this idle,
            // getNextStartedActivity() below returns null.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            intent = shadowOf(splash).getNextStartedActivity();
        } else {
            // A link skips the splash screen and goes straight to the main screen, as a tapped
            // link would.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        MonsterStrikeStadium main = Robolectric.buildActivity(MonsterStrikeStadium.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show(main);

        String[] stores = {"playstore", "au", "softbank"};
        // The id indexes stores[]: 0 Play Store, 1 au, 2 softbank; a negative id means no store.
        // Only id 1 also reports the au Market connection.
        int iabId = MonsterStrikeStadium.getIabId();
        System.out.println("store: " + (iabId < 0 ? "none" : stores[iabId])
                + ", billing service ready: " + MonsterStrikeStadium.isIabService()
                + (iabId == 1 ? ", au Market connected: " + ALMLManager.getInstance().isConnected() : "")
                + ", purchase status: " + InAppPurchaseBase.getStatus());
        System.out.println("the game received:");
        // The loop prints from an array copy rather than walking the list itself.
        for (String call : Game.received.toArray(new String[0])) {
            System.out.println("  " + call);
        }
    }

    /** Prints the screen and its dialog, and draws both into target/screen-N-Name.png. */
    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : " (running)"));
        // Runs posted work first, so that the layout and any dialog are in place before drawing.
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen. For example, a 480-wide screen and a 320-wide
            // dialog give an x offset of (480 - 320) / 2 = 80.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The pre-increment makes numbering start at 1, as in target/screen-1-SplashActivity.png.
        File file = new File("target", "screen-" + (++screens) + "-" + name + ".png");
        // Creates target/ if it is missing, so the first run can write the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + file.getPath());
    }
}
