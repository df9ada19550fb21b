package com.vallenia.photomontage.cache;

import android.content.Context;

/** SKELETON: implemented by the utilities work. */
public class CacheCleaner {
    public CacheCleaner(Context context) { }
    public void clear() { }
}
