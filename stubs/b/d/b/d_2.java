// Stand-in for the Firebase app: one default instance per process.
package b.d.b;

public class d_2 {

    private static d_2 defaultApp;

    // default instance
    public static synchronized d_2 c() {
        if (defaultApp == null) {
            defaultApp = new d_2();
        }
        return defaultApp;
    }
}
