// Stand-in for the support library fragment transaction, wrapping the framework FragmentTransaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class G {

    private final FragmentTransaction transaction;

    public G(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    // remove
    public G a(m fragment) {
        transaction.remove(fragment);
        return this;
    }

    // add
    public G a(m fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    // commit
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
