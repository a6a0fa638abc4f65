/*
 * Tests the Play Store build in two parts. StoreManager commands go through GooglePurchaseActivity
 * and fail at its purchase-key check. BillingHelper is driven directly with StoreKeys.publicKey
 * against BillingStoreService, whose purchases are signed with StoreKeys.sign. Listener callbacks
 * store their arguments in answer, and idle runs the main looper so posted callbacks finish before
 * assertions. setUp must run before any other helper call.
 */
package kr.co.meltazo.escape;

import static kr.co.meltazo.escape.StoreKeys.purchase;
import static kr.co.meltazo.escape.StoreKeys.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.BillingStoreService;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.billing.playstore.BillingHelper;
import com.dranoto.sdk.billing.playstore.BillingResult;
import com.dranoto.sdk.billing.playstore.Inventory;
import com.dranoto.sdk.billing.playstore.Purchase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import host.HostTest;

/** The Play Store (google): StoreManager through GooglePurchaseActivity, and BillingHelper behind its key check. */
public class PlayStorePurchaseTest extends HostTest {
    /**
     * Each test that calls setUp gets a fresh helper.
     */
    private BillingHelper helper;
    /** The arguments of the last listener call. */
    private Object[] answer;

    @Test
    public void purchaseWithoutStoreKeyFails() throws Exception {
        initAndLogin("g1");
        String printed = run("StoreManager.purchaseItem gem_100 order-1");
        assertTrue(printed, printed.contains("started GooglePurchaseActivity")
                && printed.contains("Purchase Failed: not found purchase key in string resources")
                && printed.contains("log escape: purchaseFailed(24)") && printed.contains("finished GooglePurchaseActivity"));
        assertTrue(host.server.requests("/BillingPayload").isEmpty());
    }

    @Test
    public void queryWithoutStoreKeyOnlyEnds() throws Exception {
        initAndLogin("g1");
        String printed = run("StoreManager.queryItems");
        assertTrue(printed, printed.contains("started GooglePurchaseActivity") && printed.contains("log escape: purchaseQueryEnd()"));
        assertFalse(printed, printed.contains("purchaseQuery("));
    }

    @Test
    public void consumeWithoutStoreKeyFails() throws Exception {
        initAndLogin("g1");
        String printed = run("StoreManager.consumeItem gem_100 superlanding order-1");
        assertTrue(printed, printed.contains("log escape: Consume Failed: not found purchase key in string resources"));
    }

    @Test
    public void consumeOfAnEmptyReceiptIsRefused() throws Exception {
        // PurchaseManager is called directly with an empty receipt. It refuses with "Parameter is
        // null" and passes that to the game's ConsumeCallback.
        PurchaseManager.getInstance().consume(host.top(), new ConsumableReceipt(), new ConsumeCallback(new StoreManager()));
        host.settle();
        String printed = host.pending();
        assertTrue(printed, printed.contains("log escape: Consume Failed: Parameter is null"));
    }

    @Test
    public void inventoryHoldsOnlyVerifiedPurchases() throws Exception {
        setUp();
        String owned = purchase("gem_100", "o1", "t1");
        // The owned purchase is signed over its own JSON, so it verifies and the inventory lists
        // it with the original JSON text.
        BillingStoreService.addOwned(owned, sign(owned));
        Inventory inventory = queryInventory();
        assertTrue(String.valueOf(answer[0]), ((BillingResult) answer[0]).isSuccess());
        assertEquals(Arrays.asList("gem_100"), inventory.getAllOwnedSkus());
        assertEquals(owned, inventory.getPurchase("gem_100").getOriginalJson());

        String forged = purchase("gem_200", "o2", "t2");
        // gem_200 carries the signature of different JSON. The next query answers response 33
        // instead of success, even though gem_100 is still owned.
        BillingStoreService.addOwned(forged, sign(owned));
        queryInventory();
        assertEquals(33, ((BillingResult) answer[0]).getResponse());
    }

