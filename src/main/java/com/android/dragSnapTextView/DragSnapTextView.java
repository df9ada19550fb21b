/*
 * Holds at most one draggable caption band in a frame layer. settextandaddview either builds the
 * band or only changes its text. The band's own touch listener both moves it and feeds a
 * GestureDetector, which reports taps and long presses to the SnapListener given through
 * setSnapListener. lastRawY carries the previous touch position from one event to the next, so
 * each move is applied as a delta. getSnapText reads back whatever band is currently attached.
 */
package com.android.dragSnapTextView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A layer holding one snap text: a full-width band of white text on a dark strip, dragged up and
 * down by the finger. A tap on it calls SnapListener.onTextClick, a long press onLongPress. Touches
 * outside the band pass to the views below.
 */
public class DragSnapTextView extends FrameLayout {
    private TextView textView;
    private SnapListener snapListener;
    /**
     * Screen Y of the previous touch event on the band. Raw coordinates are used because the band
     * moves under the finger, so a view-local Y would shift with every translation.
     */
    private float lastRawY;

    public DragSnapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text in the band: a shown band only takes the new text and stays where it was dragged,
     * else a new band is made, centred vertically; "" leaves none.
     */
    public void settextandaddview(String text) {
        // The band is reused only while it is still a child of this layer; otherwise a fresh one
        // is built below and any earlier drag position is lost.
        if (textView != null && indexOfChild(textView) >= 0 && text != null && text.length() > 0) {
            textView.setText(text);
            return;
        }
        // Clearing the children and the field first means a null or empty text leaves the layer
        // empty, and getSnapText then returns "".
        removeAllViews();
        textView = null;
        if (text == null || text.length() == 0) {
            return;
        }
        textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setBackgroundColor(0x99000000);
        textView.setGravity(Gravity.CENTER);
        // 8dp converted to pixels: at density 2.0 this gives 16px of padding on every side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        // onDown returns true so the detector keeps receiving the rest of the gesture and can tell
        // a tap from a long press.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (snapListener != null) {
                    snapListener.onTextClick(textView);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (snapListener != null) {
                    snapListener.onLongPress();
                }
            }
        });
        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The band starts centred, so a translation between -limit and +limit keeps it
                    // inside the layer. For a 1000px layer and a 200px band, limit is 400, and a
                    // drag that would reach 450 is held at 400.
                    float limit = (getHeight() - v.getHeight()) / 2f;
                    v.setTranslationY(Math.max(-limit, Math.min(limit, v.getTranslationY() + event.getRawY() - lastRawY)));
                }
                // Updated on every event, DOWN included, so the first MOVE measures from where the
                // finger landed.
                lastRawY = event.getRawY();
                // The detector returns true from onDown, which keeps the band as the touch target
                // for the whole gesture, so MOVE events keep arriving here.
                return detector.onTouchEvent(event);
            }
        });
        // MATCH_PARENT makes the band full width, and CENTER_VERTICAL with zero translation is its
        // starting spot.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    /** The text shown, or "" when there is none. */
    public String getSnapText() {
        return textView == null || indexOfChild(textView) < 0 ? "" : textView.getText().toString();
    }

    public void setSnapListener(SnapListener listener) {
        this.snapListener = listener;
    }
}
