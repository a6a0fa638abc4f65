/*
 * Handles the result of AccountManager's withdraw dialog by logging it. Neither success nor error
 * is forwarded to the game, and onWithdraw always returns false.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.dranoto.sdk.login.LoginManager;

class WithdrawListener implements LoginManager.OnWithdrawCallback {

	final AccountManager accountManager;

	WithdrawListener(AccountManager accountManager) {
		this.accountManager = accountManager;
	}
	@Override
	public void onError(int errorCode, String message) {
		Log.d("escape", "withdraw error: " + errorCode + "," + message);
	}

	@Override
	public boolean onWithdraw() {
		Log.d("escape", "withdraw successful");
		return false;
	}

}
