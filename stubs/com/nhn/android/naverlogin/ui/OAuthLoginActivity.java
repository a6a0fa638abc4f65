// Stand-in for the Naver login SDK sign-in activity: relays the host's sign-in screen result to OAuthLogin.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;

public class OAuthLoginActivity extends Activity {
    private static final int SIGN_IN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            // The sign-in screen is whatever activity handles this action; the Naver login SDK
            // shows Naver's own login page instead.
            startActivityForResult(new Intent("com.nhn.android.naverlogin.SIGN_IN"), SIGN_IN_REQUEST);
        } catch (ActivityNotFoundException e) {
            OAuthLogin.getInstance().finishLogin(RESULT_FIRST_USER, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SIGN_IN_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        OAuthLogin.getInstance().finishLogin(resultCode, data);
        finish();
    }
}
