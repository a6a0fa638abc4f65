/*
 * Provides the entry point for showing notices. getInstance always hands out the one
 * NoticeHandlerImpl built by the holder class, so the base methods here are only defaults that the
 * subclass overrides. Callers store a global notice and a game notice with the setters, may check
 * hasNotice, then call show. show turns each notice into a parcelable NoticeInfo and launches
 * NoticesActivity.
 */
package com.dranoto.sdk.notices;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.util.SdkBase;

public class NoticeHandler extends SdkBase
{

    /**
     * Package-private, so only classes in this package can subclass it; outside code reaches the
     * handler through getInstance.
     */
    NoticeHandler() {}

    /**
     * The holder class is first loaded on this call, so the instance is created once, on demand,
     * and JVM class initialization makes that creation thread-safe.
     */
    public static NoticeHandler getInstance() {
        return InstanceHolder.instance;
    }

    public void setGlobalNotice(GetGameInformation.Data.NoticeObject notice) {}

    public void setGameNotice(GetGameInformation.Data.NoticeObject notice) {}

    public boolean hasNotice() { return false; }

    public boolean show(Activity activity) { return true; }

    /**
     * {@link NoticesActivity} 에서 사용 함
     */
    static final class NoticeInfo implements Parcelable {

        /**
         * Kept as plain strings so the whole notice fits in an Intent extra.
         */
        private String action;
        private String type;
        private String title;
        private String content;

        private NoticeInfo(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Maps server fields onto display fields: the notice's type becomes the action (later
         * compared with Confirm and Exit), its format becomes the type (compared with url), and
         * desc becomes the content.
         */
        NoticeInfo(GetGameInformation.Data.NoticeObject notice) {
            this(notice.getType(), notice.getFormat(), notice.getTitle(), notice.getDesc());
        }

        private NoticeInfo(String action, String type, String title, String content) {
            this.action = action;
            this.type = type;
            this.title = title;
            this.content = content;
        }

        /**
         * Reads the four strings in the same order writeToParcel writes them; changing one order
         * without the other would swap fields.
         */
        private void readFromParcel(Parcel in) {
            this.action = in.readString();
            this.type = in.readString();
            this.title = in.readString();
            this.content = in.readString();
        }

        String getAction() {
            return action;
        }

        String getType() {
            return type;
        }

        String getTitle() {
            return title;
        }

        String getContent() {
            return content;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.action);
            dest.writeString(this.type);
            dest.writeString(this.title);
            dest.writeString(this.content);
        }

        @Override
        public int describeContents() { return 0; }

        /**
         * Used when NoticesActivity calls getParcelableExtra to rebuild each notice from its
         * Intent extra.
         */
        public static final Creator CREATOR = new Creator() {
            public NoticeInfo createFromParcel(Parcel in) {
                return new NoticeInfo(in);
            }

            public NoticeInfo[] newArray(int size) {
                return new NoticeInfo[size];
            }
        };
    }

    /**
     * Its static field is initialized only when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final NoticeHandler instance = new NoticeHandlerImpl();
    }
}
