/*
 * Horizontal decoration that widens the outer gap of the first and last item in each run of
 * spacing consecutive positions.
 */
package app.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.lib.util.DensityUtils;

public class GridEdgeDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int spacing;

    public GridEdgeDecoration(Context context, int spacing) {
        this.context = context;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        //水平方向
        outRect.bottom = 0;
        outRect.top = 0;

        // Position is made one-based, so with spacing 3, positions 0, 3 and 6 give remainder 1
        // (14dp left, 5dp right), positions 2 and 5 give remainder 0 (5dp left, 14dp right), and
        // position 1 matches neither branch, leaving left and right unassigned. With spacing 1
        // every remainder is 0, and spacing 0 throws ArithmeticException.
        int position = parent.getChildAdapterPosition(view) + 1;
        if (position % spacing == 1) {
            outRect.left = (DensityUtils.dpToPx(context, 14));
            outRect.right = (DensityUtils.dpToPx(context, 5));
        } else if (position % spacing == 0) {
            outRect.left = (DensityUtils.dpToPx(context, 5));
            outRect.right = (DensityUtils.dpToPx(context, 14));
        }

    }
}
