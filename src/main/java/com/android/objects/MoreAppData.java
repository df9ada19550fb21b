/*
 * Gson model of one more_apps entry; its fields bind by their JSON names.
 */
package com.android.objects;

/** One app of the more-apps list. */
public class MoreAppData {
    public String package_name;
    public String app_name;
    public String app_icon;
}
