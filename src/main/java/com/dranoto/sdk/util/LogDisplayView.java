package com.dranoto.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Scrolling log console. Each entry is appended to one text view, and the view scrolls to the
 * bottom after layout.
 */
public class LogDisplayView extends ScrollView {

    private TextView textView;
    private StringBuilder buffer;
    private Runnable pendingLog;

    public LogDisplayView(Context context) {
        super(context);
        init();
    }

    public LogDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        buffer = new StringBuilder();
        textView = new TextView(getContext());
        // With BOTTOM gravity and fillViewport, a short log sits against the bottom edge, like a
        // console.
        textView.setGravity(Gravity.BOTTOM);
        textView.setTextSize(12f);
        addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setFillViewport(true);
    }

    public void clear() {
        buffer.delete(0, buffer.length());
        textView.setText("");
    }

    public void log(String msg) {
        // Entries are separated by a blank line. For example, log("a") then log("b") gives "\n\n>
        // a\n\n> b".
        buffer.append("\n\n").append("> ").append(msg);
        textView.setText(buffer.toString());
        /**
         * ScrollView won't have a size until after it finished Layout pass.
         * Post adds Runnable to Message queue, which will be run at the end of current Layout pass.
         * <pre>
         * (current queue) Z -> finish Layout -> A -> B -> C -> ..
         *                      (create message and post A)     (invoke A...)
         * </pre>
         */
        post(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        });
    }

    /**
     * Posts the entry to the view's UI queue. log() itself touches views and must run on the UI
     * thread. pendingLog holds only the latest posted entry.
     */
    public void logPost(final String msg) {
        pendingLog = new Runnable() {
            @Override
            public void run() {
                LogDisplayView.this.log(msg);
            }
        };
        post(pendingLog);
    }

    public void scrollToBottom() {
        fullScroll(View.FOCUS_DOWN);
    }

    public void scrollToTop() {
        fullScroll(View.FOCUS_UP);
    }
}
