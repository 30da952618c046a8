package jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details (JSON) as the store lists them. */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    /**
     * itemType is accepted but not kept.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // optString gives an empty string for any absent field.
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
}
