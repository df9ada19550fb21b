/*
 * Gson model of the shayari response. The data array binds to shayariDatas, which stays null if
 * data is absent.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The shayari response: a status and the category's shayari. */
public class ShayariDataList {
    public int statuscode;
    @SerializedName("data")
    public ArrayList<ShayariData> shayariDatas;
}
