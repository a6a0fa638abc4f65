/*
 * Hosts the login screen. onCreate registers this activity with LoginManager and builds one
 * LoginCallback that all helpers share. If a login type was saved, it restarts that login with
 * startLoginFlow behind a loading overlay; otherwise it shows the platform picker. A picker button
 * fetches that platform's helper from LoginManager and calls resumeLoginFlow on it. Callback
 * events then toggle the picker and overlay, report success or errors to LoginManager, and clear
 * the saved login on cancels and on nonzero errors. Activity results reach the current helper
 * before the superclass.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.view.LoadingOverlay;
import com.dranoto.sdk.view.LoginSelectView;

/**
 * 로그인 액티비티
 */
public class LoginActivity extends PangSdkBaseActivity {

    private LoginSelectView loginSelectView;
    private LoadingOverlay loadingView;
    private View loginSelectLayout;
    /**
     * Holds the helper for the most recent login attempt. Each picker tap replaces it, and only
     * the last one is released in onDestroy.
     */
    private LoginHelper loginHelper;

    private LoginHelper.LoginCallback callback;

    /**
     * 로그인 액티비티를 실행하는 {@link Intent} 객체를 생성한다.
     *
     * @param activity {@link Activity}
     * @param loginType 로그인 타입
     *
     * @return 실행 가능한 {@code Intent}
     */
    static Intent createIntent(Activity activity, int loginType) {
        // extra_login_type is read back in showLoginSelect, where it defaults to 0 when the extra
        // is absent.
        return PangSdkBaseActivity.buildWindowStateIntent(activity)
                .setClass(activity, LoginActivity.class)
                .putExtra("extra_process", 0)
                .putExtra("extra_login_type", loginType);
    }

    private void loginWithGoogle() {
        loginHelper = LoginManager.getInstance().getHelper(LoginManager.GOOGLE, callback);
        // resumeLoginFlow is used for a user-chosen platform, while the saved-login path in
        // onCreate uses startLoginFlow.
        loginHelper.resumeLoginFlow(this);
    }

    private void loginWithFacebook() {
        loginHelper = LoginManager.getInstance().getHelper(LoginManager.FACE_BOOK, callback);
        loginHelper.resumeLoginFlow(this);
    }

    private void loginWithNaver() {
        loginHelper = LoginManager.getInstance().getHelper(LoginManager.NAVER, callback);
        loginHelper.resumeLoginFlow(this);
    }

    @Override
    protected int getDefaultRequestCode() {
        return 3030;
    }

