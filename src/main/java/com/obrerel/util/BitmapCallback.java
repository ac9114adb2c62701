/*
 * Single-method callback that receives a Bitmap once loading finishes.
 */
package com.obrerel.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
  void onBitmapLoaded(Bitmap bitmap);
}
