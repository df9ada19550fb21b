/*
 * Gson model read both from the server's stickers_category list and from the bundled
 * shayari_category.json.
 */
package com.android.objects;

/** A category of stickers or of shayari: its id and the name shown. */
public class StickerCategoryData {
    public String category_id;
    public String category_name;
}
