/*
 * Scrollable vertical list of social login buttons chosen by a bit mask. setButtons walks the
 * flags 1, 2 and 4, and createButton turns each set flag into an inflated login_button row with
 * its own id, icon and label. The rows go into an inner vertical LinearLayout and share one height
 * and top margin. setOnClickListener hands one listener to the rows that exist at that moment.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.login.LoginManager;

public class LoginSelectView extends ScrollView {

    private LinearLayout buttonContainer;
    private LinearLayout.LayoutParams buttonParams;

    public LoginSelectView(Context context) {
        super(context);
        init();
    }

    public LoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The ScrollView holds only this container; every button goes into it rather than into the
        // ScrollView itself.
        buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        addView(buttonContainer, containerParams);
        int height = getResources().getDimensionPixelSize(R.dimen.loginButton_height);

        buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );
        // The gap above each button is a quarter of its height: a height of 50 px gives a 12 px
        // margin, because integer division drops the remainder.
        buttonParams.topMargin = height / 4;
    }

    private void addButton(int type) {
        if (type == 0) {
            return;
        }
        buttonContainer.addView(createButton(type), buttonParams);
    }

    // type flags: 1 = Google, 2 = Facebook, 4 = Naver
    private View createButton(int type) {
        View v = inflate(getContext(), R.layout.login_button, null);
        TextView text = v.findViewById(R.id.text);
        ImageView icon = v.findViewById(R.id.icon);
        // A type that matches none of the LoginManager constants returns the row with no id, icon
        // or text set.
        switch (type) {
            case LoginManager.GOOGLE: {
                v.setId(R.id.loginGoogle);
                icon.setImageResource(R.drawable.googleg_standard_color_18);
                text.setText(R.string.google_login);
                break;
            }
            case LoginManager.FACE_BOOK: {
                v.setId(R.id.loginFaceBook);
                icon.setImageResource(R.drawable.com_facebook_button_icon_blue);
                text.setText(R.string.facebook_login);
                break;
            }
            case LoginManager.NAVER: {
                v.setId(R.id.loginNaver);
                icon.setImageResource(R.drawable.naver_icon);
                text.setText(R.string.naver_login);
                break;
            }
        }
        return v;
    }

    public void setButtons(int buttons) {
        // Example: a mask of 5 calls addButton with 1, 0 and 4, so two rows are added in that
        // order. Each call appends, and rows from an earlier call stay.
        int testFlag = 1;
        while (testFlag <= 4) {
            addButton(buttons & testFlag);
            testFlag <<= 1;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only rows already added get the listener, so call this after setButtons; the ScrollView
        // itself gets none, since super is not called.
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            buttonContainer.getChildAt(i).setOnClickListener(l);
        }
    }
}
