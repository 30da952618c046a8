package jp.co.oblato.monsterstrike_stadium;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import jp.co.oblato.monsterstrike_stadium.AMAL.ALMLManager;

import libmonsterstrike.AuMarket;
import libmonsterstrike.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** au Market in-app purchase, as the game drives InAppPurchaseAu in the au build. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseAuTest {

    @Before
    public void setUp() {
        // A long receipt wait keeps slow runs from timing out; one test lowers it to force the
        // timeout.
        InAppPurchaseAu.receiptTimeoutMillis = 100000;
    }

    /** Starts the game, then sets au billing up as onCreate does in the au build. */
    private static void start() {
        MonsterStrikeStadium game = Robolectric.buildActivity(MonsterStrikeStadium.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Game.reset(); // this build's onCreate also set up the Play Store: not part of the au run
        InAppPurchaseBase.mPurchaseStatus = 1;
        InAppPurchaseAu.setup(game, game.getApplicationContext());
        shadowOf(getMainLooper()).idle();
    }

    /** The game's own thread runs the call (the check blocks it); the UI thread and clock run meanwhile. */
    private static Thread onGameThread(Runnable call) {
        Thread thread = new Thread(call);
        thread.start();
        return thread;
    }

    private static void awaitEnd(Thread thread) throws InterruptedException {
        // Fails after 20 seconds (20_000_000_000 ns) instead of hanging the run.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (thread.isAlive()) {
            assertTrue("the game thread still waits", System.nanoTime() < deadline);
            // Advancing the clock 5 ms each turn lets delayed posts fire while the game thread
            // waits.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
            // Returns as soon as the thread ends, otherwise after at most 5 ms of real time.
            thread.join(5);
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void buy(String productId) {
        InAppPurchaseAu.setBuyProductId(productId);
        InAppPurchaseAu.startBuyProduct();
    }

    @Test
    public void checkBuyRecoverAndFinish() throws Exception {
        AuMarket.install();
        start();
        assertTrue(ALMLManager.getInstance().isConnected());
        awaitEnd(onGameThread(InAppPurchaseAu::requestProductDataStart));
        // 3 after a check that found no receipt to recover.
        assertEquals(3, InAppPurchaseAu.getStatus());

        Game.prices.put("orb1", 120);
        buy("orb1");
        assertEquals(7, InAppPurchaseAu.getStatus());
        AuMarket.pay();
        assertEquals(8, InAppPurchaseAu.getStatus());
        String receipt = InAppPurchaseAu.getLastPurchasesResultJson();
        assertEquals("orb1", new JSONObject(receipt).getString("itemId"));
        assertEquals("1", new JSONObject(receipt).getString("payload"));
        assertFalse(InAppPurchaseAu.getLastPurchasesSignature().isEmpty());
        assertEquals(120, InAppPurchaseAu.getLastPurchasesPrice());

        // Unconsumed, the receipt is recovered by the next check.
        InAppPurchaseAu.targetOriginalJson = "";
        awaitEnd(onGameThread(InAppPurchaseAu::requestProductDataStart));
        assertEquals(4, InAppPurchaseAu.getStatus());
        assertEquals(receipt, InAppPurchaseAu.getLastPurchasesResultJson());

        InAppPurchaseAu.setBuyProductId("orb1");
        InAppPurchaseAu.finishTransaction();
        // 100 right after finishTransaction; the consume result arrives on the UI thread and sets
        // 101.
        assertEquals(100, InAppPurchaseAu.getStatus());
        shadowOf(getMainLooper()).idle();
        assertEquals(101, InAppPurchaseAu.getStatus());
        assertEquals("", InAppPurchaseAu.getLastPurchasesResultProductId());
        assertEquals(asList(), Game.calls("setLastAppStoreError"));

        // Consumed: nothing left to recover, and a second consume fails.
        awaitEnd(onGameThread(InAppPurchaseAu::requestProductDataStart));
        assertEquals(3, InAppPurchaseAu.getStatus());
        InAppPurchaseAu.setBuyProductId("orb1");
        InAppPurchaseAu.finishTransaction();
        shadowOf(getMainLooper()).idle();
        // A second consume of the same receipt fails with -996 and error 699976.
        assertEquals(-996, InAppPurchaseAu.getStatus());
        assertEquals("", InAppPurchaseAu.getLastPurchasesResultProductId());
        assertEquals(asList("setLastAppStoreError(699976)"), Game.calls("setLastAppStoreError"));
    }

    @Test
    public void withoutAuMarketNothingIsAsked() {
        start();
        assertFalse(ALMLManager.getInstance().isConnected());
        InAppPurchaseAu.requestProductDataStart();
        assertEquals(-999, InAppPurchaseAu.getStatus());
        buy("orb1");
        assertEquals(-997, InAppPurchaseAu.getStatus());
        InAppPurchaseAu.finishTransaction();
        assertEquals(-999, InAppPurchaseAu.getStatus());
        // Without a connected market each of the three calls reports 699999.
        assertEquals(asList("setLastAppStoreError(699999)", "setLastAppStoreError(699999)",
                "setLastAppStoreError(699999)"), Game.calls("setLastAppStoreError"));
    }

    @Test
    public void checkFailsOnMarketErrorSecondCallAndTimeout() throws Exception {
        AuMarket.installSilent();
        start();
        Thread first = onGameThread(InAppPurchaseAu::requestProductDataStart);
        // Spins until the first check waits on the market's receipt callback, so the second call
        // meets a check in progress.
        while (InAppPurchaseAu.receiptState != InAppPurchaseAu.ReceiptCallbackState.CALLBACK_WAKE) {
            Thread.sleep(1);
        }
        // A check started while another waits fails at once, reporting 700002.
        InAppPurchaseAu.requestProductDataStart();
        assertEquals(-999, InAppPurchaseAu.getStatus());
        // Market error -99 ends the waiting check with 699901.
        AuMarket.fail(-99);
        awaitEnd(first);
        assertEquals(-999, InAppPurchaseAu.getStatus());
        assertEquals(asList("setLastAppStoreError(700002)", "setLastAppStoreError(699901)"),
                Game.calls("setLastAppStoreError"));

        Game.reset();
        // already past at the first look, so the wait does not hang on another thread's view of the clock
        InAppPurchaseAu.receiptTimeoutMillis = -1;
        awaitEnd(onGameThread(InAppPurchaseAu::requestProductDataStart));
        assertEquals(-999, InAppPurchaseAu.getStatus());
        assertEquals(asList("setLastAppStoreError(700003)"), Game.calls("setLastAppStoreError"));
    }

    @Test
    public void buyIsCancelledFailsOrIsRefusedByTheGame() throws Exception {
        AuMarket.install();
        start();
        buy("orb1");
        AuMarket.cancel();
        assertEquals(-998, InAppPurchaseAu.getStatus());
        buy("orb1");
        AuMarket.fail(-99);
        assertEquals(-997, InAppPurchaseAu.getStatus());
        // An empty product id fails with 700001; the earlier cancel reported no error.
        buy("");
        assertEquals(-997, InAppPurchaseAu.getStatus());
        assertEquals(asList("setLastAppStoreError(699901)", "setLastAppStoreError(700001)"),
                Game.calls("setLastAppStoreError"));
        // An invitation id of 0 gets the buy refused with -995.
        Game.invitationId = 0;
        buy("orb1");
        assertEquals(-995, InAppPurchaseAu.getStatus());
    }
}
