/*
 * Text view whose text starts white and is drawn through a fade gradient taken from the paint's
 * font metrics.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dranoto.sdk.util.GradientUtil;

public class PangTextView extends TextView {

    public PangTextView(Context context) {
        super(context);
        initTextStyle();
    }

    public PangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextStyle();
    }

    public PangTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextStyle();
    }

    private void initTextStyle() {
        setTextColor(0xffffffff);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // A fresh gradient is made for each text change, sized to the font metrics the paint has
        // then.
        getPaint().setShader(GradientUtil.createFadeGradient(getPaint().getFontMetrics()));
    }
}
