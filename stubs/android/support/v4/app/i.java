// Stand-in for the support library dialog fragment: shows through the framework FragmentManager.
package android.support.v4.app;

public class i extends m {

    public void show(t fm, String tag) {
        show(fm.getFrameworkManager(), tag);
    }
}
