// Stand-in for the support library fragment type, handing the work to the framework DialogFragment.
package android.support.v4.app;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;

public class m extends DialogFragment {

    public static m instantiate(Context context, String className) {
        return (m) Fragment.instantiate(context, className);
    }
}
