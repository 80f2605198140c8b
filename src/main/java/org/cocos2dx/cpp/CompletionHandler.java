/*
 * Callback that receives whether a notification image was obtained, along with the bitmap itself.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;

/**
 * Called once the notification image is ready.
 */
public interface CompletionHandler {
    void onComplete(boolean success, Bitmap bitmap);
}
