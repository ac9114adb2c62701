/*
 * Supplies the view to be captured or shared.
 */
package app.share;

import android.view.View;

public interface ShareViewProvider {
    View getShareView();
}
