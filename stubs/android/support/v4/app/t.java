// Stand-in for the support library fragment manager, wrapping the framework FragmentManager.
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;

public class t {

    private final FragmentManager manager;

    public t(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentManager getFrameworkManager() {
        return manager;
    }

    // findFragmentByTag; null when the tag is unknown or holds another fragment type
    public m a(String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        return fragment instanceof m ? (m) fragment : null;
    }

    // beginTransaction
    public G a() {
        return new G(manager.beginTransaction());
    }
}
