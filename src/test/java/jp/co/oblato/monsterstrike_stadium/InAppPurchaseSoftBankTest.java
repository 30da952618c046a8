package jp.co.oblato.monsterstrike_stadium;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import libmonsterstrike.Game;
import libmonsterstrike.XgenStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** SoftBank store (OpenIAB) in-app purchase, as the game drives InAppPurchaseSoftBank. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseSoftBankTest {

    private MonsterStrikeStadium game;

    @Before
    public void setUp() {
        // The requested product list is static; reset it, then ask for orb1 so every check
        // includes it.
        InAppPurchaseBase.resetRequestProductId();
        InAppPurchaseBase.setProductId("orb1");
    }

    /** Starts the game, then sets SoftBank billing up as onCreate does in the softbank build. */
    private void start() {
        game = Robolectric.buildActivity(MonsterStrikeStadium.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Game.reset(); // this build's onCreate also set up the Play Store: not part of the SoftBank run
        InAppPurchaseBase.mPurchaseStatus = 1;
        InAppPurchaseSoftBank.setup(game, game.getApplicationContext());
        shadowOf(getMainLooper()).idle();
    }

    /** The game starts buying; returns the store's purchase screen that opened. */
    private Intent buy(String productId) {
        InAppPurchaseSoftBank.setBuyProductId(productId);
        InAppPurchaseSoftBank.startBuyProduct();
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // 826 must match the code deliver passes to handleActivityResult.
        assertEquals(826, screen.requestCode);
        return screen.intent;
    }

    /** The screen's result, as MonsterStrikeStadium.onActivityResult routes it in the softbank build. */
    private static void deliver(int resultCode, Intent data) {
        // handleActivityResult answers true only for the helper's own request code, so false would
        // mean the result was not taken.
        assertTrue(InAppPurchaseSoftBank.openIabHelper.handleActivityResult(826, resultCode, data));
    }

    @Test
    public void checkBuyRecoverAndFinish() throws Exception {
        XgenStore.install();
        XgenStore.sell("orb1", "Orb x1", "¥120", "One orb");
        start();
        assertTrue(InAppPurchaseSoftBank.isIabService());
        InAppPurchaseSoftBank.requestProductDataStart();
        assertEquals(3, InAppPurchaseSoftBank.getStatus());
        assertEquals("Orb x1", InAppPurchaseBase.getProductTitle("orb1"));
        // 0: not owned yet.
        assertEquals(0, InAppPurchaseBase.isProductPurchased("orb1"));

        Game.prices.put("orb1", 120);
        Intent paid = XgenStore.pay(buy("orb1"));
        assertEquals(7, InAppPurchaseSoftBank.getStatus());
        deliver(Activity.RESULT_OK, paid);
        assertEquals(8, InAppPurchaseSoftBank.getStatus());
        assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), InAppPurchaseBase.getLastPurchasesResultJson());
        assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), InAppPurchaseBase.getLastPurchasesSignature());
        assertEquals(120, InAppPurchaseBase.getLastPurchasesPrice());

        // Owned and not consumed: the next check recovers it.
        InAppPurchaseBase.targetOriginalJson = "";
        InAppPurchaseSoftBank.requestProductDataStart();
        assertEquals(4, InAppPurchaseSoftBank.getStatus());
        // 1: owned until consumed.
        assertEquals(1, InAppPurchaseBase.isProductPurchased("orb1"));
        assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), InAppPurchaseBase.getLastPurchasesResultJson());

        // Finished twice: the first consume goes through, the second finds it consumed.
        InAppPurchaseSoftBank.finishTransaction();
        assertEquals(100, InAppPurchaseSoftBank.getStatus());
        InAppPurchaseSoftBank.finishTransaction();
        // Three single steps let the first consume reach 101 before the second one reports.
        shadowOf(getMainLooper()).runOneTask();
        shadowOf(getMainLooper()).runOneTask();
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(101, InAppPurchaseSoftBank.getStatus());
        shadowOf(getMainLooper()).idle();
        assertEquals(-996, InAppPurchaseSoftBank.getStatus());
        assertEquals(asList("setLastAppStoreError(0)", "setLastAppStoreError(0)", "setLastAppStoreError(800008)"),
                Game.calls("setLastAppStoreError"));
        InAppPurchaseSoftBank.requestProductDataStart();
        // Once consumed, a check finds nothing owned again: 3.
        assertEquals(3, InAppPurchaseSoftBank.getStatus());
    }

    @Test
    public void setupFailsWithoutTheStore() {
        start();
        assertFalse(InAppPurchaseSoftBank.isIabService());
        assertEquals(-999, InAppPurchaseSoftBank.getStatus());
        // Without the store, setup fails with 800003 and leaves status -999.
        assertEquals(asList("setLastAppStoreError(800003)"), Game.calls("setLastAppStoreError"));
    }

    @Test
    public void buyIsCancelledRefusedOrStoppedByTheGame() throws Exception {
        XgenStore.install();
        start();
        buy("orb1");
        deliver(Activity.RESULT_CANCELED, null);
        assertEquals(-998, InAppPurchaseSoftBank.getStatus());
        deliver(Activity.RESULT_OK, XgenStore.pay(buy("orb1"))); // the store does not sell it
        assertEquals(-997, InAppPurchaseSoftBank.getStatus());
        // Only the unsold item reports an error; the cancel reports none.
        assertEquals(asList("setLastAppStoreError(800004)"), Game.calls("setLastAppStoreError"));
        Game.invitationId = 0;
        // With invitation id 0 the buy stops before any store screen opens.
        InAppPurchaseSoftBank.startBuyProduct();
        assertEquals(-995, InAppPurchaseSoftBank.getStatus());
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());
    }
}
