/*
 * Offers a loadImage entry point whose body ignores every argument and returns.
 */
package web.html;

import android.app.Activity;
import android.widget.ImageView;

public class ImageUtil {
    public static void loadImage(Activity activity, ImageView view, String url) {
        // No-op.
    }
}
