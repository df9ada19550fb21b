/*
 * Deletes everything under getCacheDir, depth first, and leaves the cache folder itself in place.
 */
package com.vallenia.photomontage.cache;

import android.content.Context;

import com.vallenia.photomontage.util.AppLog;

import java.io.File;

/** Empties the app's cache folder. */
public class CacheCleaner {
    private final Context context;

    public CacheCleaner(Context context) {
        // The application context is kept, so this object holds no activity.
        this.context = context.getApplicationContext();
    }

    public void clear() {
        try {
            File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    private void delete(File file) {
        // listFiles gives null for plain files, which ends the recursion. Children go first
        // because a directory can be deleted only when it is empty. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
