/*
 * Stand-in for CropImageView of the SimpleCropView library (com.isseiaoki.simplecropview), which
 * cannot be had here: a small working crop view with the members the app calls.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vallenia.photomontage.callback.ImageLoadCallback;

import java.io.InputStream;

/**
 * Shows a picture fitted in the view with a crop frame over it. The frame is kept in picture
 * pixels: SQUARE starts as the largest centred square, FREE as the whole picture; a drag inside
 * moves it, a drag on a corner resizes it (SQUARE keeps it square).
 */
public class CropImageView extends ImageView {
    /**
     * Only two crop modes exist in this stub, whereas SimpleCropView's CropMode also offers
     * FIT_IMAGE, fixed ratios such as RATIO_4_3 and RATIO_16_9, CUSTOM, CIRCLE and CIRCLE_SQUARE.
     */
    public enum CropMode { FREE, SQUARE }

    /**
     * SimpleCropView's ShowMode also has NOT_SHOW, which this stub lacks, so handles and guides
     * can only be shown always or while touching.
     */
    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    /**
     * Only quarter turns exist in this stub; SimpleCropView's RotateDegrees also has half and
     * three-quarter turns in both directions.
     */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private final RectF frame = new RectF();
    private float scale = 1f, offsetX, offsetY;
    private int touchArea = NONE;
    private float lastX, lastY;
    private final float handleSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The crop view's own XML attributes are never read here, unlike SimpleCropView, whose
        // constructor reads its scv_ attributes such as the crop mode; attrs only reaches
        // ImageView.
        handleSize = 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /** Turns the picture a quarter clockwise (ROTATE_90D) or anticlockwise; the frame starts over. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees.degrees);
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
        }
    }

    /** Decodes the picture at uri off the main thread, then shows it and tells the callback. */
    public void startLoad(final Uri uri, final ImageLoadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    decoded = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Log.e("CropImageView", "startLoad", e);
                }
                final Bitmap result = decoded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError();
                        } else {
                            setImageBitmap(result);
                            callback.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    /** The pixels of the picture under the frame; null with no picture. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left), top = Math.round(frame.top);
        int right = Math.min(Math.round(frame.right), bitmap.getWidth());
        int bottom = Math.min(Math.round(frame.bottom), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private void resetFrame() {
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            if (cropMode == CropMode.SQUARE) {
                int side = Math.min(w, h);
                frame.set((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
            } else {
                frame.set(0, 0, w, h);
            }
        }
        invalidate();
    }

    /** Fits the picture in the view, centred, leaving room for the handles. */
    private void fitImage() {
        scale = Math.min((getWidth() - 2 * handleSize) / bitmap.getWidth(), (getHeight() - 2 * handleSize) / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    private boolean shows(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || (mode == ShowMode.SHOW_ON_TOUCH && touchArea != NONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        fitImage();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();

        float l = offsetX + frame.left * scale, t = offsetY + frame.top * scale;
        float r = offsetX + frame.right * scale, b = offsetY + frame.bottom * scale;
        float imageRight = offsetX + bitmap.getWidth() * scale, imageBottom = offsetY + bitmap.getHeight() * scale;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(offsetX, offsetY, imageRight, t, paint);
        canvas.drawRect(offsetX, b, imageRight, imageBottom, paint);
        canvas.drawRect(offsetX, t, l, b, paint);
        canvas.drawRect(r, t, imageRight, b, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(handleSize / 8);
        canvas.drawRect(l, t, r, b, paint);
        if (shows(guideShowMode)) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(l + (r - l) * i / 3, t, l + (r - l) * i / 3, b, paint);
                canvas.drawLine(l, t + (b - t) * i / 3, r, t + (b - t) * i / 3, paint);
            }
        }
        if (shows(handleShowMode)) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(l, t, handleSize / 2, paint);
            canvas.drawCircle(r, t, handleSize / 2, paint);
            canvas.drawCircle(l, b, handleSize / 2, paint);
            canvas.drawCircle(r, b, handleSize / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        fitImage();
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchArea = hitTest(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchArea == MOVE) {
                    frame.offset(clamp(x - lastX, -frame.left, bitmap.getWidth() - frame.right),
                            clamp(y - lastY, -frame.top, bitmap.getHeight() - frame.bottom));
                } else if (touchArea != NONE) {
                    dragCorner(x, y);
                }
                break;
            default:
                touchArea = NONE;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private int hitTest(float x, float y) {
        float reach = handleSize / scale;
        boolean left = Math.abs(x - frame.left) < reach, right = Math.abs(x - frame.right) < reach;
        boolean top = Math.abs(y - frame.top) < reach, bottom = Math.abs(y - frame.bottom) < reach;
        if (left && top) return LEFT_TOP;
        if (right && top) return RIGHT_TOP;
        if (left && bottom) return LEFT_BOTTOM;
        if (right && bottom) return RIGHT_BOTTOM;
        return frame.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the dragged corner to (x, y), the opposite corner staying, inside the picture. */
    private void dragCorner(float x, float y) {
        boolean left = touchArea == LEFT_TOP || touchArea == LEFT_BOTTOM;
        boolean top = touchArea == LEFT_TOP || touchArea == RIGHT_TOP;
        float fixedX = left ? frame.right : frame.left, fixedY = top ? frame.bottom : frame.top;
        float roomX = left ? fixedX : bitmap.getWidth() - fixedX, roomY = top ? fixedY : bitmap.getHeight() - fixedY;
        float minSize = 2 * handleSize / scale;
        float width = clamp(left ? fixedX - x : x - fixedX, minSize, roomX);
        float height = clamp(top ? fixedY - y : y - fixedY, minSize, roomY);
        if (cropMode == CropMode.SQUARE) {
            width = height = Math.min(Math.max(width, height), Math.min(roomX, roomY));
        }
        frame.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY,
                left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
    }

    private static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
