/*
 * allColors is the picker's own static array, so changing it changes the swatches of every later
 * picker.
 */
package com.vallenia.photomontage.colorpicker.builder;

import android.content.DialogInterface;

/** Told of the colour chosen when the picker's OK button is pressed. */
public interface ColorPickerOkListener {
    void onOk(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
