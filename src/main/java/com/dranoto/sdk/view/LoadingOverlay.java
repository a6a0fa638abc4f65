/*
 * Blocking loading screen: a full-size, clickable frame with a centred spinner. show adds it on
 * top of an activity's content and dismiss removes it again. Both check the current parent first,
 * so repeated show or dismiss calls do nothing extra.
 */
package com.dranoto.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dranoto.sdk.App;
import com.dranoto.sdk.R;

public class LoadingOverlay extends FrameLayout {

    private FrameLayout.LayoutParams layoutParams;

    public LoadingOverlay(Context context) {
        super(context);
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        init();
    }

    private void init() {
        setId(R.id.progressView);
        // Because it is clickable, the overlay takes the touches meant for the views beneath it.
        setClickable(true);
        // The spinner is created from the application context held by App, not from the overlay's
        // own context.
        ProgressBar spinner = new ProgressBar(App.getInstance()
                .getApplicationContext());
        LayoutParams progressParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        addView(spinner, progressParam);
    }

    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(LoadingOverlay.this);
        }
    }

    public void show(Activity activity) {
        if (getParent() != null) {
            return;
        }
        activity.addContentView(LoadingOverlay.this, layoutParams);
    }
}
