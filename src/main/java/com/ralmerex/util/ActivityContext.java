/*
 * Turns an image Uri into a file path. A file: Uri gives its path directly; any other Uri is
 * looked up in the MediaStore DATA column through the content resolver.
 */
package com.ralmerex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri 换成文件路径
 */
public class ActivityContext {

    public String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Returns null when the query gives no cursor or no rows; the cursor is closed in finally
        // on every path that opened it.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