    /**
     * The overlay is built once and reused for every later show.
     */
    void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingOverlay(this);
        }
        loadingView.show(this);
    }

    void hideLoadingView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    /**
     * This also undoes the disabled picker and visible overlay that an earlier login attempt may
     * have left.
     */
    void showLoginSelect() {
        // 로그인 타입 선택을 보여준다.
        loginSelectLayout.setVisibility(View.VISIBLE);
        loginSelectView.setEnabled(true);

        // With no extra present, the default 0 equals LoginManager.NONE.
        final int loginType = getIntent().getIntExtra("extra_login_type", 0);
        loginSelectView.setButtons(loginType);

        loginSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on views with any other id do nothing.
                final int id = view.getId();
                if (id == R.id.loginGoogle) {
                    loginWithGoogle();
                } else if (id == R.id.loginFaceBook) {
                    loginWithFacebook();
                } else if (id == R.id.loginNaver) {
                    loginWithNaver();
                }
            }
        });

        hideLoadingView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at the result; only a result it does not consume
        // reaches the superclass.
        if (loginHelper != null && loginHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity registers with LoginManager before the intent check, so it is registered
        // even when it finishes at once.
        LoginManager.getInstance().setActivity(this);

        if (getIntent() == null) {
            Logger.debug("LoginActivity", "onCreate: intent is null");
            finish();
            return;
        }

        setContentView(R.layout.act_login);

        // 닫기 이미지 버튼 설정
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginSelectLayout = findViewById(R.id.loginSelectLayout);
        loginSelectView = findViewById(R.id.loginSelect);

        // Every method returns false.
        callback = new LoginHelper.LoginCallback() {
            @Override
            boolean onLoginStarted() {
                // 로그인 시작
                loginSelectView.setEnabled(false);
                // The picker is disabled for every platform, but Facebook skips the loading
                // overlay.
                if (loginHelper != null
                        && loginHelper.getType() == LoginManager.FACE_BOOK) {
                    // 페이스북 로그인은 여기서 로딩 표시를 하지 않는다.
                    return false;
                }
                showLoadingView();
                return false;
            }

            @Override
            boolean onLoginResult(String platformId, String email) {
                // 로그인 결과
                showLoadingView();

                // debugMessage logs the platform id and email, while the plain debug line below
                // logs only the platform name.
                Logger.debugMessage("LoginActivity", "onLogin: type="
                        + loginHelper.getPlatformName()
                        + " / id=" + platformId + " / email=" + email);

                Logger.debug("LoginActivity", "onLogin: type="
                        + loginHelper.getPlatformName());

                return false;
            }

            @Override
            boolean onLoginSuccess(String accountId, String userToken) {
                // 로그인 성공
                LoginManager.getInstance().onLoginResult(loginHelper.getType(), accountId, userToken);

                finish();
                return false;
            }

            @Override
            boolean onFailure(int error, String message) {
                // 로그인 실패
                DialogHelper.showSimpleMessage(LoginActivity.this, message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // LoginManager hears of the failure only after the user dismisses
                                // the dialog, and the activity finishes at the same moment.
                                LoginManager.getInstance().onLoginError(loginHelper.getPlatformName(), error, message);
                                finish();
                            }
                        });
                return false;
            }

            @Override
            boolean onError(int errorCode, String message) {
                hideLoadingView();

                final DialogInterface.OnClickListener closeAction
                        = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                // 100 and 300 show a generic string and 500 shows the given message. 0 shows the
                // network dialog, and 400 closes with no dialog. Any other code shows nothing and
                // leaves the activity open.
                switch (errorCode) {
                    case 100:
                    case 300:
                        DialogHelper.showSimpleMessage(LoginActivity.this,
                                getString(R.string.dialog_login_error_msg), closeAction);
                        break;
                    case 500:
                        DialogHelper.showSimpleMessage(LoginActivity.this, message, closeAction);
                        break;
                    case 0:
                        DialogHelper.showNetworkError(LoginActivity.this, closeAction);
                        break;
                    case 400:
                        // closeAction ignores its arguments, so a null dialog is passed to it.
                        closeAction.onClick(null, 0);
                        break;
                    default:
                        break;
                }

                // Code 0 keeps the saved login type, token and account id. Every other code,
                // including unhandled ones, clears all three.
                if (errorCode != 0) {
                    // 로그인 히스토리를 삭제한다.
                    getPrefs().setLoginType(LoginManager.NONE);
                    getSdkConfig().setUserToken(null);
                    getSdkConfig().setAccountId(null);
                }

                // Runs for every error code and needs loginHelper to be non-null.
                LoginManager.getInstance().onLoginError(loginHelper.getPlatformName(), errorCode, message);

                return false;
            }

            // Puts the picker back in use and leaves the activity open, so the user can choose
            // again.
            @Override
            boolean onRelogin() {
                // 취소하고 다시 로그인한다.
                loginSelectView.setEnabled(true);
                hideLoadingView();

                Logger.debug("LoginActivity", "onCancel: login");
                return false;
            }

            @Override
            boolean onCancel() {
                // 로그인 히스토리를 삭제한다.
                getPrefs().setLoginType(LoginManager.NONE);
                getSdkConfig().setUserToken(null);
                getSdkConfig().setAccountId(null);

                return false;
            }
        };

        // A saved type skips the picker and restarts that platform's login behind the overlay.
        int savedType = LoginManager.getInstance().getSavedLoginType();
        if (savedType != LoginManager.NONE)  {
            showLoadingView();

            loginHelper = LoginManager.getInstance().getHelper(savedType, callback);
            loginHelper.startLoginFlow(this);

        } else {
            showLoginSelect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the helper of the last attempt is released.
        if (loginHelper != null) {
            loginHelper.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
