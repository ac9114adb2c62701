/*
 * Vertical decoration where the first item's top gap is spacing dp, and every other gap comes from
 * 6.5dp above and 6.5dp below each item, so neighbours sit 13dp apart.
 */
package app.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.lib.util.DensityUtils;

public class VerticalSpacingDecoration extends RecyclerView.ItemDecoration {
        private Context context;
        private int spacing;

        public VerticalSpacingDecoration(Context context, int spacing) {
            this.context = context;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = 0;
            outRect.top = 0;

            // Only adapter position 0 uses spacing, e.g. spacing 20 gives the first item 20dp
            // above and 6.5dp below, and a -1 position for a detached view takes the 6.5dp branch.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = (DensityUtils.dpToPx(context, spacing));
            } else {
                outRect.top = (DensityUtils.dpToPx(context, 6.5f));
            }

            outRect.bottom = (DensityUtils.dpToPx(context, 6.5f));

        }
    }
