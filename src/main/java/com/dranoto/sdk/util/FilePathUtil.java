/*
 * Resolves a URI to a file-system path. File URIs pass their path straight through; any other URI
 * is queried for the media store DATA column, and the cursor is closed in a finally block even
 * when reading fails.
 */
package com.dranoto.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePathUtil {

    /**
     * The file path behind a picked file: a file URI gives its path, a content URI the media
     * store's data column. Null when it cannot be resolved.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
