/*
 * Horizontal decoration that puts a 10dp gap before every item and an extra 10dp after the last
 * one only, leaving top and bottom at zero.
 */
package app.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.lib.util.DensityUtils;

public class InsetSpacingDecoration extends RecyclerView.ItemDecoration {
        private Context context;
        private int spacing;

        public InsetSpacingDecoration(Context context, int spacing) {
            this.context = context;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            //水平方向
            outRect.bottom = 0;
            outRect.top = 0;

            int position = parent.getChildAdapterPosition(view);
            // The first and middle branches set the same values, so only position spacing-1
            // differs. spacing is the item count, e.g. with 4 items position 3 gets 10dp on both
            // sides, and neighbours end up 10dp apart.
            if (position == 0) {
                outRect.left = (DensityUtils.dpToPx(context, 10));
                outRect.right = (DensityUtils.dpToPx(context, 0));
            } else if (position == spacing - 1){
                outRect.left = (DensityUtils.dpToPx(context, 10));
                outRect.right = (DensityUtils.dpToPx(context, 10));
            }else {
                outRect.left = (DensityUtils.dpToPx(context, 10));
                outRect.right = (DensityUtils.dpToPx(context, 0));
            }

        }
    }
