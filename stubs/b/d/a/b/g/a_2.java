// Stand-in for the security-provider installer (updates the TLS provider on old Android versions).
package b.d.a.b.g;

import android.content.Context;
import android.util.Log;

import b.d.a.b.c.g;
import b.d.a.b.c.h;

public class a_2 {
    // No provider to install here: the running platform's TLS provider stays in use.
    public static void a(Context context) throws h, g {
        if (context == null) {
            throw new g("no context");
        }
        Log.d("Adbrix_QA", "Security provider: platform provider kept");
    }
}
