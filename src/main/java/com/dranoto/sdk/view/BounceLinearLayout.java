/*
 * Gives a LinearLayout a press bounce: pressing shrinks it to 95% and releasing springs it back to
 * full size with a bounce. The scale pivot comes from the bounceGravity attribute, which
 * setBounceGravity maps to fractions of the view's own size. initAnimations bakes those pivots
 * into the two animations, so the attributes must be read first. setPressed then picks which
 * animation to start on each change of pressed state.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.dranoto.sdk.R;

public class BounceLinearLayout extends LinearLayout {

    /**
     * Pivot as fractions of width and height, where 0.5 is the centre; they are read only when
     * initAnimations builds the animations.
     */
    private float pivotX = 0.5f, pivotY = 0.5f;
    private ScaleAnimation pressAnimation, releaseAnimation;

    public BounceLinearLayout(Context context) {
        super(context);
        initAnimations();
    }

    public BounceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before initAnimations so the pivots from XML are in place when the animations are
        // created.
        readAttributes(attrs);
        initAnimations();
    }

    public BounceLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initAnimations();
    }

    private void initAnimations() {
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        pressAnimation = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY
        );
        pressAnimation.setDuration(100);
        // Keeps the 95% scale after the 100 ms animation ends, so the view stays shrunk while held
        // down.
        pressAnimation.setFillAfter(true);

        releaseAnimation = new ScaleAnimation(0.95f, 1f, 0.95f, 1f,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY
        );
        releaseAnimation.setDuration(200);
        releaseAnimation.setInterpolator(new BounceInterpolator());
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PangBounceButton);
        int gravity = a.getInt(R.styleable.PangBounceButton_bounceGravity, Gravity.CENTER);
        a.recycle();
        setBounceGravity(gravity);
    }

    public void setBounceGravity(int gravity) {
        // Example: Gravity.TOP | Gravity.LEFT gives pivotY 0 and pivotX 0, so the view shrinks
        // toward its top-left corner; Gravity.CENTER gives 0.5 for both. An axis whose bits match
        // no branch keeps its current pivot.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            pivotY = 0.5f;
        } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
            pivotY = 0f;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            pivotY = 1f;
        }
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            pivotX = 0.5f;
        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            pivotX = 0f;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            pivotX = 1f;
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        startAnimation(pressed ? pressAnimation : releaseAnimation);
    }
}
