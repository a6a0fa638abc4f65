// Stand-in for the support library compat text view: the framework TextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class H extends TextView {

    public H(Context context) {
        super(context);
    }

    public H(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
