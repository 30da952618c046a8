package jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util;

import java.util.HashMap;
import java.util.Map;

/** What the store told about the products: owned purchases and product details, by product id. */
public class Inventory {
    /**
     * Keyed by product id; a later entry with the same id replaces the earlier one.
     */
    public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
    public Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    public Inventory() {}

    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }
    /**
     * Null when the product id has no entry.
     */
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }
    public boolean hasDetails(String sku) { return skuMap.containsKey(sku); }
    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }
}
