/*
 * In the onestore build, purchase, query and consume go through OneStoreActivity. Each stops at
 * the check for a purchase key in string resources, before any server request.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.HostTest;

/** ONE store (build with -Dstore=onestore): StoreManager through OneStoreActivity up to its key check. */
public class OneStorePurchaseTest extends HostTest {
    @Test
    public void purchaseWithoutStoreKeyFails() throws Exception {
        initAndLogin("g1");
        // The missing key fails the purchase at once, so no /BillingPayload request is made.
        String printed = run("StoreManager.purchaseItem gem_100 order-1");
        assertTrue(printed, printed.contains("started OneStoreActivity")
                && printed.contains("Purchase Failed: not found purchase key in string resources")
                && printed.contains("log escape: purchaseFailed(24)") && printed.contains("finished OneStoreActivity"));
        assertTrue(host.server.requests("/BillingPayload").isEmpty());
    }

    @Test
    public void queryAndConsumeWithoutStoreKeyFail() throws Exception {
        initAndLogin("g1");
        // The query just ends with purchaseQueryEnd and reports no items.
        String printed = run("StoreManager.queryItems");
        assertTrue(printed, printed.contains("started OneStoreActivity") && printed.contains("log escape: purchaseQueryEnd()"));
        assertFalse(printed, printed.contains("purchaseQuery("));
        // The consume arguments are product, superlanding and order id. The missing key turns into
        // "Consume Failed".
        printed = run("StoreManager.consumeItem gem_100 superlanding order-1");
        assertTrue(printed, printed.contains("started OneStoreActivity")
                && printed.contains("log escape: Consume Failed: not found purchase key in string resources"));
    }
}
