/*
 * Shows up to two notices one after another as non-cancelable dialogs, the global notice first and
 * the game notice second. onCreate puts both extras into the notices array and asks nextNotice for
 * the first non-null one. Each dialog's button either finishes with result code 9999 for an Exit
 * action, or shows the next notice and finishes with RESULT_OK once none remain. A url-type notice
 * loads its content as a URL in a WebView; any other type fills an inflated text layout.
 */
package com.dranoto.sdk.notices;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.dialog.SupportMessageDialog;

public class NoticesActivity extends PangSdkBaseActivity {

    /**
     * {@link NoticeHandler.NoticeInfo} 객체 중 첫 번째 배열은 Global notice
     * 두 번째 배열은 Game notice
     */
    private NoticeHandler.NoticeInfo[] notices = new NoticeHandler.NoticeInfo[2];
    /**
     * Slot that nextNotice reads next: 0 and 1 are slots, and 2 means both have been used.
     */
    private int index;

    /**
     * Both notices travel as Parcelable extras under fixed keys that onCreate reads back.
     */
    static Intent createIntent(Activity activity, NoticeHandler.NoticeInfo global, NoticeHandler.NoticeInfo game) {
        return buildWindowStateIntent(activity)
                .setClass(activity, NoticesActivity.class)
                .putExtra("extra_global", global)
                .putExtra("extra_game", game);
    }

    private void showNotice(final NoticeHandler.NoticeInfo notice) {
        // A null notice shows no dialog.
        if (notice == null) return;

        final SupportMessageDialog dialog = DialogHelper.createSupportDialog(this);
        dialog.setCancelable(false);

        String title = notice.getTitle();
        if (title == null) {
            // Falls back to the activity's own title when the notice has none.
            title = (String) getTitle();
        }


        // A Confirm action gets the platform OK label; any other action, including Exit or null,
        // gets the finish-game label.
        String actionTitle = getString("Confirm".equalsIgnoreCase(notice.getAction())
                ? android.R.string.ok : R.string.finish_game);

        View customView;
        if ("url".equalsIgnoreCase(notice.getType())) {
            WebView webView = new WebView(this);
            // Returning false from both overloads keeps link navigation inside the WebView instead
            // of handing it to another app. Both are overridden because older and newer Android
            // versions call different ones.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }
            });
            webView.loadUrl(notice.getContent());
            customView = webView;
        } else {
            // Only the text layout uses the transparent dialog theme; the WebView keeps the
            // dialog's default theme.
            dialog.setTheme(R.style.DranoToTheme_Transparent_Dialog);

            customView = getLayoutInflater().inflate(R.layout.dialog_notices, null, false);
            TextView tvTitle = customView.findViewById(R.id.title);
            TextView tvDesc = customView.findViewById(R.id.desc);
            TextView tvPositive = customView.findViewById(R.id.buttonPositive);

            tvTitle.setText(title);
            tvDesc.setText(notice.getContent());
            tvPositive.setText(actionTitle);
        }

        dialog.setCustomView(customView);
        dialog.setPositiveText2(actionTitle)
                .setListener2(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit ends the sequence even if a game notice is still queued.
                    if ("Exit".equalsIgnoreCase(notice.getAction())) {
                        setResultCode(9999);
                    } else {
                        NoticeHandler.NoticeInfo next = nextNotice();
                        if (next != null) {
                            // The return skips finish so the activity stays open for the next
                            // dialog.
                            showNotice(next);
                            return;
                        } else {
                            setResultCode(Activity.RESULT_OK);
                        }
                    }
                    finish();
                }
            });

        dialog.showIn(this);
    }

    private NoticeHandler.NoticeInfo nextNotice() {
        // An index past the second slot means both notices have been consumed.
        if (index > 1) {
            return null;
        }

        // The post-increment advances even past null slots. For example, with only a game notice:
        // index 0 gives null, so the recursion reads slot 1 and returns it with index 2, and the
        // next call returns null.
        NoticeHandler.NoticeInfo notice = notices[index++];
        if (notice != null) {
            return notice;
        } else {
            return nextNotice();
        }
    }

    @Override
    protected int getDefaultRequestCode() {
        return 3020;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        index = 0;
        // Slot 0 must hold the global notice and slot 1 the game notice, which is why the global
        // notice is shown first.
        notices[0] = intent.getParcelableExtra("extra_global");
        notices[1] = intent.getParcelableExtra("extra_game");

        showNotice(nextNotice());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
