/*
 * A fluent builder: with creates it, the setters record options and return the same builder, and
 * create turns them into an AlertDialog. The selected colour lives in the builder, so swatch taps
 * change it and the OK handler reads it later. The swatch views are kept in a list so that each
 * tap can redraw all of them.
 */
package com.vallenia.photomontage.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenia.photomontage.colorpicker.ColorChangeListener;
import com.vallenia.photomontage.colorpicker.ColorPickerOptions;

import java.util.ArrayList;

/**
 * Builds a dialog with a grid of colour swatches, density swatches per row, each a circle or a
 * square. Tapping a swatch selects it (it gets a dark ring) and tells the change listener; OK hands
 * the selected colour, at first the initial colour, and all swatch colours to the OK listener.
 */
public class ColorPickerBuilder {
    /**
     * 24 fixed ARGB colours in swatch order; the OK listener receives this array itself, not a
     * copy.
     */
    private static final Integer[] COLORS = {
            0xFFFFFFFF, 0xFF9E9E9E, 0xFF000000, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688,
            0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFFFFCDD2, 0xFFBBDEFB, 0xFFC8E6C9};

    private final Context context;
    private int title;
    /**
     * The colour that gets the ring and that OK reports; each tap overwrites it.
     */
    private int selectedColor;
    private ColorPickerOptions.ShapeType shape = ColorPickerOptions.ShapeType.CIRCLE;
    /**
     * Swatches per row; create divides by it, so it must be at least 1.
     */
    private int density = 6;
    private ColorChangeListener changeListener;
    private int positiveText, negativeText;
    private ColorPickerOkListener okListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Filled by create and walked by markSelected.
     */
    private final ArrayList<View> swatches = new ArrayList<>();

    private ColorPickerBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(int title) {
        this.title = title;
        return this;
    }

    public ColorPickerBuilder setInitialColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public ColorPickerBuilder setShape(ColorPickerOptions.ShapeType shape) {
        this.shape = shape;
        return this;
    }

    public ColorPickerBuilder setDensity(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerBuilder setChangeListener(ColorChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(int text, ColorPickerOkListener listener) {
        this.positiveText = text;
        this.okListener = listener;
        return this;
    }

    public ColorPickerBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog create() {
        // Swatch size is 40 dp in pixels: at density 2.0 that is 80 px, with a 10 px margin and 20
        // px of grid padding.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at every multiple of density: with 6, the 24 colours fill four
            // rows; with 5, there are five rows and the last holds 4.
            if (i % density == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            // Copied into a final local so each click handler keeps its own colour.
            final int color = COLORS[i];
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is set before redrawing so markSelected rings the tapped swatch.
                    selectedColor = color;
                    markSelected();
                    if (changeListener != null) {
                        changeListener.onColorChanged(color);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(swatch, lp);
            swatches.add(swatch);
        }
        // Draws the swatches once before showing, so the initial colour is ringed; if it is not
        // one of COLORS, no swatch is ringed.
        markSelected();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Resource id 0 means no title was set.
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setView(grid);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okListener != null) {
                    okListener.onOk(dialog, selectedColor, COLORS);
                }
            }
        });
        // Without negative text there is no Cancel button; a null listener makes it just close the
        // dialog.
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /** Draws every swatch in its colour and shape, with a ring on the selected one. */
    private void markSelected() {
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            GradientDrawable drawable = new GradientDrawable();
            // A new drawable for each swatch, because one shared drawable would give all of them
            // the last colour set.
            drawable.setShape(shape == ColorPickerOptions.ShapeType.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            drawable.setColor(color);
            // The selected swatch gets a 6 px dark grey ring and the others a 1 px light grey one.
            drawable.setStroke(color == selectedColor ? 6 : 1, color == selectedColor ? Color.DKGRAY : Color.LTGRAY);
            swatch.setBackground(drawable);
        }
    }
}
