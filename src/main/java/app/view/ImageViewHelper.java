/*
 * Hides three image views after stopping the animations on the second and third; only the first
 * may be null.
 */
package app.view;

import android.view.View;
import android.widget.ImageView;

public class ImageViewHelper {
    public static void hideViews(ImageView img1, ImageView img2, ImageView img3) {
        img2.clearAnimation();
        img3.clearAnimation();
        if (img1 != null) {
            img1.setVisibility(View.GONE);
        }
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
    }
}
