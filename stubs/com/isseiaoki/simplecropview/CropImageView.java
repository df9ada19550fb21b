/* Stand-in for the SimpleCropView library's CropImageView. SKELETON: implemented by the pickers work. */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vallenia.photomontage.callback.ImageLoadCallback;

public class CropImageView extends ImageView {
    public enum CropMode { FREE, SQUARE }

    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) { }
    public void setHandleShowMode(ShowMode mode) { }
    public void setGuideShowMode(ShowMode mode) { }
    public void rotateImage(RotateDegrees degrees) { }
    public void startLoad(Uri uri, ImageLoadCallback callback) { }
    public Bitmap getCroppedBitmap() { return null; }
}
