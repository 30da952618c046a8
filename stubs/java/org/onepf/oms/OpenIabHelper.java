/*
 * Stand-in for OpenIAB's org.onepf.oms.OpenIabHelper, with the obfuscated names the game uses
 * (Options.e = verify mode, Options.f = store name -> public key). It serves one store, the
 * SoftBank store app (package com.lorrivia.xgen): setup fails when that app is not installed;
 * products, owned purchases and consumes are asked of the store's billing provider
 * (content://com.lorrivia.xgen.billing); a purchase opens the store's purchase screen with
 * startActivityForResult, and its answer comes back through handleActivityResult. Async results
 * are delivered on the main looper. Signatures are not verified (the game asks for verify mode 1,
 * skip).
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class OpenIabHelper {

    public static class Options {
        public int e;
        public Map<String, String> f;
    }

    private static final String STORE = "com.lorrivia.xgen";
    private static final Uri BILLING = Uri.parse("content://com.lorrivia.xgen.billing");
    private static final String ITEM_TYPE_INAPP = "inapp";
    // Google's billing response codes, which OpenIAB passes on, and IabHelper's own.
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int BAD_RESPONSE = -1002;
    private static final int USER_CANCELLED = -1005;

    private static boolean debugLog = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int purchaseRequestCode;
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener;

    public OpenIabHelper(Context context, Options options) {
        this.context = context.getApplicationContext();
    }

    public static void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private static void logDebug(String message) {
        if (debugLog) {
            Log.d("OpenIabHelper", message);
        }
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    context.getPackageManager().getPackageInfo(STORE, 0);
                    result = new IabResult(0, "Setup successful.");
                } catch (PackageManager.NameNotFoundException e) {
                    result = new IabResult(BILLING_UNAVAILABLE, "No suitable appstore was found");
                }
                logDebug("startSetup: " + result);
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void dispose() {
        purchaseListener = null;
    }

    /** Asks the store's billing provider; a store that is not there gives no answer. */
    private Bundle call(String method, Bundle extras) throws IabException {
        Bundle answer = context.getContentResolver().call(BILLING, method, context.getPackageName(), extras);
        int response = (answer == null) ? BILLING_UNAVAILABLE : answer.getInt("RESPONSE_CODE");
        if (response != 0) {
            throw new IabException(new IabResult(response, "Error " + method));
        }
        return answer;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            Bundle owned = call("getPurchases", null);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i), STORE);
                inventory.b.put(purchase.getSku(), purchase);
            }
            if (querySkuDetails && moreSkus != null) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                for (String json : call("getSkuDetails", query).getStringArrayList("DETAILS_LIST")) {
                    SkuDetails details = new SkuDetails(ITEM_TYPE_INAPP, json);
                    inventory.a.put(details.getSku(), details);
                }
            }
        } catch (JSONException e) {
            throw new IabException(new IabResult(BAD_RESPONSE, "Error parsing JSON response"));
        }
        logDebug("queryInventory: " + inventory.b.keySet() + " owned, " + inventory.a.keySet() + " listed");
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final IabHelper.QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Inventory inventory = queryInventory(querySkuDetails, moreSkus);
                    listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
                } catch (IabException e) {
                    listener.onQueryInventoryFinished(e.getResult(), null);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putString("purchaseToken", purchase.getToken());
                IabResult result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
                try {
                    call("consume", extras);
                } catch (IabException e) {
                    result = e.getResult();
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** Opens the store's purchase screen; its answer must be handed to handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent(STORE + ".BUY").setPackage(STORE)
                .putExtra("packageName", context.getPackageName())
                .putExtra("productId", sku)
                .putExtra("developerPayload", extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        IabHelper.OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
        } else if (data == null || resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Null data in purchase result."), null);
        } else if (data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            listener.onIabPurchaseFinished(new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item."), null);
        } else {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"), STORE);
                listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }
}
