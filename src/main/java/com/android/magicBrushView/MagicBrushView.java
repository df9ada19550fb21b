/*
 * Turns touch events into strokes of brush stamps and repaints them all in onDraw. onTouchEvent
 * opens a Stroke on down, fills it with evenly spaced points on move and closes it on up. undo and
 * clearAll edit the same list and invalidate. Each stroke keeps the bitmap it was drawn with, so a
 * later setMagicBrushRes does not change strokes already made.
 */
package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the chosen brush image repeatedly along the finger, one stamp every brush width. Each
 * stroke (finger down to up) is one undo step. While brushDisabled is set it takes no touches, so
 * they reach the views below.
 */
public class MagicBrushView extends View {
    /**
     * Starts true, so the view ignores touches until its owner switches the brush on.
     */
    public boolean brushDisabled = true;
    private Bitmap brush;
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * The stroke under the finger. It is null between gestures, so a MOVE without a DOWN adds
     * nothing.
     */
    private Stroke current;

    /** The brush of one stroke and the centres of its stamps. */
    private static class Stroke {
        final Bitmap brush;
        final ArrayList<PointF> stamps = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    public MagicBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagicBrushRes(Bitmap brush) {
        this.brush = brush;
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clearAll() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brushDisabled || brush == null) {
            // Returning false on DOWN means this view gets no further events for that gesture.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(brush);
                current.stamps.add(new PointF(x, y));
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Spacing is measured from the last stamp, not the last touch point, so short
                    // moves add up until a full brush width is covered.
                    PointF last = current.stamps.get(current.stamps.size() - 1);
                    // At least 1 so the division below never uses zero, even for a zero-width
                    // bitmap.
                    float step = Math.max(1, current.brush.getWidth());
                    double distance = Math.hypot(x - last.x, y - last.y);
                    // stamps every brush width along the line from the last stamp to the finger
                    for (int i = 1; i <= (int) (distance / step); i++) {
                        // t is the fraction of the way from the last stamp to the finger. With a
                        // 30px brush and the finger 95px away, stamps go at 30, 60 and 90px (t
                        // about 0.32, 0.63, 0.95), and the remaining 5px count toward the next
                        // move.
                        float t = (float) (i * step / distance);
                        current.stamps.add(new PointF(last.x + (x - last.x) * t, last.y + (y - last.y) * t));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture only; the stroke stays in the list for drawing and undo.
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            // Each stamp is centred on its point by offsetting it by half the bitmap's size.
            float halfW = stroke.brush.getWidth() / 2f, halfH = stroke.brush.getHeight() / 2f;
            for (PointF p : stroke.stamps) {
                canvas.drawBitmap(stroke.brush, p.x - halfW, p.y - halfH, null);
            }
        }
    }
}
