/*
 * Shared base for platform login helpers: a subclass runs the platform's own sign-in and hands the
 * platform id and email to notifyLoginResult, which either lets the callback consume them or sends
 * a login request to the server. The server's reply goes through handleServerStatus, which ends in
 * success, a withdrawn-account recovery dialog, or an error. Every notification goes through the
 * single LoginCallback field and is dropped when that field is null. release clears the field and
 * cancels both in-flight requests. Flows should be entered through startLoginFlow or
 * resumeLoginFlow so onLoginStarted fires before the platform step.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.network.vo.RequestRecover;
import com.dranoto.sdk.util.SdkBase;

public abstract class LoginHelper extends SdkBase {

    /**
     * Receiver for a helper's login events; the helper ignores the boolean each method returns,
     * except for onLoginResult.
     */
    abstract static class LoginCallback {
        abstract boolean onLoginStarted();

        abstract boolean onLoginSuccess(String accountId, String userToken);

        abstract boolean onError(int error, String reason);

        abstract boolean onCancel();

        abstract boolean onFailure(int error, String msg);

        /**
         * @return true if consumed
         */
        abstract boolean onLoginResult(String platformId, String email);

        /**
         * Raised through notifyDismissed when the platform's login window was closed by the user.
         */
        abstract boolean onRelogin();
    }

    private int type;
    private String platformName;
    private LoginCallback callback;
    /**
     * Pending server requests; each is cleared when its own response arrives and cancelled by
     * release.
     */
    private RequestLogin loginRequest;
    private RequestRecover recoverRequest;

    LoginHelper(int type, String platformName, LoginCallback callback) {
        this.type = type;
        this.platformName = platformName;
        this.callback = callback;
    }

    /**
     * Begins the platform sign-in; called by startLoginFlow after onLoginStarted has been sent.
     */
    abstract void startLogin(Activity activity);

    abstract boolean onActivityResult(int requestCode, int responseCode, Intent data);

    /**
     * Called by resumeLoginFlow after onLoginStarted has been sent.
     */
    abstract void resumeLogin(Activity activity);

    /**
     * Platform-specific sign-out, reached through doLogout.
     */
    abstract void logoutPlatform(Activity activity);

    /**
     * Null is accepted and turns every null-checked notification below into a no-op.
     */
    void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    int getType() {
        return type;
    }

    String getPlatformName() {
        return platformName;
    }

    /**
     * 취소
     */
    protected void notifyCancelled() {
        if (callback == null) {
            return;
        }

        callback.onCancel();
    }

    /**
     * 로그인 성공
     */
    protected void notifySuccess(String accountId, String userToken) {
        if (callback == null) {
            return;
        }

        callback.onLoginSuccess(accountId, userToken);
    }

    /**
     * 로그인창 닫힘
     */
    protected void notifyDismissed() {
        if (callback == null) {
            return;
        }

        callback.onRelogin();
    }

    protected void reportError(int error, String reason) {
        if (callback == null) {
            return;
        }

        callback.onError(error, reason);
    }

    /**
     * Gives the platform identity to the callback first; a true return means it was consumed and
     * no server login is sent. With no callback at all the method also stops before requesting, so
     * nothing reaches the server.
     */
    protected void notifyLoginResult(String platformId, String email) {
        if (callback == null) {
            return;
        }

        if (callback.onLoginResult(platformId, email)) {
            return;
        }

        requestLogin(platformId, email);
    }

    /**
     * Delegates to the manager's reset, which in LoginManagerImpl clears the saved token and login
     * type and reports a logout.
     */
    protected void resetLoginState() {
        LoginManager.getInstance().reset();
    }

    /**
     * Maps the server's account state, compared case-insensitively. "normal" reports success,
     * "withdraw" offers recovery, "blocked" becomes error 500 with the server's reason, and any
     * other value, null included, becomes error 300 with the status text as reason. For example, a
     * status of "Blocked" takes the third branch.
     */
    void handleServerStatus(String status, final String userToken, final String accountId, String reason, boolean returnable) {
        if ("normal".equalsIgnoreCase(status)) {
            notifySuccess(accountId, userToken);
        } else if ("withdraw".equalsIgnoreCase(status)) {
            showRecoverDialog(returnable, reason, userToken);
        } else if ("blocked".equalsIgnoreCase(status)) {
            reportFailure(reason);
        } else {
            reportError(300, status);
        }
    }

    /**
     * Announces the start before handing off to the platform, so the receiver sees onLoginStarted
     * even if startLogin fails at once.
     */
    void startLoginFlow(Activity activity) {
        if (callback != null) {
            callback.onLoginStarted();
        }
        startLogin(activity);
    }

    void resumeLoginFlow(Activity activity) {
        if (callback != null) {
            callback.onLoginStarted();
        }
        resumeLogin(activity);
    }

    /**
     * Blocked accounts surface as onError with code 500 rather than as onFailure.
     */
    void reportFailure(String reason) {
        if (callback == null) {
            return;
        }

        callback.onError(500, reason);
    }

    /**
     * Replaces any earlier pending login request with a new one for this platform's name.
     */
    void requestLogin(String platformId, String email) {
        loginRequest = new RequestLogin(getPlatformName(), platformId, email);
        loginRequest.execute(new Request.OnRequestListener<RequestLogin>() {
            @Override
            public void onFailure(RequestLogin request) {
                // Clears the field only if it still points at this request, so a reply to an older
                // request does not drop a newer pending one.
                if (loginRequest == request) {
                    loginRequest = null;
                }
                reportError(0, null);
            }

            @Override
            public void onSuccess(RequestLogin request) {
                if (loginRequest == request) {
                    loginRequest = null;
                }
                // A delivered response can still carry a failed result or no data. In that case
                // the platform session is signed out and the server's result code and message go
                // to onFailure.
                if (request.isSuccess() && request.getData() != null) {
                    handleServerStatus(request.getData().getState(), request.getData().getUserToken(), request.getData().getAccountId(), request.getData().getReason(), request.getData().getReturnable());
                    Log.d("LoginHelper", "onResponse: " + request.getMessage());
                } else {
                    doLogout(LoginManager.getInstance().getActivity());
                    if (callback == null) {
                        return;
                    }
                    callback.onFailure(request.getResult(), request.getMessage());
                }
            }
        });
    }


    /**
     * Shows the withdrawn-account prompt on the manager's login activity. Confirming sends a
     * recovery request with the user token; any other button reports error 400 with no reason.
     */
    void showRecoverDialog(boolean returnable, final String reason, final String userToken) {
        DialogHelper.showWithdrawConfirm(LoginManager.getInstance().getActivity(), returnable, reason, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    recoverRequest = new RequestRecover(userToken);
                    recoverRequest.execute(new Request.OnRequestListener<RequestRecover>() {
                        @Override
                        public void onFailure(RequestRecover request) {
                            if (recoverRequest == request) {
                                recoverRequest = null;
                            }
                            reportError(0, null);
                        }

                        @Override
                        public void onSuccess(RequestRecover request) {
                            if (recoverRequest == request) {
                                recoverRequest = null;
                            }
                            if (request.isSuccess() && request.getData() != null) {
                                // The recovery response goes back through handleServerStatus with
                                // returnable false, so a status still marked "withdraw" opens the
                                // dialog again.
                                handleServerStatus(request.getData().getState(), request.getData().getUserToken(), request.getData().getAccountId(), request.getData().getReason(), false);
                            } else {
                                // A failed recovery result goes to onFailure, but unlike a failed
                                // login the platform session is not signed out here.
                                if (callback == null) {
                                    return;
                                }
                                callback.onFailure(request.getResult(), request.getMessage());
                            }
                        }
                    });
                } else {
                    LoginHelper.this.reportError(400, null);
                }
            }
        });
    }

    /**
     * Single sign-out entry, used both by the manager's logout and by a failed server login.
     */
    void doLogout(Activity activity) {
        logoutPlatform(activity);
    }

    /**
     * Clearing the callback first means that late results are dropped by the null checks in the
     * notify and report methods.
     */
    protected void release() {
        callback = null;

        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }

        if (recoverRequest != null) {
            recoverRequest.cancel();
            recoverRequest = null;
        }
    }
}
