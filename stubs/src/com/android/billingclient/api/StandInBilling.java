// Stand-in for Google Play Billing (not served by any registry): what the store holds. No purchase exists unless a
// test's own call makes one with setPurchaseForTest; by default every purchase flow ends unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class StandInBilling {
    private static String nextProductId;
    private static String nextProductType;
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final List<String> FLOWS = new ArrayList<>();
    private static int orders;

    private StandInBilling() {
    }

    /** For tests only: the next billing flow ends paid for this product. */
    public static synchronized void setPurchaseForTest(String productId, String productType) {
        nextProductId = productId;
        nextProductType = productType;
    }

    /** For tests only: forget every purchase. */
    public static synchronized void resetForTest() {
        nextProductId = null;
        nextProductType = null;
        OWNED.clear();
        FLOWS.clear();
    }

    /** For tests only: the products whose purchase sheet was opened, in order. */
    public static synchronized List<String> flowsForTest() {
        return new ArrayList<>(FLOWS);
    }

    static synchronized Purchase takePurchase(String productId) {
        FLOWS.add(productId);
        if (nextProductId == null || !nextProductId.equals(productId)) return null;
        orders++;
        Purchase p = new Purchase(productId, nextProductType, "TEST.ORDER." + orders, "test-token-" + orders);
        nextProductId = null;
        OWNED.add(p);
        return p;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : OWNED) if (p.getProductType() == null || p.getProductType().equals(productType)) list.add(p);
        return list;
    }

    static synchronized boolean consume(String token) {
        for (Purchase p : OWNED) {
            if (p.getPurchaseToken().equals(token)) {
                OWNED.remove(p);
                return true;
            }
        }
        return false;
    }
}
