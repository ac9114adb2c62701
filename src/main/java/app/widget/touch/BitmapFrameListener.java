/*
 * Receives a bitmap frame with rotation, size, flip, slice index and end flag.
 */
package app.widget.touch;

import android.graphics.Bitmap;

public interface BitmapFrameListener {
    void onFrameUpdated(int rotation, int width, int height, boolean flipHorizontal, Bitmap bitmap, int sliceIndex, boolean eof);
}
