/*
 * Stand-in for the Play Store's in-app billing service (API version 3, bound with
 * "com.android.vending.billing.InAppBillingService.BIND"). It keeps in memory a catalogue (given
 * by a test or the launcher with addProduct) and the purchases owned. Nothing is owned at first
 * and nothing is paid by itself: getBuyIntent only opens the purchase screen, and the purchase
 * goes through only when the person (a test's own call) pays with pay().
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {

    /** The action of the purchase screen that getBuyIntent's PendingIntent opens. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    /** The developer's key pair the store signs purchase data with. */
    private static KeyPair key;

    /** Product id -> details JSON. */
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    /** Product id -> {purchase JSON, signature, purchase token}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    /** {package, product id, developer payload} of the purchase on screen, or null. */
    private String[] started;
    private int orders;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Subscriptions ("subs") get BILLING_UNAVAILABLE here, while the Play Store answers OK
            // where they are supported.
            return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            synchronized (InAppBillingService.this) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (catalogue.containsKey(sku)) details.add(catalogue.get(sku));
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            synchronized (InAppBillingService.this) {
                int response = !catalogue.containsKey(sku) ? ITEM_UNAVAILABLE : owned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK;
                bundle.putInt("RESPONSE_CODE", response);
                if (response == OK) {
                    started = new String[] {packageName, sku, developerPayload};
                    Intent screen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending").putExtra("productId", sku);
                    bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
            synchronized (InAppBillingService.this) {
                // The type and continuationToken are ignored. Every owned product comes back in
                // one page, where the Play Store lists only the asked type.
                for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                    skus.add(purchase.getKey());
                    data.add(purchase.getValue()[0]);
                    signatures.add(purchase.getValue()[1]);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.this) {
                for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
                    if (it.next()[2].equals(purchaseToken)) {
                        it.remove();
                        return OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Puts a product in the catalogue. */
    public synchronized InAppBillingService addProduct(String productId, String title, String price, String description) {
        Map<String, Object> details = new LinkedHashMap<String, Object>();
        details.put("productId", productId);
        details.put("type", "inapp");
        details.put("price", price);
        details.put("title", title);
        details.put("description", description);
        catalogue.put(productId, new JSONObject(details).toString());
        return this;
    }

    /** The person pays the purchase on screen: it is owned from now on. Returns the screen's result data. */
    public synchronized Intent pay() {
        if (started == null) throw new IllegalStateException("No purchase screen is open.");
        String token = UUID.randomUUID().toString();
        Map<String, Object> purchase = new LinkedHashMap<String, Object>();
        purchase.put("orderId", String.format(Locale.ROOT, "GPA.1234-5678-9012-%05d", ++orders));
        purchase.put("packageName", started[0]);
        purchase.put("productId", started[1]);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", started[2]);
        purchase.put("purchaseToken", token);
        String json = new JSONObject(purchase).toString();
        String signature = sign(json);
        owned.put(started[1], new String[] {json, signature, token});
        started = null;
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /** The person backs out of the purchase on screen. Returns the screen's result data. */
    public synchronized Intent cancel() {
        started = null;
        return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
    }

    private static synchronized String sign(String data) {
        try {
            // The key is made once per process, so these signatures do not match the app's public
            // key from the Play Console.
            if (key == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                key = generator.generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
