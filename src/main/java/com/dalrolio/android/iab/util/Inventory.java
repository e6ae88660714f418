/*
 * Holds the result of an inventory query as two maps keyed by SKU, one of product details and one
 * of owned purchases. Package-private add methods fill them and public getters read them. The list
 * getters return new lists, so callers cannot alter the maps through them.
 */
package com.dalrolio.android.iab.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What an inventory query found: the details of the asked products and the purchases owned. */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** The owned SKUs of one item type ("inapp" or "subs"). */
    List<String> getAllOwnedSkus(String itemType) {
        // Matching is exact and case-sensitive, and the order follows the map's unspecified
        // iteration order.
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    /**
     * A second purchase with the same SKU replaces the first, as addSkuDetails does for details.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
