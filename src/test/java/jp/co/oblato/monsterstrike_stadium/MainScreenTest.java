package jp.co.oblato.monsterstrike_stadium;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Debug;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.kayac.lobi.libnakamap.rec.LobiRec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import libmonsterstrike.Game;
import libmonsterstrike.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The device's memory: the native heap the splash screen sees in use. */
    @Implements(Debug.class)
    public static class DeviceMemory {
        /**
         * Static, so the shadow and the test share one value. setUp resets it to 0 so a low-memory
         * setting does not carry into other tests.
         */
        static long nativeHeapInUse = 0;

        @Implementation
        protected static long getNativeHeapAllocatedSize() {
            return nativeHeapInUse;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        Game.reset();
        app = RuntimeEnvironment.getApplication();
        DeviceMemory.nativeHeapInUse = 0;
    }

    private ActivityController<MonsterStrikeStadium> start(Intent intent) {
        ActivityController<MonsterStrikeStadium> controller = Robolectric.buildActivity(MonsterStrikeStadium.class, intent).setup();
        // Runs the work the screen posted during setup before the caller asserts.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static void assertStarts(Class<?> expected, Intent started) {
        assertNotNull(started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void splashOpensTheMainScreenAfterOneSecondAndTheGameGetsTheDeviceToken() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Within the first second nothing has started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertStarts(MonsterStrikeStadium.class, next);
        assertTrue(splash.isFinishing());

        start(next);
        String token = ":" + OpenUDID.getOpenUDIDInContext();
        // A colon followed by the 40-character OpenUDID gives 41 characters.
        assertEquals(41, token.length());
        assertEquals(Collections.singletonList("setDeviceToken(" + token + ")"), Game.calls("setDeviceToken"));

        // A second start with a plain intent sends the same token once again, so the token stays
        // the same between starts.
        Game.reset();
        start(new Intent());
        assertEquals(Collections.singletonList("setDeviceToken(" + token + ")"), Game.calls("setDeviceToken"));
    }

    @Test
    @Config(shadows = DeviceMemory.class)
    public void splashShortOfMemoryAsksAgainUntilMemoryIsFree() {
        // Native heap in use equal to the maximum memory leaves the splash screen no room, so it
        // shows the memory dialog instead of moving on.
        DeviceMemory.nativeHeapInUse = Runtime.getRuntime().maxMemory();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SplashStartMemoryMin_title), shadowOf(dialog).getTitle());
        // While the dialog is open, no amount of waiting starts the main screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // still short after 1 s: the dialog again
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Asking again shows a new dialog, not the old one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // memory freed: checked after 1 s, the main screen after another 1 s
        DeviceMemory.nativeHeapInUse = 0;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Memory is rechecked one second after the click, and the main screen starts one second
        // after that: two seconds in all.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertStarts(MonsterStrikeStadium.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainScreenStartSetsUpEngineBillingDevicesAndServices() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlayStore.install();
        MonsterStrikeStadium main = start(new Intent()).get();

        // The APK path is the first call the game receives.
        assertEquals("nativeSetApkPath(" + main.getApplicationInfo().sourceDir + ")", Game.received.get(0));
        assertTrue(Game.received.contains("initSysVideoREC()"));
        assertEquals(0, MonsterStrikeStadium.getIabId());
        assertTrue(MonsterStrikeStadium.isIabService());
        assertEquals("1.0.0", MonsterStrikeStadium.getAppVersionStr(0));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(LobiRec.ACTION_FINISH_POST_VIDEO_ACTIVITY)));
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The main screen itself is the location listener, registered only because both location
        // permissions were granted.
        assertEquals(Collections.singletonList(main), shadowOf(location).getLocationUpdateListeners());

        main.onLowMemory();
        assertTrue(Game.received.contains("onReceiveMemoryWarning()"));
    }

    @Test
    public void deepLinksAtStartReachTheGame() {
        start(link("monststadium-app://joingame?join=AB12"));
        start(link("monststadium-app://monsuto-appbank/reward"));
        start(link("monststadium-app://linking_request?result=1"));
        start(link("monststadium-app://linking_request?result=2"));
        // The monsterstrike-app scheme is also handled, and the serial reaches the game with a
        // leading 0 argument.
        start(link("monsterstrike-app://promotion_serial?promotion_serial=P-77"));
        // links that lack their value start the game without it
        start(link("monststadium-app://joingame"));
        start(link("monststadium-app://linking_request?result=ok"));
        // At start, only one linking call is expected, from result=1; the result=2 link at start
        // adds none.
        assertEquals(Arrays.asList("setScheameJoinGame(AB12)", "setCallFromMonsutoAppBankReward(true)",
                "updateLinkingStateByResult(1)", "setPromotionSerial(0, P-77)"), filterLinks());

        MonsterStrikeStadium main = start(link("monststadium-app://top?utm_source=mail")).get();
        // The link's utm_source becomes the "&cs" field of the first screenview hit.
        assertEquals("mail", campaignHits(main).get(0).get("&cs"));
    }

    private static List<Map<String, String>> campaignHits(MonsterStrikeStadium main) {
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        for (Map<String, String> hit : main.getTracker(MonsterStrikeStadium.TrackerName.APP_TRACKER).hits()) {
            // Only screenview hits count; the hit type is read from "&t".
            if ("screenview".equals(hit.get("&t"))) {
                hits.add(hit);
            }
        }
        return hits;
    }

    private static List<String> filterLinks() {
        List<String> links = new ArrayList<String>();
        for (String call : Game.received) {
            // The prefixes match the game's method names as they are spelled there.
            if (call.startsWith("setScheame") || call.startsWith("setCallFrom") || call.startsWith("updateLinking")
                    || call.startsWith("setPromotion") || call.startsWith("setInvitate")) {
                links.add(call);
            }
        }
        return links;
    }

    @Test
    public void deepLinksOnTheRunningScreenReachTheGame() {
        ActivityController<MonsterStrikeStadium> controller = start(new Intent());
        for (String uri : new String[] {"monststadium-app://joingame?join=CD34",
                "monststadium-app://monsuto-appbank/reward", "monststadium-app://linking_request?result=2",
                "monststadium-app://invitate_campaign/spring?invitate_code=X9", "monststadium-app://joingame?gclid=G7",
                "monststadium-app://invitate_campaign/spring", "monststadium-app://linking_request"}) {
            // Each link reaches the running screen through newIntent(), with the looper idled
            // after every one.
            controller.newIntent(link(uri));
            shadowOf(getMainLooper()).idle();
        }
        // a campaign link is tracked and nothing else; links that lack their value change nothing
        assertEquals(Arrays.asList("setScheameJoinGame(CD34)", "setCallFromMonsutoAppBankReward(true)",
                "updateLinkingStateByResult(2)", "setInvitateCampagin(spring, X9)"), filterLinks());
        // A single screenview hit for the start and all seven links together.
        assertEquals(1, campaignHits(controller.get()).size());
    }

    @Test
    public void keysGoToTheGameAndLifecycleStopsAndReleases() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MonsterStrikeStadium> controller = start(new Intent());
        MonsterStrikeStadium main = controller.get();
        // BACK through the window: the game gets it and acts on it; the screen stays
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The arguments are the key action then the key code: 0 down and 1 up, with 4 for BACK.
        assertEquals(Arrays.asList("setDispatchKeyAction(0, 4)", "setDispatchKeyAction(1, 4)"), Game.calls("setDispatchKeyAction"));
        assertFalse(main.isFinishing());

        MonsterStrikeStadium.enableDeviceSleepTimer(false);
        // The flag is set through posted work, so it is only visible after the idle.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(main.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Pausing must clear keep-screen-on and remove the location listener.
        controller.pause();
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(main.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());

        controller.stop().destroy();
        // Destroying releases the billing helper and unregisters the Lobi video receiver.
        assertNull(InAppPurchase.mBillingHelper);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(LobiRec.ACTION_FINISH_POST_VIDEO_ACTIVITY)));
    }

    @Test
    public void lineInvitationReportsWhetherLineOpened() {
        ActivityController<MonsterStrikeStadium> controller = start(new Intent());
        // With activity checks on, a start that nothing resolves fails. This makes LINE look
        // missing, so the game gets shareFailed().
        shadowOf(app).checkActivities(true);
        MonsterStrikeStadium.requestLINE_Message("join me");
        assertEquals(Collections.singletonList("shareFailed()"), Game.calls("shareFailed"));

        Intent line = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/join%20me"));
        // The message is carried in the URI path, percent-encoded: "join me" becomes join%20me.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(line, new android.content.pm.ResolveInfo());
        MonsterStrikeStadium.requestLINE_Message("join me");
        assertEquals(line.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(Collections.singletonList("shareSuccess()"), Game.calls("shareSuccess"));

        // the screen's end finishes the invitation without a second report
        controller.pause().stop().destroy();
        assertNull(Cocos2dxInvitation.getInstance());
        // After destroy, the two reports already made are still the only ones.
        assertEquals(2, Game.calls("shareFailed").size() + Game.calls("shareSuccess").size());
    }

    @Test
    public void deviceCallsTheGameMakes() throws Exception {
        MonsterStrikeStadium main = start(new Intent()).get();
        MonsterStrikeStadium.vibrate(120);
        assertEquals(120, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Form encoding turns a space into "+", "&" into %26, and あ into its three UTF-8 bytes.
        assertEquals("a+b%26%E3%81%82", MonsterStrikeStadium.urlEncode("a b&あ"));
        assertEquals("a b&あ", MonsterStrikeStadium.urlDecode("a+b%26%E3%81%82"));
        assertTrue(MonsterStrikeStadium.getSystemMemoryLogUseSize() > 0);

        MonsterStrikeStadium.copyToClipboardTEXT("copied");
        shadowOf(getMainLooper()).idle();
        assertEquals("copied", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        assertFalse(MonsterStrikeStadium.isMonstInstalled());
        PackageInfo monst = new PackageInfo();
        // Installing this package makes both the installed check and the install warning true. The
        // app's own package name is not reported.
        monst.packageName = "jp.co.oblato.monsterstrike.kddi";
        shadowOf(app.getPackageManager()).installPackage(monst);
        assertTrue(MonsterStrikeStadium.isMonstInstalled());
        assertTrue(MonsterStrikeStadium.isWarningInstallPackage());
        assertFalse(MonsterStrikeStadium.isInstallPackageName(new String[] {main.getPackageName()}));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Network status: 1 for Wi-Fi, 2 for mobile, 0 when there is no active network.
        assertEquals(1, MonsterStrikeStadium.getNetworkStatus());
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals(2, MonsterStrikeStadium.getNetworkStatus());
        network.setActiveNetworkInfo(null);
        assertEquals(0, MonsterStrikeStadium.getNetworkStatus());

        assertFalse(MonsterStrikeStadium.isDisablePanningModel());
        // This model is in the list where panning is disabled.
        ShadowBuild.setModel("SC-02B");
        assertTrue(MonsterStrikeStadium.isDisablePanningModel());

        MonsterStrikeStadium.finishGameImmediately();
        // At 299 ms the task has not moved back; at 300 ms it has.
        shadowOf(getMainLooper()).idleFor(299, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void webCallsThatFailShowTheNoWebOperationDialog() {
        start(new Intent());
        // A malformed escape decodes to "" and posts the no-web-operation dialog, which the idle
        // below brings up.
        assertEquals("", MonsterStrikeStadium.urlDecode("%zz"));
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.NoWebOperation_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The reset means the null below proves that the successful browser launch showed no
        // dialog.
        ShadowAlertDialog.reset();
        MonsterStrikeStadium.execWebBrowser("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Now no browser resolves, so the launch fails and the dialog body appears.
        shadowOf(app).checkActivities(true);
        MonsterStrikeStadium.execWebBrowser("https://example.com/news");
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.NoWebOperation_body), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
