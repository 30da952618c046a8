package jp.co.oblato.monsterstrike_stadium;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import java.util.Arrays;
import java.util.Collections;

import libmonsterstrike.Game;
import libmonsterstrike.PlayStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Play Store in-app purchase, as the game drives it through InAppPurchase. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    private InAppBillingService store;
    private MonsterStrikeStadium activity;

    @Before
    public void setUp() {
        // Each test starts at status 1 with no product ids requested.
        Game.reset();
        InAppPurchaseBase.mPurchaseStatus = 1;
        InAppPurchaseBase.resetRequestProductId();
    }

    /** Starts the game, with or without the Play Store on the device; setup runs in onCreate. */
    private void start(boolean playStore) {
        if (playStore) {
            // Two products for sale; orb9, asked for below, is not sold.
            store = PlayStore.install().addProduct("orb1", "Orb x1", "¥120", "One orb")
                    .addProduct("orb5", "Orb x5", "¥480", "Five orbs");
        }
        activity = Robolectric.buildActivity(MonsterStrikeStadium.class).setup().get();
    }

    /** The game's product check runs off the UI thread (it blocks on the store). */
    private static void requestProductData() throws InterruptedException {
        // Joining without idling the main looper works because the check needs nothing run on it.
        Thread thread = new Thread(InAppPurchase::requestProductDataStart);
        thread.start();
        thread.join();
    }

    /** The game starts buying; the person pays on the store's screen. Returns the screen's result. */
    private Intent payFor(String productId) {
        InAppPurchase.setBuyProductId(productId);
        InAppPurchase.startBuyProduct();
        // Returns the Intent the store's purchase screen sends back after paying.
        return store.pay();
    }

    /** The purchase screen's result reaches the activity as Android hands it over. */
    private void deliver(int resultCode, Intent data) {
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        // Reuses the request code the screen was started with, so the activity routes the result
        // to billing.
        shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, data);
    }

    /** Lets the UI thread run the store's answers until the game's status is the one expected. */
    private static void awaitStatus(int status) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds, before the assertion fails.
        for (int i = 0; i < 500 && InAppPurchase.getStatus() != status; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(status, InAppPurchase.getStatus());
    }

    @Test
    public void setupConnectsToTheStoreAndServiceCanBeDisposedAndChecked() {
        start(true);
        assertTrue(MonsterStrikeStadium.isIabService());

        MonsterStrikeStadium.disposeIabService();
        assertFalse(MonsterStrikeStadium.isIabService());

        MonsterStrikeStadium.checkIabService();
        shadowOf(getMainLooper()).idle();
        assertTrue(MonsterStrikeStadium.isIabService());
        // Reconnecting leaves status 1 and reports no error.
        assertEquals(1, InAppPurchase.getStatus());
        assertTrue(Game.calls("setLastAppStoreError").isEmpty());
    }

    @Test
    public void setupWithoutStoreFailsAndStopsTheProductCheck() throws Exception {
        start(false);
        assertFalse(MonsterStrikeStadium.isIabService());
        assertEquals(-999, InAppPurchase.getStatus());
        // 400003: setup found no store.
        assertEquals(Arrays.asList("setLastAppStoreError(400003)"), Game.calls("setLastAppStoreError"));

        InAppPurchase.setProductId("orb1");
        requestProductData();
        assertEquals(-999, InAppPurchase.getStatus());
        // The failed check reports nothing further: still one error.
        assertEquals(1, Game.calls("setLastAppStoreError").size());
    }

    @Test
    public void productCheckGivesDetailsAndFindsAnUnconsumedPurchase() throws Exception {
        start(true);
        InAppPurchase.setProductId("orb1");
        InAppPurchase.setProductId("orb5");
        InAppPurchase.setProductId("orb9");
        requestProductData();
        assertEquals(3, InAppPurchase.getStatus());
        assertEquals("Orb x1", InAppPurchase.getProductTitle("orb1"));
        assertEquals("¥120", InAppPurchase.getProductPrice("orb1"));
        assertEquals("Five orbs", InAppPurchase.getProductDescription("orb5"));
        // A product the store does not sell reads as ERROR.
        assertEquals("ERROR", InAppPurchase.getProductTitle("orb9"));
        assertEquals(0, InAppPurchase.isProductPurchased("orb5"));

        // Paid, but the game never heard the result (it was closed): the check recovers it.
        Intent paid = payFor("orb5");
        requestProductData();
        assertEquals(4, InAppPurchase.getStatus());
        String json = paid.getStringExtra("INAPP_PURCHASE_DATA");
        assertEquals("orb5", InAppPurchase.getLastPurchasesResultProductId());
        assertEquals(new JSONObject(json).getString("orderId"), InAppPurchase.getLastPurchasesResultOrderId());
        assertEquals(json, InAppPurchase.getLastPurchasesResultJson());
        assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), InAppPurchase.getLastPurchasesSignature());
        assertEquals(1, InAppPurchase.isProductPurchased("orb5"));

        // With no product ids asked for, nothing owned is looked for.
        InAppPurchase.resetRequestProductId();
        requestProductData();
        assertEquals(3, InAppPurchase.getStatus());
        // Each of the three checks reported error 0.
        assertEquals(Collections.nCopies(3, "setLastAppStoreError(0)"), Game.calls("setLastAppStoreError"));
    }

    @Test
    public void buyIsPaidCancelledRefusedOrStoppedByInvitationId() throws Exception {
        start(true);
        Game.prices.put("orb1", 120);
        InAppPurchase.setBuyProductId("orb1");
        InAppPurchase.startBuyProduct();
        assertEquals(7, InAppPurchase.getStatus());
        assertEquals(826, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent paid = store.pay();
        deliver(Activity.RESULT_OK, paid);
        assertEquals(8, InAppPurchase.getStatus());
        String json = paid.getStringExtra("INAPP_PURCHASE_DATA");
        assertEquals(new JSONObject(json).getString("orderId"), InAppPurchase.getLastPurchasesResultOrderId());
        assertEquals(json, InAppPurchase.getLastPurchasesResultJson());
        assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), InAppPurchase.getLastPurchasesSignature());
        assertEquals(120, InAppPurchase.getLastPurchasesPrice());
        assertEquals("1", new JSONObject(json).getString("developerPayload"));

        InAppPurchase.setBuyProductId("orb5");
        InAppPurchase.startBuyProduct();
        deliver(Activity.RESULT_CANCELED, store.cancel());
        assertEquals(-998, InAppPurchase.getStatus());
        assertTrue(Game.calls("setLastAppStoreError").isEmpty());

        // orb1 is owned until consumed: the store refuses to sell it again (7, item already owned).
        InAppPurchase.setBuyProductId("orb1");
        InAppPurchase.startBuyProduct();
        assertEquals(-997, InAppPurchase.getStatus());
        assertEquals(Arrays.asList("setLastAppStoreError(400007)"), Game.calls("setLastAppStoreError"));

        ShadowActivity.IntentSenderRequest lastScreen = shadowOf(activity).getLastIntentSenderRequest();
        InAppPurchase.setBuyProductId("orb5");
        // Both 0 and -1 refuse the buy with -995 and open no purchase screen.
        for (int invitationId : new int[] {0, -1}) {
            Game.invitationId = invitationId;
            InAppPurchase.startBuyProduct();
            assertEquals(-995, InAppPurchase.getStatus());
        }
        // Same request object: no new purchase screen was started.
        assertSame(lastScreen, shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void finishTransactionConsumesThePurchaseOrReportsTheFailure() throws Exception {
        start(true);
        InAppPurchase.setProductId("orb1");
        payFor("orb1");
        requestProductData();
        assertEquals(4, InAppPurchase.getStatus());
        InAppPurchase.finishTransaction();
        assertEquals(100, InAppPurchase.getStatus());
        awaitStatus(101);
        requestProductData();
        assertEquals(3, InAppPurchase.getStatus());

        // Consumed elsewhere (another device) after the game's query found it: the consume fails.
        payFor("orb1");
        requestProductData();
        InAppPurchase.finishTransaction();
        // Polls up to about 5 seconds until the main looper has work queued by finishTransaction.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        String token = new JSONObject(InAppPurchase.getLastPurchasesResultJson()).getString("purchaseToken");
        // Consumes the token straight through the store's binder, as another device would; 3 is
        // the billing API version.
        IInAppBillingService.Stub.asInterface(store.onBind(null)).consumePurchase(3, activity.getPackageName(), token);
        awaitStatus(-996);
        // Index 3 comes after the error codes of the three earlier checks.
        assertEquals("setLastAppStoreError(400008)", Game.calls("setLastAppStoreError").get(3));
    }
}
