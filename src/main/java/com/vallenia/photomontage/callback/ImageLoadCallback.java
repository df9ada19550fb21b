/*
 * Neither method carries the image or the cause, so the implementer must know which load it
 * watches.
 */
package com.vallenia.photomontage.callback;

/** Told whether an image load into a view has succeeded. */
public interface ImageLoadCallback {
    void onSuccess();

    void onError();
}
