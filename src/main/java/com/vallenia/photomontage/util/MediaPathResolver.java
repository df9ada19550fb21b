/*
 * Maps a picked image Uri to a file path so file-based code such as BitmapLoader can read it.
 */
package com.vallenia.photomontage.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Turns the Uri of a picked picture into its file path. */
public class MediaPathResolver {

    /** The path of a file:// Uri, or the MediaStore DATA column of a content Uri; null when there is none. */
    public static String resolvePath(Context context, Uri uri) {
        // A file Uri already carries its path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // A null cursor or an empty result falls through to null, and so does a lookup
            // failure, which is logged.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            AppLog.error(e);
        } finally {
            // Closed on every path, including after a return or an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
