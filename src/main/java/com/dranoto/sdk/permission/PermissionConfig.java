/*
 * Reads an XML resource that describes the permission screen: the root tag's background attribute
 * and, for each permission tag, a name with an optional icon and description. Entries go into a
 * Bundle keyed by name, which PermissionActivity looks up with the short permission group name.
 * setVisible(true) runs only after the whole document parses. A resource that cannot be loaded
 * returns before any parsing.
 */
package com.dranoto.sdk.permission;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranoto.sdk.PangSdkBaseActivity;
import com.dranoto.sdk.dialog2.PermissionView;

/**
 * XML 리소스에서 권한 화면의 배경과 권한별 아이콘, 설명을 읽어 옴
 */
public class PermissionConfig extends PermissionView {

    /**
     * Zero when the root tag has no background attribute; PermissionActivity applies it only when
     * positive.
     */
    int backgroundRes;
    /**
     * Maps each name to its PermissionEntry; a repeated name replaces the earlier entry.
     */
    private Bundle items = new Bundle();

    public PermissionConfig(PangSdkBaseActivity mainActivity, int xmlRes) {
        XmlResourceParser parser;
        try {
            parser = mainActivity.getResources().getXml(xmlRes);
        } catch (Exception e) {
            return;
        }

        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    // The root tag holds the background.
                    if (parser.getDepth() == 1) backgroundRes = parser.getAttributeResourceValue(null, "background", 0);
                    if (parser.getName().equals("permission")) {
                        String name = parser.getAttributeValue(null, "name");
                        // Entries without a name are skipped. next is called here because continue
                        // bypasses the call at the end of the loop.
                        if (name == null || name.length() == 0) {
                            parser.next();
                            continue;
                        }

                        int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
                        String desc = parser.getAttributeValue(null, "desc");
                        // A desc made of @ and a number is read as a string resource id, e.g.
                        // @12345 becomes getString(12345); plain text is kept as written. A
                        // non-numeric id throws, which ends parsing before setVisible.
                        if (desc != null && desc.length() > 1 && desc.charAt(0) == '@') {
                            desc = mainActivity.getString(Integer.parseInt(desc.substring(1)));
                        }

                        items.putParcelable(name, new PermissionEntry(iconRes, desc));
                    }
                }
                parser.next();
            }

            // Reached only when the loop ends at END_DOCUMENT without an exception.
            setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the parser on both the success path and the exception path.
            parser.close();
        }
    }

    /**
     * Returns null when the name has no entry.
     */
    PermissionEntry getItem(String name) {
        return items.getParcelable(name);
    }

    /**
     * {@link PermissionConfig} 에서 사용 함
     */
    static final class PermissionEntry implements Parcelable {

        private int iconRes;
        private String description;

        private PermissionEntry(Parcel in) {
            readFromParcel(in);
        }

        private PermissionEntry(int iconRes, String description) {
            this.iconRes = iconRes;
            this.description = description;
        }

        /**
         * Must read in writeToParcel's order: the int first, then the string.
         */
        private void readFromParcel(Parcel in) {
            iconRes = in.readInt();
            description = in.readString();
        }

        int getIconRes() {
            return iconRes;
        }

        String getDescription() {
            return description;
        }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(iconRes);
            dest.writeString(description);
        }

        public static final Creator CREATOR = new Creator() {
            public PermissionEntry createFromParcel(Parcel in) {
                return new PermissionEntry(in);
            }

            public PermissionEntry[] newArray(int size) {
                return new PermissionEntry[size];
            }
        };
    }

}
