package jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3), after the classic
 * TrivialDrive sample's helper. Purchase signatures are not checked here: the store's word that a
 * purchase is paid is what counts. Async methods work on a thread of their own and call their
 * listener on the UI thread.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own codes are negative, so they never clash with the store's response codes,
     * which are zero or above.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private Context mContext;
    /**
     * Bound to the main looper, which is how async results reach the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Volatile because these flags are set on the UI thread and read by the worker threads of the
     * async calls.
     */
    private volatile boolean mSetupDone = false;
    private volatile boolean mDisposed = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set only when a purchase screen is actually started.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** base64PublicKey: the app's licence key; unused, as signatures are not checked. */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context, so the binding does not hold on to an activity.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the store's billing service; the listener hears whether in-app billing v3 is there. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener never hears
                // of it.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Setup counts as done only if in-app items are supported at API 3; any other
                // code, including a remote failure (-1001), reaches the listener as a failure.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Setup finished: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the bind to the Play Store's own package.
        serviceIntent.setPackage("com.android.vending");
        // If no such service exists or binding fails, the listener hears code 3 at once and
        // onServiceConnected never runs. An empty query skips bindService altogether.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Set up and not disposed. */
    public boolean isSetupDone() {
        return mSetupDone && !mDisposed;
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        // A second dispose skips unbinding, since both fields are null by then.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        // From here on, every method that checks setup throws IllegalStateException.
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!isSetupDone()) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Starts the store's purchase screen; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        // Throws IllegalStateException before setup succeeds or after dispose.
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Remembered just before the screen starts; a failed store request leaves both
                // fields as they were.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The result goes to act's onActivityResult, which must pass it on to
                // handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        logDebug("launchPurchaseFlow: " + result);
        // Failures after the setup check reach the listener with a null purchase instead of being
        // thrown.
        listener.onIabPurchaseFinished(result, null);
    }

    /** Hands the purchase screen's result to the purchase listener; false for other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the setup check, so other requests' results return false even after
        // dispose.
        if (requestCode != mRequestCode) return false;
        checkSetupDone("handleActivityResult");
        IabResult result;
        Purchase purchase = null;
        // A cancel is reported as such even when data is null.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchashing item.");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Both extras must be present, although the signature is only stored.
            if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase finished: " + result);
        // The listener is null when this helper never launched a purchase.
        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Owned purchases and, if asked, details of those and of moreSkus. Blocks: not on the UI thread. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            String packageName = mContext.getPackageName();
            // A null continuation token asks for the first page of owned items.
            Bundle owned = mService.getPurchases(3, packageName, ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).", null);
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Entry i of the data list pairs with entry i of the signature list.
            if (owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST) == null || purchaseDataList == null || signatureList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.", null);
            }
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i));
                // Keyed by product id; if two purchases share an id, the later one is kept.
                inv.purchaseMap.put(purchase.getSku(), purchase);
            }
            if (querySkuDetails) {
                // Owned products come first, then any moreSkus not yet listed; for example, owned
                // [a] and moreSkus [a, b] ask for [a, b].
                ArrayList<String> skuList = new ArrayList<String>(inv.purchaseMap.keySet());
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skuList.contains(sku)) skuList.add(sku);
                    }
                }
                // With no products to ask about, the details call is skipped and skuMap stays
                // empty.
                if (!skuList.isEmpty()) {
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
                    Bundle skuDetails = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, querySkus);
                    ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                    // Without a details list, the store's code is used if it is an error, else
                    // -1002, so the thrown result is never a success.
                    if (detailsList == null) {
                        response = skuDetails.getInt(RESPONSE_CODE);
                        throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                                "Error refreshing inventory (querying prices of items).", null);
                    }
                    for (String json : detailsList) {
                        SkuDetails details = new SkuDetails(ITEM_TYPE_INAPP, json);
                        inv.skuMap.put(details.getSku(), details);
                    }
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Checked on the caller's thread, so misuse throws here rather than on the worker thread.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success; on failure the exception's result replaces it and inv stays
                // null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                final IabResult resultF = result;
                final Inventory invF = inv;
                // After dispose the listener is not called; a post made before dispose still runs.
                if (!mDisposed) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(resultF, invF);
                        }
                    });
                }
            }
        }).start();
    }

    /** Consumes an owned purchase so it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // A missing or empty token fails with -1007 without calling the store.
                if (token == null || token.equals("")) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        // The store's code is passed through; only 0 means the item can be bought
                        // again.
                        int response = mService.consumePurchase(3, mContext.getPackageName(), token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult resultF = result;
                logDebug("Consume finished: " + result);
                if (!mDisposed) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The purchase comes back with the result, so one listener can serve
                            // several consumes.
                            listener.onConsumeFinished(purchase, resultF);
                        }
                    });
                }
            }
        }).start();
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
