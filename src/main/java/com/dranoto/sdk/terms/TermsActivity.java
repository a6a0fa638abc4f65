/*
 * Shows a terms-of-service and privacy-policy agreement screen and returns the user's choice as
 * the activity result. createIntent packs both URLs as extras, and onCreate reads them, wires the
 * checkboxes and buttons, and presets result 9999 so that every exit except confirmation reports
 * that code. The two view buttons load the matching URL into a TermsView inside a dialog, behind a
 * loading overlay. onCheckedChanged keeps the confirm button enabled only while both required
 * boxes are ticked. Confirming writes the push choices and the accepted URLs to preferences and
 * finishes with RESULT_OK.
 */
package com.dranoto.sdk.terms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.dialog.SupportMessageDialog;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.view.LoadingOverlay;
import com.dranoto.sdk.view.TermsView;

import java.io.File;

public class TermsActivity extends PangSdkBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Server URLs taken from the intent extras; both are non-null once onCreate gets past its
     * guard, and saveAndFinish stores them as the accepted versions.
     */
    private String termsUrl;
    private String privacyUrl;
    private LoadingOverlay progressView;

    private CheckBox termsCheckBox;
    private CheckBox privacyCheckBox;
    private CheckBox notifyNightCheckBox;
    private View confirmButton;

    /**
     * The extra keys set here must match the ones onCreate reads; a missing or null URL sends the
     * activity straight to its close dialog.
     */
    public static Intent createIntent(Activity activity, String termsUrl, String privacyUrl) {
        return buildWindowStateIntent(activity)
                .setClass(activity, TermsActivity.class)
                .putExtra("extra_terms_url", termsUrl)
                .putExtra("extra_privacy_url", privacyUrl);
    }

    @Override
    protected int getDefaultRequestCode() {
        return 3010;
    }

    @Override
    public void onBackPressed() {
        DialogHelper.showResourceMessage(this, R.string.dialog_cancel_terms_msg,
                android.R.string.ok, R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the negative button leaves the screen; any other button returns
                        // without touching the result or finishing.
                        if (which != DialogInterface.BUTTON_NEGATIVE) {
                            return;
                        }
                        setResultCode(9999);
                        finish();
                    }
                }
        );
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The night-notification box is optional, so it plays no part in enabling confirm.
        boolean agree = termsCheckBox.isChecked()
                && privacyCheckBox.isChecked();
        confirmButton.setEnabled(agree);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAll) {
            // Each setChecked on the two required boxes fires onCheckedChanged, which ends with
            // the confirm button enabled.
            termsCheckBox.setChecked(true);
            privacyCheckBox.setChecked(true);
            notifyNightCheckBox.setChecked(true);
        } else if (id == R.id.btnConfirm) {
            // A confirm click while either required box is unticked saves nothing and leaves the
            // screen open.
            if (!termsCheckBox.isChecked() || !privacyCheckBox.isChecked()) {
                return;
            }
            // After the guard above termsCheckBox is checked, so push receive is stored as true
            // here.
            getPrefs().setPushReceive(termsCheckBox.isChecked());
            getPrefs().setPushReceiveNight(notifyNightCheckBox.isChecked());
            saveAndFinish();
        } else {
            // The dialog title comes from the tapped checkbox's label, and archiveName names the
            // cache file for that document: term.mht for terms, privacy.mht for privacy.
            String curUrl = null;
            String savedUrl = null;

            String dialogTitle = null;
            String archiveName = null;
            if (id == R.id.btnShowTerms) {
                dialogTitle = termsCheckBox.getText().toString();
                savedUrl = getPrefs().getTermsServiceUrl();

                curUrl = termsUrl;
                archiveName = "term.mht";
            } else if (id == R.id.btnShowPrivacy) {
                dialogTitle = privacyCheckBox.getText().toString();
                savedUrl = getPrefs().getPrivacyPolicyUrl();

                curUrl = privacyUrl;
                archiveName = "privacy.mht";
            }
            // A click from any other view leaves dialogTitle null and does nothing.
            if (dialogTitle != null) {
                showTermsView(dialogTitle, savedUrl, curUrl, archiveName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        termsUrl = intent.getStringExtra("extra_terms_url");
        privacyUrl = intent.getStringExtra("extra_privacy_url");

        // Returning before setContentView leaves every view field null; the close dialog then ends
        // the activity with result 9999.
        if (termsUrl == null || privacyUrl == null) {
            showCloseDialog();
            return;
        }

        setContentView(R.layout.act_terms);

        progressView = new LoadingOverlay(this);
        termsCheckBox = findViewById(R.id.checkTerms);
        privacyCheckBox = findViewById(R.id.checkPrivacy);
        notifyNightCheckBox = findViewById(R.id.checkNotifyNight);
        confirmButton = findViewById(R.id.btnConfirm);

        termsCheckBox.setOnCheckedChangeListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);

        confirmButton.setOnClickListener(this);
        findViewById(R.id.btnAll).setOnClickListener(this);
        findViewById(R.id.btnShowTerms).setOnClickListener(this);
        findViewById(R.id.btnShowPrivacy).setOnClickListener(this);

        // Default result for any finish other than saveAndFinish, such as back or the close
        // dialog.
        setResultCode(9999);
    }

    /**
     * Shows terms or privacy policy view on separate dialog.
     *
     * @param title   dialog title
     * @param savedUrl preferences saved url
     * @param curUrl    server url
     * @param fileName  archive file name
     */
    private void showTermsView(final String title, final String savedUrl, final String curUrl, final String fileName) {
        // The overlay stays up until the TermsView reports either an error or a finished load.
        progressView.show(this);

        final SupportMessageDialog dialog = DialogHelper.createSupportDialog(this);
        dialog.setTheme(R.style.DranoToTheme_Transparent_Dialog);
        dialog.setTitle2(title);

        // Only one directory level is created under the cache dir; a failed mkdir is only logged
        // and the method carries on.
        File dir = new File(getCacheDir(), "DranoTo");
        if (!dir.exists()) {
            Logger.debugMessage("TermsActivity", "showTermsView: file.exists() false");
            boolean done = dir.mkdir();
            Logger.debugMessage("TermsActivity", done ? "showTermsView: file.mkdir() true" : "showTermsView: file.mkdir() false");
        }

        final File archive = new File(dir, fileName);

        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_web_view, null);
        dialog.setCustomView(dialogContent);

        TextView dialogTitle = dialogContent.findViewById(R.id.title);
        dialogTitle.setText(title);

        TermsView webView = dialogContent.findViewById(R.id.webView);

        webView.setArchive(curUrl, archive);
        webView.setListener(new TermsView.TermsListener() {
            @Override
            public void onError() {
                // On error the dialog is never shown; only the overlay is removed.
                progressView.dismiss();
                onTermsViewDone();
            }

            @Override
            public void onArchiveSaved(String path, String contents) {
            }

            @Override
            public void onFinished() {
                progressView.dismiss();
                // Keeps a repeated onFinished from showing the same dialog a second time.
                if (dialog.isVisible()) {
                    return;
                }
                dialog.showIn(TermsActivity.this);
            }
        });
        webView.loadUrl(curUrl);
    }

    private void showCloseDialog() {
        DialogHelper.showNetworkErrorAndFinish(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResultCode(9999);
                finish();
            }
        });
    }

    private void onTermsViewDone() {
    }

    /**
     * The accepted URLs are stored alongside the agreement flag; RESULT_OK here replaces the 9999
     * preset from onCreate.
     */
    private void saveAndFinish() {
        getPrefs().setAgreed(true);
        getPrefs().setTermsServiceUrl(termsUrl);
        getPrefs().setPrivacyPolicyUrl(privacyUrl);

        setResultCode(Activity.RESULT_OK);
        finish();
    }
}