    @Test
    public void purchaseFlowReturnsTheSignedPurchase() throws Exception {
        setUp();
        launch();
        String bought = purchase("gem_100", "o1", "t1");
        // Request code 7 is not the 1001 the flow was launched with, so the helper does not handle
        // it and returns false.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, null));
        // The matching code with a correctly signed reply is handled. The listener then receives
        // success and a Purchase built from that JSON.
        assertTrue(helper.handleActivityResult(1001, Activity.RESULT_OK, BillingStoreService.purchaseReply(bought, sign(bought))));
        idle();
        assertTrue(String.valueOf(answer[0]), ((BillingResult) answer[0]).isSuccess());
        assertEquals(bought, ((Purchase) answer[1]).getOriginalJson());
        assertEquals("o1", ((Purchase) answer[1]).getOrderId());
    }

    @Test
    public void purchaseFlowRefusesBadSignatureAndCancel() throws Exception {
        setUp();
        launch();
        String bought = purchase("gem_100", "o1", "t1");
        // A signature over other text fails the check, so the listener gets response 33 and no
        // Purchase.
        helper.handleActivityResult(1001, Activity.RESULT_OK, BillingStoreService.purchaseReply(bought, sign("another text")));
        idle();
        assertEquals(33, ((BillingResult) answer[0]).getResponse());
        assertNull(answer[1]);

        launch();
        // A second launch starts a new flow. A cancelled result then gives response 31, again with
        // no Purchase.
        helper.handleActivityResult(1001, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(31, ((BillingResult) answer[0]).getResponse());
        assertNull(answer[1]);
    }

    @Test
    public void consumeRemovesThePurchase() throws Exception {
        setUp();
        String owned = purchase("gem_100", "o1", "t1");
        BillingStoreService.addOwned(owned, sign(owned));
        Purchase purchase = queryInventory().getPurchase("gem_100");
        // The same purchase is consumed twice in one call. The listener's lists line up by index:
        // the first consume succeeds and the second fails. Afterwards the inventory is empty.
        helper.consumeAsync(Arrays.asList(purchase, purchase), (purchases, results) -> answer = new Object[]{purchases, results});
        idle();
        // answer[1] holds the per-purchase results, in the same order as the purchases passed in.
        List<?> results = (List<?>) answer[1];
        assertTrue(String.valueOf(results.get(0)), ((BillingResult) results.get(0)).isSuccess());
        assertTrue(String.valueOf(results.get(1)), ((BillingResult) results.get(1)).isFailure());
        assertTrue(queryInventory().getAllOwnedSkus().isEmpty());
    }

    /** BillingHelper with the tests' key, bound to the Play Store's billing service. */
    private void setUp() throws Exception {
        // The key must match StoreKeys.sign, otherwise every signed purchase would fail
        // verification.
        helper = new BillingHelper(host.top(), StoreKeys.publicKey());
        // Setup reports through the listener only once idle has run. It must succeed before
        // inventory, purchase or consume calls.
        helper.startSetup(result -> answer = new Object[]{result});
        idle();
        assertTrue(String.valueOf(answer[0]), ((BillingResult) answer[0]).isSuccess());
    }

    private Inventory queryInventory() {
        // Leaves the result in answer[0] and returns the inventory from answer[1], which may be
        // null when the query fails.
        helper.queryInventoryAsync((result, inventory) -> answer = new Object[]{result, inventory});
        idle();
        return (Inventory) answer[1];
    }

    /** Starts the store's purchase screen, which waits for its reply. */
    private void launch() throws Exception {
        // 1001 is the request code that handleActivityResult later matches, and "{}" is passed as
        // the final argument. The pending output must show the PURCHASE intent waiting for that
        // code.
        helper.launchPurchaseFlow(host.top(), "gem_100", 1001, (result, purchase) -> answer = new Object[]{result, purchase}, "{}");
        host.settle();
        String printed = host.pending();
        assertTrue(printed, printed.contains("com.android.vending.billing.PURCHASE") && printed.contains("(waits for result 1001)"));
    }

    /**
     * Runs every task queued on the main looper, so callbacks posted by BillingHelper have
     * finished before the test reads answer.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
