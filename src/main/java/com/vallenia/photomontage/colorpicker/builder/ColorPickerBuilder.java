package com.vallenia.photomontage.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.vallenia.photomontage.colorpicker.ColorChangeListener;
import com.vallenia.photomontage.colorpicker.ColorPickerOptions;

/** SKELETON: implemented by the editor work. */
public class ColorPickerBuilder {
    private final Context context;
    private ColorPickerBuilder(Context context) { this.context = context; }
    public static ColorPickerBuilder with(Context context) { return new ColorPickerBuilder(context); }
    public ColorPickerBuilder setTitle(int title) { return this; }
    public ColorPickerBuilder setInitialColor(int color) { return this; }
    public ColorPickerBuilder setShape(ColorPickerOptions.ShapeType shape) { return this; }
    public ColorPickerBuilder setDensity(int density) { return this; }
    public ColorPickerBuilder setChangeListener(ColorChangeListener listener) { return this; }
    public ColorPickerBuilder setPositiveButton(int text, ColorPickerOkListener listener) { return this; }
    public ColorPickerBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) { return this; }
    public AlertDialog create() { return new AlertDialog.Builder(context).create(); }
}
