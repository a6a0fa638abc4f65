/*
 * Buys through the onestoreex build. StoreManager.purchaseItem starts OneStoreExActivity, which
 * asks /BillingPayload for a billing token and opens a billing page that calls IamPort.onResult
 * back. Any failure ends with purchaseFailed(24) and the activity closing. host.runPages lets a
 * test hold the page while it pays on the server.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

import host.HostTest;
import standin.GameServer;

/** ONE store through IamPort (build with -Dstore=onestoreex): BillingPayload, the billing page and its bridge. */
public class OneStoreExPurchaseTest extends HostTest {

    @Test
    public void unpaidPurchaseFails() throws Exception {
        initAndLogin("g1");
        // No payment was made on the server, so the page reports onResult(false, ...) and the
        // purchase fails.
        String printed = run("StoreManager.purchaseItem gem_100 order-1");
        assertTrue(printed, printed.contains("started OneStoreExActivity")
                && printed.contains("calls IamPort.onResult(false, Payment not completed)")
                && printed.contains("log escape: purchaseFailed(24)") && printed.contains("finished OneStoreExActivity"));
        // The payload request names the market and the product that were passed to purchaseItem.
        JSONObject request = host.server.requests("/BillingPayload").get(0).json();
        assertEquals("onestoreex", request.getString("market"));
        assertEquals("gem_100", request.getString("productID"));
    }

    @Test
    public void paidPurchaseReturnsTheEncryptedReceipt() throws Exception {
        initAndLogin("g1");
        // Pages are held so the purchase can be paid on the server first, using the billing token
        // from the /BillingPayload reply. Re-enabling pages and settling then lets the page
        // finish.
        host.runPages = false;
        run("StoreManager.purchaseItem gem_100 order-1");
        String token = new JSONObject(host.server.requests("/BillingPayload").get(0).reply)
                .getJSONObject("data").getString("billing_token");
        String receipt = "{\"imp_uid\":\"imp_1\",\"merchant_uid\":\"m_1\",\"amount\":1100}";
        assertTrue(host.server.pay(token, receipt));
        host.runPages = true;
        host.settle();
        String printed = host.pending();
        // purchaseSuccess has an empty first argument and the encrypted receipt second.
        // host.server.decrypt must give back the receipt JSON that was paid.
        Matcher success = Pattern.compile("log escape: purchaseSuccess\\(, (\\{.*\\})\\)").matcher(printed);
        assertTrue(printed, success.find() && printed.contains("finished OneStoreExActivity"));
        assertEquals(receipt, host.server.decrypt(success.group(1)));
    }

    @Test
    public void serverRefusalFails() throws Exception {
        initAndLogin("g1");
        // failNext makes the next /BillingPayload answer HTTP 200 with a bad-request result. The
        // activity logs "1001 / 1000:Forced failure" and fails.
        host.server.failNext("/BillingPayload", 200, GameServer.RESULT_BAD_REQUEST);
        String printed = run("StoreManager.purchaseItem gem_100 order-1");
        assertTrue(printed, printed.contains("log OneStoreExActivity: 1001 / 1000:Forced failure")
                && printed.contains("log escape: purchaseFailed(24)") && printed.contains("finished OneStoreExActivity"));
        // After the refusal, no IamPort billing request is made.
        assertTrue(host.server.requests("/IamPort/Billing").isEmpty());
    }

    @Test
    public void purchaseBeforeLoginFails() throws Exception {
        init();
        // Without a login, the purchase fails as a network error before any /BillingPayload
        // request is made.
        String printed = run("StoreManager.purchaseItem gem_100 order-1");
        assertTrue(printed, printed.contains("log escape: Purchase Failed: network error")
                && printed.contains("log escape: purchaseFailed(24)") && printed.contains("finished OneStoreExActivity"));
        assertTrue(host.server.requests("/BillingPayload").isEmpty());
    }
}
