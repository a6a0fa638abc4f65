package com.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dranoto.sdk.dialog2.PermissionViewCache;
import com.dranoto.sdk.customer_service.CsManager;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.UpdatePushFlag;
import com.dranoto.sdk.tracking.TrackingManager;
import com.dranoto.sdk.util.AppUtil;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.sdk.view.LoadingOverlay;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Process-wide singleton. The state goes from IDLE to INITIALIZING in init, to READY when the
 * initializer finishes, and back to IDLE in gameFinish.
 */
public final class PangSdk extends SdkBase {

    /**
     * 초기화 되지 않음
     */
    static int STATE_IDLE;

    /**
     * 초기화 중
     */
    static int STATE_INITIALIZING = 1;

    /**
     * 초기화 완료
     */
    static int STATE_READY = 2;

    /**
     * Volatile because the initializer writes it and showNaverCafe and hideNaverCafe read it
     * without taking the lock.
     */
    volatile int state = STATE_IDLE;

    private BaseInitializer initializer;

    /**
     * Held weakly so the singleton does not keep the calling Activity alive. Every use must cope
     * with get() returning null.
     */
    private WeakReference<Activity> activityRef;
    private PangSdkInitializeListener initListener;
    private LoadingOverlay overlayView;

    private PangSdk() {
        createInitializer();
    }

    public static void setReleaseMode() {
        Constants.enableReleaseMode();
    }

    public static PangSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {

        private static final PangSdk INSTANCE = new PangSdk();
    }

    final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        initializer.dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false only when no key is configured and the dranoto_api_key string resource is
     * empty. A key found there is stored in the config, so later calls skip the lookup.
     */
    private boolean ensureApiKey(Context context) {
        if (getConfig().getApiKey() == null) {
            String dranotoApiKey = context.getString(R.string.dranoto_api_key);
            if (TextUtils.isEmpty(dranotoApiKey)) {
                return false;
            } else {
                getConfig().setApiKey(dranotoApiKey);
            }
        }
        return true;
    }

