package jp.co.oblato.monsterstrike_stadium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import libmonsterstrike.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The banner web view the game drives from its own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Cocos2dxWebLinkTest {

    private MonsterStrikeStadium activity;

    @Before
    public void startGame() {
        Game.reset();
        // The web view and layout are static; clearing them keeps one test's view from leaking
        // into the next.
        Cocos2dxWebLink.mWebView = null;
        Cocos2dxWebLink.sLayout = null;
        activity = Robolectric.buildActivity(MonsterStrikeStadium.class).setup().get();
    }

    /** Runs a call on a game thread while the UI thread keeps turning. */
    private static <T> T game(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Polling instead of joining keeps the main looper turning, so UI work the game thread
        // posts can run.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle runs anything posted just before the task finished.
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    /** Whether a key press reached the game. */
    private boolean keyReachesGame() {
        Game.received.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 0 is ACTION_DOWN and 4 is KEYCODE_BACK, so this is the back press dispatched above.
        return Game.calls("setDispatchKeyAction").equals(Arrays.asList("setDispatchKeyAction(0, 4)"));
    }

    @Test
    public void bannerShowsAtBottomHoldsKeysAndGoesOnDestroy() throws Exception {
        Cocos2dxWebLink link = game(Cocos2dxWebLink::new);
        WebView web = Cocos2dxWebLink.mWebView;
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(keyReachesGame());

        game(() -> { link.loadURL("https://example.com/banner"); return null; });
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://example.com/banner", shadowOf(web).getLastLoadedUrl());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, lp.width);
        // At xxhdpi (density 3) the screen is 640 * 3 = 1920 px high; the banner is 216 px (72dp),
        // so its top is 1920 - 216 = 1704.
        assertEquals(216, lp.height);
        assertEquals(1704, lp.topMargin);
        // While the banner shows, the back key is held from the game.
        assertFalse(keyReachesGame());

        game(() -> { Cocos2dxWebLink.destroy(); return null; });
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
        assertNull(Cocos2dxWebLink.mWebView);
        assertTrue(keyReachesGame());
    }

    @Test
    public void callsQueuedBeforeDestroyDoNothingAfterIt() throws Exception {
        Cocos2dxWebLink link = game(Cocos2dxWebLink::new);
        Thread gameThread = new Thread(() -> {
            link.loadURL("https://example.com/banner");
            link.setJavascriptIf(0x7f00L);
            link.evaluateJS("show(1)");
        });
        gameThread.start();
        gameThread.join();
        Cocos2dxWebLink.destroy(); // on the UI thread: runs before the queued calls
        shadowOf(Looper.getMainLooper()).idle();
        // None of the queued loadURL, setJavascriptIf or evaluateJS calls brings the view back.
        assertNull(Cocos2dxWebLink.mWebView);
    }

    @Test
    public void pageScriptReachesGameAndGameRunsScript() throws Exception {
        Cocos2dxWebLink link = game(Cocos2dxWebLink::new);
        WebView web = Cocos2dxWebLink.mWebView;
        game(() -> { link.setJavascriptIf(0x7f00L); link.evaluateJS("show(1)"); return null; });
        // evaluateJS runs the script by loading it as a javascript: URL.
        assertEquals("javascript:show(1)", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The page reaches the game through the interface named Cocos2dx, tagged with the value
        // given to setJavascriptIf.
        Object bridge = shadowOf(web).getJavascriptInterface("Cocos2dx");
        Method call = bridge.getClass().getMethod("call", String.class);
        // Without this annotation the page could not call the method on current Android versions.
        assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
        call.invoke(bridge, "{\"close\":1}");
        // 0x7f00 appears in decimal, 32512, in the expected call.
        assertEquals(Arrays.asList("nativeCalledFromJS(" + 0x7f00L + ", {\"close\":1})"),
                Game.calls("nativeCalledFromJS"));
    }

    @Test
    public void linkOpensBrowserAndOnlyMovesAreBlocked() throws Exception {
        game(Cocos2dxWebLink::new);
        WebView web = Cocos2dxWebLink.mWebView;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        // no app on the device takes the link: it does nothing
        shadowOf(activity.getApplication()).checkActivities(true);
        // Still true: the link is consumed even though nothing opens it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unknown-app://open"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        View.OnTouchListener touch = shadowOf(web).getOnTouchListener();
        // Moves are consumed so the page cannot be dragged; a down event returns false and reaches
        // the web view.
        assertTrue(touch.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0)));
        assertFalse(touch.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }
}
