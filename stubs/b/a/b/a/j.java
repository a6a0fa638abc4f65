// Stand-in for the ONE store IAP client's product details (obfuscated b.a.b.a.j).
package b.a.b.a;

public class j {
    private final String productId;
    private final String productName;
    private final String type;

    /**
     * Unlike the store's product details, this holds no price.
     */
    j(String productId, String productName, String type) {
        this.productId = productId;
        this.productName = productName;
        this.type = type;
    }

    /** Product id. */
    public String b() {
        return productId;
    }

    /** Product type, e.g. "inapp". */
    public String c() {
        return type;
    }

    /** Product name. */
    public String d() {
        return productName;
    }
}