    /**
     * Needs a live Activity. The overlay is created once and reused, and show errors are swallowed
     * so they do not interrupt initialization.
     */
    private void showOverlay() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (overlayView == null) {
            overlayView = new LoadingOverlay(activityRef.get());
        }
        try {
            overlayView.show(activityRef.get());
        } catch (Exception e) {
        }
    }

    private void hideOverlay() {
        if (overlayView == null) {
            return;
        }
        try {
            overlayView.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * The initializer reads the Activity and the listener through these fields, so init must set
     * them before checkPermissions starts the chain.
     */
    private void createInitializer() {
        initializer = new BaseInitializer() {

            @Override
            Activity getActivity() {
                return activityRef == null ? null : activityRef.get();
            }

            @Override
            void notifyCompleted() {
                hideOverlay();
                if (initListener != null) {
                    initListener.onCompleted();
                }
            }
        };
    }

    /**
     * 팡스카이 SDK 초기화를 수행합니다.
     * <p>
     * 초기화가 완료되면 {@code PangSdkInitializeListener}의 {@code onCompleted()} 메소드가 호출됩니다.
     * <p>
     * 선택적으로 필요한 권한 목록을 전달할 수 있으며, 전달하지 않으면 앱에 선언된 권한 목록을 사용합니다.
     *
     * @param activity 호출 Activity 객체
     * @param listener 초기화와 관련한 콜백 리스너
     * @param permissions 필요한 권한 목록
     */
    public void init(final Activity activity, PangSdkInitializeListener listener, String... permissions) {
        // Test mode only: shows a toast with the SDK and Android API versions.
        if (!Constants.isReleaseMode()) {
            Toast.makeText(activity.getApplicationContext(), "Test Mode\nDranoTo SDK 0.3.5\nAndroid SDK " + Build.VERSION.SDK_INT, Toast.LENGTH_LONG).show();
        }
        // The check and the move to INITIALIZING share one lock, so two concurrent calls cannot
        // both start. A call made while initializing gets no callback at all.
        synchronized (this) {
            if (state == STATE_INITIALIZING) {
                return;   // 이미 초기화 중이면 중복 초기화 방지
            }
            if (state == STATE_READY) {
                listener.onCompleted();   // 이미 초기화 완료된 경우
                return;
            }
            state = STATE_INITIALIZING;
        }
        // Reports error 20000 when no API key is found, and a later call may try again. The
        // overlay has not been shown at this point.
        if (!ensureApiKey(activity)) {
            state = STATE_IDLE;
            listener.onError(20000, "not find dranoToApikey in string resources.");
            return;
        }
        // Order matters: the Activity reference must exist before showOverlay, and the config is
        // cleared before the permission step starts fetching game info.
        activityRef = new WeakReference<>(activity);
        initListener = listener;
        showOverlay();
        getConfig().clear();
        initializer.checkPermissions(permissions);
    }

    /**
     * 팡스카이 SDK에서 사용되는 언어를 변경합니다.
     * <p>
     * 언어 코드
     * <table summary="참고1">
     * <tr><th>한국어</th><th>ko</th></tr>
     * <tr><th>영어</th><th>en</th></tr>
     * <tr><th>중국 번체</th><th>zh_TW</th></tr>
     * <tr><th>중국 간체</th><th>zh_CN</th></tr>
     * <tr><th>태국어</th><th>th</th></tr>
     * </table>
     *
     * @param languageCode SDK에서 사용할 언어 코드
     */
    public void setLanguage(String languageCode) {
        // 동일한 언어 설정 시 처리 중단
        String curLanguage = getConfigStore().getLanguageCode();
        // Setting the current code again does nothing, so cached permission views are cleared only
        // on a real change. When no code is stored yet, the new one is always saved.
        if (curLanguage != null) {
            if (curLanguage.equals(languageCode)) {
                return;
            }
        }
        PermissionViewCache.getInstance().clearViews();
        getConfigStore().setLanguageCode(languageCode);
    }

    /**
     * SDK에 설정된 언어 설정을 반환합니다.
     *
     * @return 설정된 언어 코드
     */
    public String getLanguage() {
        // With no stored code, getDeviceLocale saves one through setLanguage, so the second read
        // returns that code.
        String code = getConfigStore().getLanguageCode();
        if (code != null) {
            return code;
        } else {
            // 단말 언어를 기준으로 언어 코드를 저장
            LanguageUtil.getDeviceLocale();
            return getConfigStore().getLanguageCode();
        }
    }

    public Locale getLocale() {
        return LanguageUtil.getLocale(getLanguage());
    }

    /**
     * SDK 상태를 초기화하고 앱을 종료합니다.
     *
     * @param activity 호출 Activity 객체
     */
    public void gameFinish(Activity activity) {
        // A log entry is sent only when flag 16 is set. It is sent with no listener, and the exit
        // does not wait for it.
        if (FlagChecker.hasFlag(16)) {
            new SDKLog.Builder(16, "gameFinish")
                    .build()
                    .execute(null);
        }
        // Back to IDLE so a later init runs the whole sequence again instead of calling
        // onCompleted at once.
        state = STATE_IDLE;
        getConfig().clear();
        AppUtil.exitApp(activity);
    }

    /**
     * 앱 종료 전, 사용자에게 종료 인터페이스를 노출합니다.
     *
     * @param listener 다이얼로그 콜백 리스너
     */
    public void showGameFinishDialog(Activity activity, final OnGameFinishDialogListener listener) {
        PangSdkDialog.showGameFinishDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button is handled. If onFinish returns true, the app stays
                // open.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (listener.onFinish()) {
                            return;
                        }
                        gameFinish(activity);
                        break;
                }
            }
        });
    }

    /**
     * 게임 평가를 요청하는 다이얼로그를 띄웁니다.
     *
     * @param activity 호출 Activity 객체
     */
    public void showRatingDialog(Activity activity) {
        final String packageName = activity.getPackageName();
        // Play uses the Play store URIs. Both ONE store types need an app ID from game info. Any other
        // type shows the dialog, but its positive button does nothing.
        final int storeType = AppUtil.StoreChecker.detectStore(packageName);
        final String onestoreAppId;

        switch (storeType) {
            case AppUtil.StoreChecker.STORE_ONE:
            case AppUtil.StoreChecker.STORE_ONE_EX:
                // Any exception while reading the app ID cancels the dialog before it is shown.
                try {
                    onestoreAppId = getConfig().getGameInfo().getOnestoreAppID();
                } catch (Exception e) {
                    if (FlagChecker.hasFlag(32)) {
                        new SDKLog.Builder(32, "showRatingDialog")
                                .putString("result", "onestore_appID empty")
                                .build()
                                .execute(null);
                    }
                    return;
                }
                break;
            default:
                onestoreAppId = null;
                break;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rating, null, false);
        PangSdkDialog.showDialog(activity, view, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Log.d("PangSdk", "onClick: go market");

                    String storeUri = null;
                    String webUri = null;
                    String packageApp = null;

                    switch (storeType) {
                        case AppUtil.StoreChecker.STORE_GOOGLE:
                            storeUri = "market://details?id=" + packageName;
                            webUri = "https://play.google.com/store/apps/details?id=" + packageName;
                            packageApp = "com.android.vending";
                            break;

                        case AppUtil.StoreChecker.STORE_ONE:
                        case AppUtil.StoreChecker.STORE_ONE_EX:
                            storeUri = "onestore://common/product/" + onestoreAppId;
                            webUri = "https://www.onestore.co.kr/userpoc/game/view?pid=" + onestoreAppId;
                            break;
                        default:
                            return;
                    }
                    // The store app URI is tried first, and for Play it is limited to
                    // com.android.vending. If starting it throws, for example because no app
                    // handles it, the web URL is opened instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri));
                        if (packageApp != null) {
                            intent.setPackage(packageApp);
                        }
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUri));
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 채널에 입장합니다.
     *
     * @param channelType 채널 정보
     */
    public void enterChannel(String channelType) {
        TrackingManager.getInstance().notifyEnterChannel(channelType);
    }

    /**
     * 채널에서 퇴장합니다.
     *
     * @see PangSdk#enterChannel(String)
     */
    public void leaveChannel() {
        TrackingManager.getInstance().notifyLeaveChannel();
    }


    /**
     * 레벨업 시, 업데이트 된 레벨 정보를 전달합니다.
     *
     * @param level 레벨 값
     */
    public void notifyLevelUp(int level) {
        TrackingManager.getInstance().notifyLevelUp(level);
    }

    /**
     * 캐릭터명 변경사항을 전달합니다.
     *
     * @param characterNumber 캐릭터 번호 정보
     * @param characterName 캐릭터명
     */
    public void notifyChangedCharacterName(String characterNumber, String characterName) {
        TrackingManager.getInstance().notifyCharacterName(characterNumber, characterName);
    }

    public void showCustomerServiceCenter(Activity activity) {
        CsManager.getInstance().showCustomerServiceCenter(activity);
    }

    /**
     * 네이버 카페(글링크)를 시작합니다.
     */
    public void showNaverCafe(Activity activity) {
        // Works only once the state is READY. Before that the call is logged and ignored;
        // hideNaverCafe follows the same rule.
        if (initializer != null && state == STATE_READY) {
            initializer.initGlink(activity);
        } else {
            Logger.error("PangSdk", "init not completed");
        }
    }

    /**
     * 네이버 카페(글링크)를 중지합니다.
     */
    public void hideNaverCafe(Activity activity) {
        if (initializer != null && state == STATE_READY) {
            initializer.stopGlink(activity);
        } else {
            Logger.error("PangSdk", "init not completed");
        }
    }

    /**
     * 푸시 수신 여부를 변경합니다.
     * <p>
     * @param pushReceive      푸시 설정 여부
     * @param pushReceiveNight 야간 푸시 설정 여부
     * @param listener         비동기 콜백
     */
    public void updatePushFlags(final boolean pushReceive, final boolean pushReceiveNight, final OnUpdatePushFlagListener listener) {
        // 일반 푸시 플래그는 항상 true로 요청
        new UpdatePushFlag(true, pushReceiveNight).execute(new Request.OnRequestListener<UpdatePushFlag>() {
            @Override
            public void onSuccess(UpdatePushFlag updatePushFlag) {
                // The night flag is saved locally only after the server reports success. A failed
                // or rejected request leaves the stored value unchanged.
                if (updatePushFlag.isSuccess()) {
                    getConfigStore().setPushReceiveNight(pushReceiveNight);
                    listener.onSuccess();
                } else {
                    listener.onError(updatePushFlag.getResult(), updatePushFlag.getMessage());
                }
            }

            @Override
            public void onFailure(UpdatePushFlag updatePushFlag) {
                // Network failures and server rejections both reach onError with the response's
                // result code and message.
                listener.onError(updatePushFlag.getResult(), updatePushFlag.getMessage());
            }
        });
    }

    /**
     * 야간 푸시 수신 여부를 가져옵니다.
     * <p>
     * @return 야간 푸시 수신 여부
     */
    public boolean getPushFlagNight() {
        // Reads the locally stored value, which changes only after a successful updatePushFlags.
        return getConfigStore().isPushReceiveNight();
    }

    /**
     * 팡스카이 SDK 초기화 이후 작업에 대한 인터페이스
     */
    public interface PangSdkInitializeListener {

        /**
         * 초기화가 정상 완료된 이후의 동작
         */
        void onCompleted();

        /**
         * 초기화 실패 시 처리
         *
         * @param errorCode    에러 코드
         * @param errorMessage 에러 메시지
         */
        void onError(int errorCode, String errorMessage);
    }

    /**
     * 게임 종료 확인 다이얼로그의 종료 버튼 클릭 시 호출 될 콜백 인터페이스
     */
    public interface OnGameFinishDialogListener {

        /**
         * 게임 종료 버튼 클릭 시 처리
         *
         * @return true - 게임 종료 처리 중단, <br>false - 게임 종료 처리 진행
         */
        boolean onFinish();
    }

    /**
     * 푸시 설정 요청 후속 처리
     */
    public interface OnUpdatePushFlagListener {

        void onSuccess();
        void onError(int result, String errorMessage);
    }
}
