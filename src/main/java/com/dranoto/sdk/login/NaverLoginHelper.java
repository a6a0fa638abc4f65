/*
 * Naver sign-in for the login helper base. Both entry points first set up the OAuth client from
 * the Naver credentials in the game information. startLogin then either fetches the profile at
 * once, when the client state is already OK, or asks the manager to show the login selection.
 * resumeLogin opens Naver's own login screen, whose result reaches NaverLoginHandler. On success
 * the handler runs NaverProfileTask, which reads the profile over the network and passes id and
 * email to notifyLoginResult.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.dranoto.sdk.App;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class NaverLoginHelper extends LoginHelper {
	/**
	 * Set by initNaverLogin, which startLogin and resumeLogin both run first; the handler reads
	 * the client through its helper.
	 */
	private OAuthLogin oauthLogin;
	private OAuthLoginHandler oauthLoginHandler;

	NaverLoginHelper(LoginCallback callback) {
		super(LoginManager.NAVER, LoginManager.NAVER_NAME, callback);
	}

	@Override
	void startLogin(Activity activity) {
		if (!initNaverLogin(activity)) {
			notifyCancelled();
			return;
		}

		// With an OK state the profile is fetched directly, without showing any login screen.
		if (OAuthLoginState.OK.equals(OAuthLogin.getInstance().getState(activity))) {
			new NaverProfileTask().execute(new NaverLoginHelper[]{this});
		} else {
			LoginManager.getInstance().showLoginSelect();
		}
	}

	@Override
	boolean onActivityResult(int requestCode, int responseCode, Intent data) {
		// Naver results arrive through the OAuth handler, so the activity result is never claimed
		// here.
		return false;
	}

	@Override
	void resumeLogin(Activity activity) {
		// A failed init has already reported error 100, so nothing more is sent here, unlike
		// startLogin, which also reports a cancel.
		if (!initNaverLogin(activity)) {
			return;
		}

		oauthLogin.startOauthLoginActivity(activity, oauthLoginHandler);
	}

	@Override
	void logoutPlatform(Activity activity) {
		// Signs out of Naver with the application context, then clears the stored SDK login state.
		OAuthLogin.getInstance().logout(App.getInstance());
		resetLoginState();
	}

	private boolean initNaverLogin(Activity activity) {
		// Expects game information to be loaded, as login in LoginManagerImpl requires; a missing
		// Naver block or any missing credential fails with error 100.
		GetGameInformation.Data.NaverAuthValueObject naver = SdkBase.getConfig().getGameInfo().getNaver();
		if (naver == null) {
			reportError(100, "init fail.");
			return false;
		}

		String clientId = naver.getClientId();
		String clientSecret = naver.getClientSecret();
		String clientName = naver.getClientName();

		if (clientId == null || clientSecret == null || clientName == null) {
			reportError(100, "init fail.");
			return false;
		}

		oauthLogin = OAuthLogin.getInstance();
		oauthLogin.init(activity, clientId, clientSecret, clientName);
		// A fresh handler on each init binds results to the current activity.
		oauthLoginHandler = new NaverLoginHandler(this, activity);
		return true;
	}

	/* ********************************************************************************
	 * static classes
	 */

	private static final class NaverLoginHandler extends OAuthLoginHandler {
		private WeakReference<Activity> activityRef;
		private NaverLoginHelper helper;

		private NaverLoginHandler(NaverLoginHelper helper, Activity activity) {
			this.helper = helper;
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void run(boolean success) {
			// The activity is held weakly; if it is gone, the result is dropped without notifying
			// anyone.
			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			if (success) {
				helper.oauthLogin.getAccessToken(activity);
				helper.oauthLogin.getRefreshToken(activity);
				helper.oauthLogin.getExpiresAt(activity);
				helper.oauthLogin.getTokenType(activity);
				new NaverProfileTask().execute(new NaverLoginHelper[]{helper});
			} else {
				OAuthErrorCode errorCode = helper.oauthLogin.getLastErrorCode(activity);
				// A user cancel counts as a dismissal, which the base turns into onRelogin. Other
				// errors become error 100 with a reason of the form code " / " description.
				if (errorCode == OAuthErrorCode.CLIENT_USER_CANCEL) {
					helper.notifyDismissed();
				} else {
					String errorCodeStr = errorCode.getCode();
					String errorDesc = helper.oauthLogin.getLastErrorDesc(activity);
					helper.reportError(100, errorCodeStr + " / " + errorDesc);
				}
			}
		}
	}

	/**
	 * Makes the profile request off the main thread and parses it in onPostExecute. The helper is
	 * the only parameter and is kept in a field so onPostExecute can reach it.
	 */
	private static final class NaverProfileTask extends AsyncTask<Object, Object, Object> {
		private NaverLoginHelper helper;

		@Override
		protected String doInBackground(Object... params) {
			helper = ((NaverLoginHelper[]) params)[0];
			OAuthLogin oAuthLogin = OAuthLogin.getInstance();
			LoginActivity activity = LoginManager.getInstance().getActivity();
			String accessToken = oAuthLogin.getAccessToken(activity);
			Logger.debugMessage("NaverLoginHelper", "doInBackground");

			String profileUrl = "https://openapi.naver.com/v1/nid/me";
			return oAuthLogin.requestApi(activity, accessToken, profileUrl);
		}

		@Override
		protected void onPostExecute(Object post) {
			String content = (String) post;
			Logger.debugMessage("NaverLoginHelper", "onPostExecute: " + content);

			String platformId;
			String email;
			// No response from the API reports error 100.
			if (content == null) {
				helper.reportError(100, "content is null");
				return;
			}

			try {
				JSONObject object = new JSONObject(content);
				String message = object.getString("message");
				// Any message other than "success" reports error 100 with the raw body as reason.
				if (!"success".equals(message)) {
					helper.reportError(100, content);
					return;
				}

				JSONObject result = object.getJSONObject("response");
				// getString throws when a field is absent, so a profile without an email also ends
				// in the catch with error 100.
				platformId = result.getString("id");
				email = result.getString("email");
			} catch (JSONException e) {
				helper.reportError(100, content);
				e.printStackTrace();
				return;
			}

			// The callback may consume the identity; otherwise this starts the server login.
			helper.notifyLoginResult(platformId, email);
		}
	}
}
