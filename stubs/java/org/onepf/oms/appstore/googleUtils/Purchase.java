/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.Purchase: an owned purchase, read from
 * the store's purchase data (JSON) and its signature. a() is the obfuscated getItemType().
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;

    /** appstoreName names the store that sold it; this stand-in knows only one store. */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature, String appstoreName) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // This stub drops appstoreName, while OpenIAB's Purchase keeps it for getAppstoreName().
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    public String a() { return itemType; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
}
