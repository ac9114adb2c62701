package app.widget.touch;

import android.view.View;

/**
 * Row click of a plain RecyclerView adapter: the clicked row's view and its position.
 */
public interface OnItemClickListener2 {
    void onItemClick(View view, int position);
}
