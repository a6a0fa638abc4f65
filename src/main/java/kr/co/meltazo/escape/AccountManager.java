/*
 * Routes the game's account requests to the LoginManager singleton and keeps the login type that
 * LoginStateListener reads back when a result arrives. The constructor registers that listener
 * with LoginManager.
 */
package kr.co.meltazo.escape;

import com.dranoto.sdk.login.LoginManager;

import org.cocos2dx.cpp.AppActivity;

public class AccountManager {
	protected int loginType;

    public AccountManager () {
        loginType = 0;

        LoginManager.getInstance().setLoginStateCallback(
                new LoginStateListener(this));
    }

    public void logout () {
        LoginManager.getInstance().showLogoutDialog(AppActivity.activity);
    }

    public void login2 (int loginType) {
        // Kept for LoginStateListener, which passes it back to AppActivity with the result.
        // LoginManager itself receives loginTypes.
        this.loginType = loginType;
        int loginTypes = 3;

        LoginManager.getInstance().login(
                AppActivity.activity, loginTypes);
    }

    public void withdraw () {
        LoginManager.getInstance().showWithdrawDialog(AppActivity.activity,
                new WithdrawListener(this));
    }
}
