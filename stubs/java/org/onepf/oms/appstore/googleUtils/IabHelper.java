/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.IabHelper: here only the listener
 * interfaces through which OpenIabHelper (stubs/java/org/onepf/oms) reports its results.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabHelper {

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
}
