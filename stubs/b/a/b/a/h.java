// Stand-in for the ONE store IAP client's result/error type (obfuscated b.a.b.a.h): a code and a message.
package b.a.b.a;

public class h {
    private final int code;
    private final String message;

    public h(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Result code. */
    public int a() {
        return code;
    }

    /** Result message. */
    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return "IapResult(" + code + ", " + message + ")";
    }
}
