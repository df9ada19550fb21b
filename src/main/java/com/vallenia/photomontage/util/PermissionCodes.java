/*
 * Constants shared by screens that request permissions or start each other for a result. The
 * values are distinct, so a result handler can tell which request came back.
 */
package com.vallenia.photomontage.util;

/**
 * Request codes of the permission requests and the screens they lead to, and the preference key
 * of the device token.
 */
public class PermissionCodes {
    public static final String DEVICE_TOKEN = "device_token";

    /**
     * The 1xx codes go with permission requests and the 2xx codes with screens started for a
     * result.
     */
    public static final int STORAGE = 101;
    public static final int STORAGE_REQUEST_CODE = 102;
    public static final int REQUEST_STORAGE_PERMISSION = 103;
    public static final int REQUEST_SHAYARI_PERMISSION = 104;
    public static final int REQUEST_MY_WORK_PERMISSION = 105;
    public static final int REQUEST_DASHBOARD_PERMISSION = 106;
    public static final int REQUEST_TEXT_EDITOR_PERMISSION = 107;

    public static final int REQUEST_MY_WORK = 201;
    public static final int REQUEST_DASHBOARD = 202;
}
