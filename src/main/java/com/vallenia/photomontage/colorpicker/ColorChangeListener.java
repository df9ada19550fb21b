/*
 * Called once per swatch tap with that swatch's ARGB colour, even when it is already selected.
 */
package com.vallenia.photomontage.colorpicker;

/** Told of each colour picked before OK. */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
