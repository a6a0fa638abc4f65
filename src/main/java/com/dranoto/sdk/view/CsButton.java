/*
 * Builds a clickable horizontal button from the cs_button layout and fills its icon, text and text
 * colour from XML attributes, with the press bounce inherited from BounceLinearLayout.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoto.sdk.R;

public class CsButton extends BounceLinearLayout {

    public CsButton(Context context) {
        // No attributes here, so init is not run: the button gets no inflated children and is not
        // made clickable.
        super(context);
    }

    public CsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        setOrientation(LinearLayout.HORIZONTAL);

        if (attrs != null) {
            // Attaches the layout's children to this view, which is why findViewById below can
            // find R.id.icon and R.id.text.
            LayoutInflater.from(context).inflate(R.layout.cs_button, this);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CsButton);
            int icon = a.getResourceId(R.styleable.CsButton_icon, 0);
            // An unset icon yields resource id 0, and an unset text colour yields opaque white.
            int textColor = a.getColor(R.styleable.CsButton_textColor, 0xffffffff);
            String text = a.getString(R.styleable.CsButton_text);
            a.recycle();

            ImageView iconView = findViewById(R.id.icon);
            TextView textView = findViewById(R.id.text);

            iconView.setImageResource(icon);
            textView.setTextColor(textColor);
            textView.setText(text);
        }
    }
}
