/*
 * Adds spacing around each RecyclerView item. The four stored sizes fill the offset rect that
 * RecyclerView requests per child, except that the adapter's last position gets its bottom
 * replaced by a fixed 30.
 */
package app.ui.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.util.AppUtils2;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Sizes are stored as given and passed through AppUtils2.dpToPx on every offset request.
     */
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public SpacingItemDecoration(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = AppUtils2.dpToPx(left);
        outRect.top = AppUtils2.dpToPx(top);
        outRect.right = AppUtils2.dpToPx(right);
        outRect.bottom = AppUtils2.dpToPx(bottom);
        // Without an adapter the last-item check is skipped, so all four sides keep their
        // constructor sizes.
        if (parent.getAdapter() != null) {
            // For example, with 5 items only the child at adapter position 4 matches.
            int count = parent.getAdapter().getItemCount();
            // The last item gets a fixed larger bottom spacing
            if (parent.getChildAdapterPosition(view) == (count - 1))
                outRect.bottom = AppUtils2.dpToPx(30.0F);
        }
    }
}
