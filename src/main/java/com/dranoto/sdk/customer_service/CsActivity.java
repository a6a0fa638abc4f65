/*
 * Shows the customer service menu and turns each button into an action. Board pages open in
 * CsWebActivity with the game's pgmp JSON passed as a Base64 query parameter, while logout,
 * account withdrawal and the cafe button act directly. All page URLs are built once in the
 * constructor from the configured base URL, and openPageWithOptions checks the config before any
 * page opens. The cafe button works through the activity that CsManagerImpl saved when it launched
 * this screen, because this screen finishes first.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.login.LoginManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.Withdraw;
import com.dranoto.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CsActivity extends PangSdkBaseActivity implements View.OnClickListener {

    private final String baseUrl;
    private final String webViewUrl;
    private final String noticeUrl;
    private final String qnaUrl;
    private final String guideUrl;
    private final String termsUrl;

    /**
     * Normalizes the base so it ends in a slash, so "x" becomes "x/" and each page path appends
     * cleanly; an empty base is kept empty so openPageWithOptions can refuse it later.
     */
    public CsActivity() {
        String baseUrl = getSdkConfig().getGameInfo().getPgmpBaseurl();
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        this.baseUrl = baseUrl;
        this.webViewUrl = this.baseUrl + "pgp/pgmp_new/webview/";
        this.noticeUrl = this.webViewUrl + "bbs/notice/list.jsp";
        this.qnaUrl = this.webViewUrl + "mypage/myqna/list.jsp";
        this.guideUrl = this.webViewUrl + "bbs/guide/list.jsp";
        this.termsUrl = this.webViewUrl + "bbs/operation_rule.jsp";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cs);

        findViewById(R.id.btnNotices).setOnClickListener(this);
        findViewById(R.id.btnGuide).setOnClickListener(this);
        findViewById(R.id.btnQna).setOnClickListener(this);
        findViewById(R.id.btnTerms).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
        findViewById(R.id.btnWithdraw).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        View naverCafeBtn = findViewById(R.id.btnNaverCafe);

        // The cafe button is made visible and clickable only when the cafe id is non-zero;
        // otherwise it keeps the visibility set in the layout.
        if (getSdkConfig().getGameInfo().getNaver() != null
                && getSdkConfig().getGameInfo().getNaver().getCafeId() != 0) {
            naverCafeBtn.setVisibility(View.VISIBLE);
            naverCafeBtn.setOnClickListener(this);
        }
    }

    private void openPage(String url) {
        openPageWithOptions(url, false);
    }

    /**
     * The checks run before the URL is built; when both fail, the later message replaces the
     * first, so only one dialog is shown and no page opens.
     */
    private void openPageWithOptions(String url, boolean includeAccountId) {
        String errorMessage = null;

        if (TextUtils.isEmpty(baseUrl)) {
            errorMessage = "Empty pgmp url";
        }
        if (getSdkConfig().getGameInfo() == null
                || getSdkConfig().getGameInfo().getPgmp() == null
                || getSdkConfig().getAccountId() == null) {
            Logger.debugError(CsActivity.class.getSimpleName(), "## pgmp null");
            errorMessage = "GameInformation or pgmp or accountId is null";
        }

        if (errorMessage != null) {
            PangSdkDialog.showMessageDialog(this, "URL Error", errorMessage, null, null, null);
            return;
        }

        String appData;
        // For the Q&A page the account id is added under psky_accountid to a JSONObject parsed
        // from the pgmp string; if pgmp is not valid JSON, the stack trace is printed and nothing
        // opens, with no dialog shown.
        if (includeAccountId) {
            try {
                appData = new JSONObject(getSdkConfig().getGameInfo().getPgmp())
                        .put("psky_accountid", getSdkConfig().getAccountId())
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            appData = getSdkConfig().getGameInfo().getPgmp();
        }

        // appdata is the whole JSON, Base64-encoded on one line from its bytes in the platform
        // default charset, which is UTF-8 on Android, then escaped for the query.
        String appendedUrl = url + "?appdata=" + Uri.encode(Base64.encodeToString(appData.getBytes(), Base64.NO_WRAP));
        Logger.debugMessage(CsActivity.class.getSimpleName(), appendedUrl);
        startActivity(CsWebActivity.createIntent(this, appendedUrl));
    }

    /**
     * Starts from the SDK's window-state intent and points it at this activity; CsManagerImpl uses
     * it to open this screen.
     */
    @SuppressWarnings("WeakerAccess")
    static Intent createIntent(Activity activity) {
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, CsActivity.class);
    }

    /**
     * Close finishes at once, and the Q&A, logout, withdraw and cafe branches each handle
     * themselves and return; only notices, guide and terms fall through to openPage with a plain
     * pgmp payload, and unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        String url;
        int id = v.getId();

        if (id == R.id.btnClose) {
            finish();
            return;
        } else if (id == R.id.btnNotices) {
            url = noticeUrl;
        } else if (id == R.id.btnGuide) {
            url = guideUrl;
        } else if (id == R.id.btnQna) {
            openPageWithOptions(qnaUrl, true);
            return;
        } else if (id == R.id.btnTerms) {
            url = termsUrl;
        } else if (id == R.id.btnLogout) {
            // Logout happens only after the user picks the positive button, and then this screen
            // closes; cancel leaves everything as it was.
            DialogHelper.showResourceMessage(this, R.string.dialog_logout_ask_msg,
                    R.string.logout, android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                LoginManager.getInstance().logout(CsActivity.this);
                                finish();
                            }
                        }
                    });
            return;
        } else if (id == R.id.btnWithdraw) {
            DialogHelper.createSupportDialog(this)
                    .setTitle2(getString(R.string.withdraw_account))
                    .setMessage2(getString(R.string.dialog_withdraw_ask_msg))
                    .setPositiveText2(getString(R.string.withdraw_account))
                    .setNegativeText2(getString(android.R.string.cancel))
                    .setListener2(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Withdrawal runs only after confirmation, and the user is logged
                                // out and the screen closed only when the callback is onSuccess
                                // and the request also reports isSuccess; onFailure leaves the
                                // screen open.
                                new Withdraw(false).execute(new Request.OnRequestListener<Withdraw>() {
                                    @Override
                                    public void onSuccess(Withdraw request) {
                                        handleWithdrawSuccess(request);
                                    }

                                    @Override
                                    public void onFailure(Withdraw request) {
                                        handleWithdrawFailure(request);
                                    }

                                    public void handleWithdrawSuccess(Withdraw request) {
                                        if (request.isSuccess()) {
                                            LoginManager.getInstance().logout(CsActivity.this);
                                            finish();
                                        }
                                    }

                                    public void handleWithdrawFailure(Withdraw request) {
                                    }
                                });
                            }
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .showIn(this);
            return;
        } else if (id == R.id.btnNaverCafe) {
            // The cast holds because CsManager's instance holder always creates a CsManagerImpl;
            // when no caller activity is saved, because it was never set or has been collected,
            // the tap does nothing.
            Activity activity = ((CsManagerImpl) CsManager.getInstance()).getActivity();
            if (activity == null) {
                return;
            }

            // This screen closes before hide and then show run, so the cafe view is hidden and
            // reopened on the caller's activity rather than on this one.
            finish();

            PangSdk.getInstance().hideNaverCafe(activity);
            PangSdk.getInstance().showNaverCafe(activity);
            return;
        } else {
            return;
        }

        openPage(url);
    }
}
