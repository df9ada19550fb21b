package com.vallenia.photomontage.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/** SKELETON: implemented by the editor work. */
public class StickerView extends View {
    public interface OperationListener {
        void onRemove();

        void onSelected(StickerView stickerView);
    }

    public StickerView(Context context) { super(context); }
    public void setBitmap(Bitmap bitmap) { }
    public void setOperationListener(OperationListener listener) { }
    public void setInEdit(boolean inEdit) { }
}
