package com.vallenia.photomontage.colorpicker;

/** SKELETON: implemented by the editor work. */
public class ColorPickerOptions {
    public enum ShapeType { CIRCLE, SQUARE }
}
