/*
 * Callback interface that DragSnapTextView's gesture detector calls on a tap and on a long press.
 */
package com.android.dragSnapTextView;

import android.widget.TextView;

/** Told when the snap text is long pressed or tapped. */
public interface SnapListener {
    void onLongPress();

    /**
     * Receives the band's TextView itself.
     */
    void onTextClick(TextView textView);
}
