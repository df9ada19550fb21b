/*
 * CIRCLE gives oval swatches and SQUARE rectangular ones; the builder defaults to CIRCLE.
 */
package com.vallenia.photomontage.colorpicker;

/** Options of the colour picker: the shape of its swatches. */
public class ColorPickerOptions {
    public enum ShapeType { CIRCLE, SQUARE }
}
