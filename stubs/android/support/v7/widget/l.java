// Stand-in for the support library compat check box: the framework CheckBox.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class l extends CheckBox {

    public l(Context context) {
        super(context);
    }

    public l(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public l(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
