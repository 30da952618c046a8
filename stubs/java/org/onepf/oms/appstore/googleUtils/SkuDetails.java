/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.SkuDetails: a product's details as the
 * store lists them (JSON). b() and c() are the obfuscated getItemType() and getJson().
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        // This stub reads only productId, while the library's SkuDetails also reads the title,
        // price and description.
        this.sku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String b() { return itemType; }
    public String c() { return json; }
    public String getSku() { return sku; }
}
