/*
 * Stand-in for the billing side of the SoftBank store app (package com.lorrivia.xgen), as a
 * content provider (authority com.lorrivia.xgen.billing) that OpenIAB's stand-in calls. It lists
 * the products the store sells, the purchases each app owns (bought and not consumed) and
 * consumes them. buy() is the store's purchase screen: it runs only when the user pays there, and
 * gives the screen's answer, a signed purchase or a refusal, in Google's billing codes.
 */
package com.lorrivia.xgen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XgenBilling extends ContentProvider {

    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** The store's signing key. */
    private static KeyPair key;

    /** What the store sells: product id -> details JSON. */
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    /** Owned purchases: purchase token -> {package, product id, purchase JSON, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private int orders = 0;

    public void sell(String productId, String title, String price, String description) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("title", title).put("price", price).put("description", description).toString());
    }

    /** The purchase screen, paid: the answer the screen returns for the intent that opened it. */
    public synchronized Intent buy(Intent request) throws GeneralSecurityException, JSONException {
        String packageName = request.getStringExtra("packageName");
        String productId = request.getStringExtra("productId");
        Intent answer = new Intent();
        if (!products.containsKey(productId)) {
            return answer.putExtra("RESPONSE_CODE", ITEM_UNAVAILABLE);
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(packageName) && purchase[1].equals(productId)) {
                return answer.putExtra("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            }
        }
        orders++;
        String token = packageName + "." + productId + "." + orders;
        String json = new JSONObject().put("orderId", String.format("XGEN.%08d", orders))
                .put("packageName", packageName).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", request.getStringExtra("developerPayload"))
                .put("purchaseToken", token).toString();
        String signature = sign(json);
        owned.put(token, new String[] { packageName, productId, json, signature });
        return answer.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static String sign(String data) throws GeneralSecurityException {
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** method: getSkuDetails, getPurchases or consume; arg: the asking app's package. */
    @Override
    public synchronized Bundle call(String method, String packageName, Bundle extras) {
        Bundle answer = new Bundle();
        int response = 0;
        if (method.equals("getSkuDetails")) {
            ArrayList<String> details = new ArrayList<String>();
            for (String productId : extras.getStringArrayList("ITEM_ID_LIST")) {
                if (products.containsKey(productId)) {
                    details.add(products.get(productId));
                }
            }
            answer.putStringArrayList("DETAILS_LIST", details);
        } else if (method.equals("getPurchases")) {
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] purchase : owned.values()) {
                if (purchase[0].equals(packageName)) {
                    data.add(purchase[2]);
                    signatures.add(purchase[3]);
                }
            }
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        } else if (method.equals("consume")) {
            String[] purchase = owned.get(extras.getString("purchaseToken"));
            if (purchase != null && purchase[0].equals(packageName)) {
                owned.remove(extras.getString("purchaseToken"));
            } else {
                response = ITEM_NOT_OWNED;
            }
        } else {
            response = ERROR;
        }
        answer.putInt("RESPONSE_CODE", response);
        return answer;
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
