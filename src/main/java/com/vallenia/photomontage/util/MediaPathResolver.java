package com.vallenia.photomontage.util;

import android.content.Context;
import android.net.Uri;

/** SKELETON: implemented by the pickers work. */
public class MediaPathResolver {
    public static String resolvePath(Context context, Uri uri) { return null; }
}
