// Stand-in for the ONE store IAP client's purchase (obfuscated b.a.b.a.x): the purchase JSON.
package b.a.b.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "orderId", "productId" and "purchaseToken" from the purchase JSON; absent fields read as
 * empty strings.
 */
public class x {
    private final String originalJson;
    private final String orderId;
    private final String productId;
    private final String purchaseToken;

    public x(String purchaseJson) throws JSONException {
        this.originalJson = purchaseJson;
        JSONObject jo = new JSONObject(purchaseJson);
        orderId = jo.optString("orderId");
        productId = jo.optString("productId");
        purchaseToken = jo.optString("purchaseToken");
    }

    /** Order id. */
    public String b() {
        return orderId;
    }

    /** Product id. */
    public String c() {
        return productId;
    }

    /** Purchase token, the key consume uses. */
    public String d() {
        return purchaseToken;
    }

    /** The purchase JSON as the store sent it. */
    public String e() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseData:" + originalJson;
    }
}
