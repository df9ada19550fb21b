package com.vallenia.photomontage.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/** SKELETON: implemented by the server work. */
public class ShayariApi {
    public static RequestParams getRequestParams(Context context) { return new RequestParams(); }
    public static RequestParams createShayariRequest(Context context, String categoryId) { return new RequestParams(); }
    public static String getAppDataUrl(Context context) { return ""; }
    public static String getShayariUrl(Context context) { return ""; }
}
