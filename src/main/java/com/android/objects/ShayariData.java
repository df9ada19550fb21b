/*
 * Gson model of one shayari entry; only the title field is read.
 */
package com.android.objects;

/** One shayari; its title is the text that is returned. */
public class ShayariData {
    public String title;
}
