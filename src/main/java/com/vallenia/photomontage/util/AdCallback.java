/*
 * Callback that a direct-ad request calls exactly once, when its branch has finished, with the
 * flag that branch chose.
 */
package com.vallenia.photomontage.util;

/**
 * Told when a direct ad has been dealt with; show_error is the flag that the caller's branch
 * hands on.
 */
public interface AdCallback {
    void onComplete(boolean show_error);
}
