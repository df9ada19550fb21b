/*
 * Holds one bitmap and one Matrix that maps bitmap pixels to view pixels. Every drag, scale and
 * rotation is a post-operation on that matrix, and drawing, hit testing and handle positions all
 * read it. The first sized draw or touch places the bitmap; after that, onTouchEvent picks a mode
 * on ACTION_DOWN and applies it on each move until the finger lifts. The owner learns of a
 * selection or a delete tap through OperationListener.
 */
package com.vallenia.photomontage.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker laid over the whole editor frame: its bitmap is moved by the finger, scaled and
 * rotated by the corner handle. In edit mode a frame, a delete corner (top left)
 * and a scale/rotate handle (bottom right) are drawn. Touches that miss the bitmap and its handles
 * are left to the views below.
 */
public class StickerView extends View {
    public interface OperationListener {
        void onRemove();

        void onSelected(StickerView stickerView);
    }

    /**
     * Gesture modes chosen at ACTION_DOWN and cleared on ACTION_UP or any other action.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * False until place has run for the current bitmap; setBitmap clears it so a new bitmap is
     * centred afresh.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener listener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels, e.g. 36 px at density 3; a touch counts within 1.5 times this, 54 px.
     */
    private final float handleRadius;

    private int mode = NONE;
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Centres the bitmap, shrunk to fit within the view if it is larger. */
    private void place() {
        // Waits until the view has a size, since a width of 0 before layout would scale the bitmap
        // to nothing; that is why both onDraw and onTouchEvent call it.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Scale is capped at 1, so small bitmaps keep their size: a 2160 x 1000 bitmap in a 1080 x
        // 1920 view gets 0.5, is drawn 1080 x 500 and is moved down 710 px.
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The frame is centred in its parent, so a resize keeps the sticker where it was on screen. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (placed) {
            // Moves by half the change on each axis: growing 200 px wider shifts the sticker 100
            // px right. Before placing nothing moves, as place will centre it.
            matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
        }
    }

    /** The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        place();
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // The test runs in bitmap coordinates, so a rotated or scaled sticker is hit only inside
        // its own drawn rectangle.
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // Delete is tested before the handle, so when a tiny sticker puts both corners
                // under the finger, delete wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, c[4], c[5])) {
                    mode = HANDLE;
                    // The centre is the midpoint of the top-left and bottom-right corners, which
                    // is the bitmap's centre at any rotation.
                    lastDistance = distance(x, y, centerX(c), centerY(c));
                    lastAngle = angle(x, y, centerX(c), centerY(c));
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (listener != null) {
                        listener.onSelected(this);
                    }
                } else {
                    mode = NONE;
                    // Returning false gives the whole gesture to the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == HANDLE) {
                    float[] c = corners();
                    // The centre is recomputed from the current matrix; scaling and rotating about
                    // it leaves it where it is.
                    scaleAndRotate(distance(x, y, centerX(c), centerY(c)), angle(x, y, centerX(c), centerY(c)),
                            centerX(c), centerY(c));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE) {
                    float[] c = corners();
                    // Delete fires only if the finger is still near the corner on release, so
                    // sliding away cancels it.
                    if (near(x, y, c[0], c[1]) && listener != null) {
                        listener.onRemove();
                    }
                }
                mode = NONE;
                return true;
            default:
                mode = NONE;
                return true;
        }
    }

    private void scaleAndRotate(float distance, float angle, float px, float py) {
        // A zero start distance, from a press on the centre itself, would divide by zero, so
        // scaling waits a move; e.g. going from 100 px to 120 px scales by 1.2.
        if (lastDistance > 0) {
            float scale = distance / lastDistance;
            matrix.postScale(scale, scale, px, py);
        }
        // atan2 jumps between 180 and -180 degrees; a step from 179 to -179 rotates by -358, which
        // looks the same as +2.
        matrix.postRotate(angle - lastAngle, px, py);
        lastDistance = distance;
        lastAngle = angle;
    }

    private static float centerX(float[] c) {
        return (c[0] + c[4]) / 2;
    }

    private static float centerY(float[] c) {
        return (c[1] + c[5]) / 2;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    private static float angle(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}
