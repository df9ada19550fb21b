/*
 * Gson model of the meta_data JSON. The SerializedName annotations map JSON keys onto the list
 * fields, and the other fields bind by their own names.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The meta_data document: ad intervals and limits, and the online pictures and stickers. */
public class MetaDataCategory {
    public long impressions_interval;
    public long rewarded_video_ad_impressions_interval;
    public int check_google_rewarded_video_ad;
    public int direct_ad_error_count;
    public int check_previous_load_add_data;
    @SerializedName("background")
    public ArrayList<String> backgroundsDatas;
    @SerializedName("border")
    public ArrayList<String> bordersDatas;
    @SerializedName("shayari_gallery")
    public ArrayList<String> shayariGalleryDatas;
    @SerializedName("stickers_category")
    public ArrayList<StickerCategoryData> stickers_categoryDatas;
    @SerializedName("stickers")
    public ArrayList<String> stickersDatas;
}
