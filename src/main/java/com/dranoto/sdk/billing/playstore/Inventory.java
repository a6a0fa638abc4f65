/*
 * Holds verified purchases keyed by sku in a LinkedHashMap that only this package fills. A second
 * purchase of the same sku replaces the first but keeps the first one's position.
 */
package com.dranoto.sdk.billing.playstore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases by sku, in the order the store listed them.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public List<String> getAllOwnedSkus() {
        // Returns a copy, so changing the list leaves the inventory untouched.
        return new ArrayList<>(purchases.keySet());
    }

    /**
     * Returns null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
