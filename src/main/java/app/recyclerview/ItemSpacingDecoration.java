/*
 * Vertical decoration that pads every item by spacing dp above and below, so neighbours are twice
 * spacing apart and each end of the list gets a single spacing; left and right are not assigned.
 */
package app.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.lib.util.DensityUtils;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int spacing;

    public ItemSpacingDecoration(Context context, int spacing) {
        this.context = context;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.bottom = 0;
        outRect.top = 0;

        // spacing is in dp and converted on each call, e.g. 4 gives 4dp top and 4dp bottom and an
        // 8dp gap between items.
        outRect.top = (DensityUtils.dpToPx(context, spacing));
        outRect.bottom = (DensityUtils.dpToPx(context, spacing));


    }
}
