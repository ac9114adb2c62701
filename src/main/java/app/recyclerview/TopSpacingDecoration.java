/*
 * Vertical decoration that puts 14dp above each item except the first, which sits flush; bottom
 * offsets are zero, and no context or arguments are needed.
 */
package app.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.util.AppUtils2;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.bottom = 0;
        outRect.top = 0;
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = (AppUtils2.dpToPx(0f));
        } else {
            outRect.top = (AppUtils2.dpToPx(14f));
        }
    }

}
