/*
 * Button with the same press bounce as BounceLinearLayout, plus gradient-painted text by default.
 * readAttributes sets the pivots and the textGradient flag before init builds the animations and
 * the text style. With textGradient on, the text is drawn white through a shader that setEnabled
 * swaps between a fade gradient and a glow gradient, and onTextChanged puts the current one back
 * on the paint. With it off, setEnabled dims or restores the plain text colour instead.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.GradientUtil;

public class PangBounceButton extends Button {

    /**
     * True unless XML sets textGradient to false; a button built in code always keeps the
     * gradient.
     */
    private boolean textGradient = true;
    private float pivotX = 0.5f, pivotY = 0.5f;
    private ScaleAnimation pressAnimation, releaseAnimation;

    /**
     * Colour restored when the button is enabled: opaque white with gradients, otherwise the
     * colour the button had when init ran.
     */
    private int normalTextColor;
    private LinearGradient enabledGradient, disabledGradient;
    /**
     * Shader chosen by the enabled state; onTextChanged applies it again after each text change.
     */
    private LinearGradient activeShader;

    public PangBounceButton(Context context) {
        super(context);
        init(null);
    }

    public PangBounceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PangBounceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Must come before the animation setup below, which reads the pivots that this sets.
            readAttributes(attrs);
        }

        if (textGradient) {
            normalTextColor = 0xffffffff;
            setTextColor(normalTextColor);

            enabledGradient = GradientUtil.createFadeGradient(getPaint().getFontMetrics());
            // The glow gradient is built here only if the button starts disabled; otherwise
            // setEnabled builds it the first time it is needed.
            activeShader = isEnabled() ? enabledGradient :
                    (disabledGradient = GradientUtil.createGlowGradient(getPaint().getFontMetrics()));
            getPaint().setShader(activeShader);
        } else {
            normalTextColor = getCurrentTextColor();
        }

        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        pressAnimation = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY
        );
        pressAnimation.setDuration(100);
        // Holds the 95% scale after the 100 ms press, so the button stays shrunk while held down.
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
        textGradient = a.getBoolean(R.styleable.PangBounceButton_textGradient, true);
        a.recycle();
        setBounceGravity(gravity);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (!textGradient) {
            return;
        }
        getPaint().setShader(activeShader);
    }

    /**
     * Example: Gravity.BOTTOM | Gravity.RIGHT gives pivotY 1 and pivotX 1, so the button shrinks
     * toward its bottom-right corner. An axis whose bits match no branch keeps its pivot. init
     * reads these pivots when it builds the animations.
     */
    public void setBounceGravity(int gravity) {
        // Vertical
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            pivotY = 0.5f;
        } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
            pivotY = 0f;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            pivotY = 1f;
        }

        // Horizontal
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            pivotX = 0.5f;
        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            pivotX = 0f;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            pivotX = 1f;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            if (textGradient) {
                activeShader = enabledGradient;
                getPaint().setShader(enabledGradient);
                return;
            } else {
                setTextColor(normalTextColor);
            }
        } else {
            if (textGradient) {
                if (disabledGradient == null) {
                    disabledGradient = GradientUtil.createGlowGradient(getPaint()
                            .getFontMetrics());
                }

                activeShader = disabledGradient;
                getPaint().setShader(disabledGradient);
                return;
            } else {
                // Keeps the RGB and sets alpha to 0x7f, about half opacity: 0xff3366cc becomes
                // 0x7f3366cc.
                setTextColor((normalTextColor & 0x00ffffff) | 0x7f000000);
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        startAnimation(pressed ? pressAnimation : releaseAnimation);
    }
}
