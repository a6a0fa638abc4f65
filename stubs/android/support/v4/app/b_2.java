// Stand-in for the support library activity helper: finishes the activity and its affinity task.
package android.support.v4.app;

import android.app.Activity;

public class b_2 {

    public static void a(Activity activity) {
        activity.finishAffinity();
    }
}
