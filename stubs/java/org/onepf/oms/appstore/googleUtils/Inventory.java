/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.Inventory, with the obfuscated names
 * the game uses: a = product details by product id, b = owned purchases by product id.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public final Map<String, SkuDetails> a = new HashMap<String, SkuDetails>();
    public final Map<String, Purchase> b = new HashMap<String, Purchase>();

    /** Whether the product is owned (bought and not consumed). */
    public boolean a(String sku) { return b.containsKey(sku); }
}
