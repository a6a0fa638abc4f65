package com.dranoto.sdk.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranoto.sdk.App;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link android.app.Service Service} that receives notifications from FCM.
 * You can't override this class.
 */
public final class PangSdkMessagingService extends FirebaseMessagingService {

    /**
     * 안드로이드 오레오 이상 버전을 위한 채널을 생성한다.
     *
     * @param channelId   채널 아이디
     * @param channelName 채널 이름
     *
     * @return {@link Notification.Builder}
     */
    private Notification.Builder createChannel(NotificationManager notificationManager,
            String channelId, String channelName) {

        // An empty id or name, or any case variant of "dranoto", selects the default channel with
        // the localized default name. A payload therefore cannot create a second channel that
        // differs from the default only in case.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)
                || "dranoto".equalsIgnoreCase(channelId)) {
            channelId = "dranoto";
            channelName = getString(R.string.default_notification_channel_name);
        }
        // An existing channel is left as it is, so a later payload with the same id but a
        // different name does not rename it.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new Notification.Builder(this, channelId);
    }

    /**
     * {@link Activity}의 {@code Intent Extra} 값을 가져온다.
     *
     * @param activity 액티비티
     *
     * @return FCM 푸쉬 메세지의 {@code extra} 값
     */
    public static String getExtraPayload(Activity activity) {
        return getExtraPayload(activity.getIntent());
    }

    /**
     * {@link Intent}의 {@code Extra} 값을 가져온다.
     *
     * @param intent 인텐트
     *
     * @return FCM 푸쉬 메세지의 {@code extra} 값
     */
    public static String getExtraPayload(Intent intent) {
        // This key must match the one written in onMessageReceived. The result is null when the
        // notification carried no "extra" or the intent did not come from one.
        return intent.getStringExtra("com.dranoto.sdk.EXTRA_PAYLOAD");
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        Logger.debug("PangGameFirebaseMessagi", "onMessageReceived");
        // Only the data payload is read. Title, content, locale, channel, extra and sortID all
        // come from this map.
        final Map<String, String> map = message.getData();
        if (map == null) {
            Logger.debug("PangGameFirebaseMessagi", "onMessageReceived: data is null");
            return;
        }

        String title = map.get("title");
        String content = map.get("content");
        final String currentLang = PangSdk.getInstance().getLanguage();

        // 언어 설정
        final String locale = map.get("locale");
        // "locale" is a JSON object keyed by language code, and each value is an array of title
        // then content. For example, {"ko":["A","B"]} with language "ko" gives title "A" and
        // content "B". A missing key or bad JSON is swallowed and keeps the plain title and
        // content. An array shorter than 2 drops the message.
        if (locale != null) {
            try {
                final JSONArray array = new JSONObject(locale).getJSONArray(currentLang);
                if (array.length() < 2) {
                    Logger.debugMessage("PangGameFirebaseMessagi",
                            "onMessageReceived: " + currentLang + " = length < 2");
                    return;
                }
                title = array.optString(0);
                content = array.optString(1);
            } catch (Exception ignored) {
            }
        }
        // Without content no notification is posted. A missing title only falls back to the app
        // label.
        if (TextUtils.isEmpty(content)) {
            Logger.debugMessage("PangGameFirebaseMessagi",
                    "onMessageReceived: title = " + title + ", content is empty");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = (String) getApplicationInfo().loadLabel(getPackageManager());
        }

        final NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 오레오 이상에서는 채널을 설정한다.
        final Notification.Builder notificationBuilder;
        // Oreo and later need a channel. "channel" is JSON with "id" and "name". A missing or
        // unparsable value leaves both null, which selects the default channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = null;
            String channelName = null;
            try {
                // fcm channel 조건부 처리 코드
                JSONObject channel = new JSONObject(map.get("channel"));
                channelId = channel.optString("id");
                channelName = channel.optString("name");
            } catch (Exception ignored) {
            }
            notificationBuilder = createChannel(notificationManager, channelId, channelName);
        } else {
            //noinspection deprecation
            notificationBuilder = new Notification.Builder(this);
        }

        // 푸쉬 메세지 클릭시 실행될 PendingIntent 설정
        PendingIntent intent = null;
        // Any failure here leaves intent null. The notification is still posted, but it has no tap
        // action.
        try {
            final ComponentName component = App.getInstance().getCurrentComponentName();
            Intent notificationIntent;
            // The tap reopens the component the app reports as current, or otherwise the launcher
            // activity.
            if (component == null) {
                notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            } else {
                notificationIntent = new Intent();
                notificationIntent.setComponent(component);
            }
            // fcm extra 처리 코드
            String extra = map.get("extra");
            if (extra != null) {
                notificationIntent.putExtra("com.dranoto.sdk.EXTRA_PAYLOAD", extra);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent. The newest extra replaces earlier ones, so tapping an older
            // notification delivers the latest payload.
            intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT, null);
        } catch (Exception ignored) {
        }

        // DEFAULT_ALL below sets every default bit, so sound, vibration and lights all use the
        // system defaults.
        final Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();

        // 노티피캐이션 설정
        notificationBuilder.setContentText(content).setContentTitle(title)
                .setStyle(bigStyle).setShowWhen(true).setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        // 스몰 아이콘 설정
        if (getApplicationInfo().metaData != null
                && getApplicationInfo().metaData.containsKey(
                        "com.dranoto.sdk.fcm.default_notification_icon")) {
            // A resource id in manifest meta-data overrides the app icon as the small icon.
            notificationBuilder.setSmallIcon(getApplicationInfo().metaData.getInt(
                    "com.dranoto.sdk.fcm.default_notification_icon"));
        } else {
            notificationBuilder.setSmallIcon(getApplicationInfo().icon);
        }

        if (intent != null) {
            notificationBuilder.setContentIntent(intent);
        }

        // sortID is the notification id, so a repeated sortID replaces the earlier notification. A
        // missing or non-numeric value gives 0, so all such messages replace each other.
        int notificationId = 0;
        try {
            notificationId = Integer.parseInt(map.get("sortID"));
        } catch (Exception ignored) {
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged here.
        Logger.debugMessage("PangGameFirebaseMessagi", "onNewToken: " + token);
    }
}
