/*
 * Runs the SDK start-up chain: permission check, game information fetch, terms, notices, and
 * finally marking the SDK ready. Each step either finishes at once and calls the next private
 * step, or opens a screen and returns. In the second case, dispatchActivityResult resumes the
 * chain when that screen reports RESULT_OK. Subclasses supply the current Activity and the
 * completion callback, and each step stops silently when getActivity returns null. Game
 * information stored in the shared config here is later read by initGlink, so that call needs a
 * finished fetch.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.naver.glink.android.sdk.Glink;
import com.dranoto.sdk.dialog.DialogHelper;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.notices.NoticeHandler;
import com.dranoto.sdk.permission.PermissionHandler;
import com.dranoto.sdk.terms.TermsActivity;
import com.dranoto.sdk.util.AppUtil;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import java.util.ArrayList;
import java.util.List;

abstract class BaseInitializer extends SdkBase {

    /**
     * Called after onInitialized has set the SDK state to ready; it is the final hand-off of the
     * chain.
     */
    abstract void notifyCompleted();

    /**
     * May return null; the steps check this and stop the chain without reporting anything.
     */
    abstract Activity getActivity();

    /**
     * Resumes the chain after an SDK screen finishes. Only RESULT_OK moves on, so any other result
     * leaves initialization waiting. A resultCode of 9999 exits the app whatever the request code.
     */
    final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999: 앱 종료 요청
        if (resultCode == 9999) {
            Logger.info("PangSdkInitial", "# App finish");
            AppUtil.exitApp(getActivity());
            return;
        }
        // 3020 goes straight to onInitialized, 3010 resumes after the terms step, and 3000 resumes
        // after the permission step; other request codes are ignored.
        switch (requestCode) {
            case 3020: {
                if (resultCode == Activity.RESULT_OK) {
                    onInitialized();
                }
                return;
            }
            case 3010: {
                if (resultCode == Activity.RESULT_OK) {
                    onTermsAccepted();
                }
                return;
            }
            case 3000: {
                if (resultCode == Activity.RESULT_OK) {
                    onPermissionsGranted();
                }
                return;
            }
        }
    }

    /**
     * Only works after fetchGameInformation has stored game info, since initNaverGlink reads it
     * from the config.
     */
    void initGlink(Context context) {
        initNaverGlink(context);
    }

    /**
     * Looks up the default FirebaseApp and asks asynchronously for the instance ID, with the
     * listener tied to the activity; a received token is stored as the config's device ID. Returns
     * false when the app or the instance ID object can't be obtained. True only means the request
     * started, not that a token arrived.
     */
    private boolean initFirebase(Activity activity) {
        FirebaseApp firebaseApp;
        try {
            firebaseApp = FirebaseApp.getInstance();
        } catch (Exception e) {
            Logger.error("PangSdkInitial", "Firebase initialize fail");
            return false;
        }
        FirebaseInstanceId fid = FirebaseInstanceId.getInstance(firebaseApp);
        if (fid != null) {
            fid.getInstanceId().addOnCompleteListener(activity, new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (task.isSuccessful()) {
                        InstanceIdResult result = task.getResult();
                        if (result == null) {
                            Logger.error("PangSdkInitial", "FCM ID result is null");
                        } else {
                            Logger.info("PangSdkInitial", "Received fcm token");
                            Logger.debugInfo("PangSdkInitial", "Received fcm token:\n" + result.getToken());
                            getConfig().setDeviceId(result.getToken());
                        }
                    } else {
                        Logger.error("PangSdkInitial", "fcm getInstanceId() fail");
                        if (task.getException() != null) {
                            task.getException().printStackTrace();
                        }
                    }
                }
            });
            return true;
        }
        Logger.error("PangSdkInitial", "FCM ID initialize fail");
        return false;
    }

    /**
     * With no arguments, falls back to the android.permission entries the manifest requests. With
     * nothing to ask for, the chain continues at once. Otherwise it continues here only when
     * requestPermissions returns true, and else relies on a later result with request code 3000.
     */
    void checkPermissions(String... permissions) {
        if (getActivity() == null) {

            return;
        }
        if (permissions.length == 0) {
            permissions = getRequestedPermissions(getActivity());
        }
        if (permissions == null || permissions.length == 0) {
            onPermissionsGranted();
        } else {
            if (PermissionHandler.getInstance().requestPermissions(getActivity(), permissions)) {
                onPermissionsGranted();
            }
        }
    }

    /**
     * On a successful response, stores the game info, starts Firebase and Facebook, hands both
     * notices to NoticeHandler, then moves to the terms step. A server error or a network failure
     * shows an error dialog whose button exits the app; no error callback is made from here.
     */
    void fetchGameInformation() {
        if (getActivity() == null) {
            return;
        }
        new GetGameInformation().execute(new Request.OnRequestListener<GetGameInformation>() {
            @Override
            public void onSuccess(GetGameInformation response) {
                if (response.isSuccess()) {

                    GetGameInformation.Data data = response.getData();

                    // Saved first, so later reads of getGameInfo, such as initNaverGlink, see this
                    // response.
                    getConfig().setGameInfo(data);
                    //fcm 초기화
                    initFirebase(getActivity());
                    //Facebook Init
                    initFacebook();

                    NoticeHandler.getInstance().setGlobalNotice(data.getGlobalNotice());
                    NoticeHandler.getInstance().setGameNotice(data.getGameNotice());


                    String termsOfService = data.getTermsOfService();
                    String privacyPolicy = data.getPrivacyPolicy();

                    // True means TermsActivity was started and the chain resumes only through
                    // dispatchActivityResult. False means the stored agreement already covers
                    // these URLs.
                    boolean shownDialog = showTermsIfNeeded(getActivity(), termsOfService, privacyPolicy);
                    if (!shownDialog) {
                        onTermsAccepted();
                    }
                } else {
                    Logger.debug("PangSdkInitial", "Server Error Code: " + response.getResult() + " / Message: " + response.getMessage());
                    DialogHelper.showNetworkErrorAndFinish(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtil.exitApp(getActivity());
                        }
                    });
                }
            }

            @Override
            public void onFailure(GetGameInformation response) {
                Logger.debug("PangSdkInitial", "Network Error Code: " + response.getResult() + " / Message: " + response.getMessage());
                DialogHelper.showNetworkErrorAndFinish(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.exitApp(getActivity());
                    }
                });
            }

        });
    }

    /**
     * Reached directly from checkPermissions or through request code 3000.
     */
    private void onPermissionsGranted() {
        Logger.info("PangSdkInitial", "# All permissions are granted");
        fetchGameInformation();
    }

    /**
     * With no notice to show, initialization completes immediately; otherwise completion waits on
     * the notice screen.
     */
    private void onTermsAccepted() {
        if (getActivity() == null) {

            return;
        }
        Logger.info("PangSdkInitial", "# Accepted terms.");
        if (!showNoticesIfNeeded()) {
            onInitialized();
        }
    }

    /**
     * The shared PangSdk state is set to ready before notifyCompleted, so the callback already
     * sees a ready SDK.
     */
    private void onInitialized() {
        if (getActivity() == null) {
            return;
        }
        Logger.info("PangSdkInitial", "# DranoTo SDK initialized");

        PangSdk.getInstance().state = PangSdk.STATE_READY;
        notifyCompleted();
    }

    /**
     * Returns true when the chain must not complete now: there is no activity, or
     * NoticeHandler.show returned true. Returns false when there are no notices or show returns
     * false, letting onTermsAccepted finish at once.
     */
    private boolean showNoticesIfNeeded() {
        if (getActivity() == null) {

            return true;
        }
        if (NoticeHandler.getInstance().hasNotice()) {
            Logger.info("PangSdkInitial", "# show notices");
            return NoticeHandler.getInstance().show(getActivity());
        }
        return false;
    }

    /**
     * 네이버 글링크 초기화
     */
    private void initNaverGlink(final Context context) {
        // Skips Glink unless the game info has a non-zero cafe ID and both a client ID and a
        // secret.
        GetGameInformation.Data.NaverAuthValueObject navObj = getConfig().getGameInfo().getNaver();
        if (navObj == null || navObj.getCafeId() == 0 || TextUtils.isEmpty(navObj.getClientId()) || TextUtils.isEmpty(navObj.getClientSecret())) {
            return;
        }
        try {
            // Each time Glink reports it stopped, the widget is started again on the same context.
            Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
                @Override
                public void onSdkStopped() {
                    Glink.startWidget(context);
                }
            });
            // SDK 초기화
            Glink.init(context, navObj.getClientId(), navObj.getClientSecret(), navObj.getCafeId());
            // 글링크 홈을 시작합니다.
            Glink.startHome(context);
        } catch (NoClassDefFoundError e) {
            // A Glink class missing at runtime is printed and ignored, so the caller carries on.
            e.printStackTrace();
        }
    }

    /**
     * Configures Facebook only when it is not yet initialized; otherwise it just logs. An empty
     * facebook_app_id resource logs an error and leaves Facebook unconfigured.
     */
    private void initFacebook() {
        if (!FacebookSdk.isInitialized()) {
            if (getActivity() == null) {
                return;
            }
            String facebookAppId = getActivity().getString(R.string.facebook_app_id);
            if (TextUtils.isEmpty(facebookAppId)) {
                Logger.error("PangSdkInitial", "initFacebook: fail. facebook_app_id is empty!");
            } else {
                FacebookSdk.setApplicationId(facebookAppId);
                FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
            }
        } else {
            Logger.info("Facebook", "# init success");
        }
    }

    /**
     * Skips the terms screen only when the user agreed before and both server URLs equal the
     * stored ones. For example, a changed privacy policy URL shows the screen again even after
     * agreement.
     */
    private boolean showTermsIfNeeded(Activity activity, String termsOfService, String privacyPolicy) {
        String termsService = getConfigStore().getTermsServiceUrl(); // 이용약관
        String privacyPolicyUrl = getConfigStore().getPrivacyPolicyUrl(); // 개인정보취급방침
        if (getConfigStore().isAgreed() && termsOfService.equals(termsService) && privacyPolicy.equals(privacyPolicyUrl)) {
            return false;
        }
        Intent intent = TermsActivity.createIntent(activity, termsOfService, privacyPolicy);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Stops both the Glink home and the widget; any exception is swallowed.
     */
    void stopGlink(final Context context) {
        try {
            Glink.stop(context);
            Glink.stopWidget(context);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only requested permission names starting with android.permission. Returns null when
     * the package can't be found or nothing matches, which checkPermissions treats as nothing to
     * request.
     */
    private String[] getRequestedPermissions(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        List<String> permissions = new ArrayList<>();
        for (String permission : info.requestedPermissions) {
            if (permission.startsWith("android.permission")) {
                permissions.add(permission);
            }
        }

        if (permissions.size() == 0) {
            return null;
        }
        return permissions.toArray(new String[0]);
    }
}
