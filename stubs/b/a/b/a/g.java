// Stand-in for the ONE store IAP client's product type enum (obfuscated b.a.b.a.g).
package b.a.b.a;

public enum g {
    IN_APP("inapp");

    private final String type;

    g(String type) {
        this.type = type;
    }

    /** The type string the client's calls take. */
    public String a() {
        return type;
    }
}
