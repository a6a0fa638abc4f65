// Stand-in for the support library compat activity: a framework Activity with a wrapped fragment manager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.t;

public class n extends Activity {

    public t getSupportFragmentManager() {
        return new t(getFragmentManager());
    }
}
