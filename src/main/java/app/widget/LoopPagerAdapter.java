/*
 * Base PagerAdapter that can loop over its items and reuses page views by view type. When circular
 * and loopEnabled are both true, getCount adds one extra page at each end, and toRealPosition maps
 * each pager position to an item index before createView, bindView or recycling see it.
 * instantiateItem takes a stored view of the needed type if there is one, or else asks the
 * subclass to create it, then binds and adds it; destroyItem removes the view and stores it for
 * reuse unless recycling is disabled.
 */
package app.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class LoopPagerAdapter<T> extends PagerAdapter {

    protected List<T> items;
    /**
     * Keeps at most one spare view per view type, and a later put for the same type replaces it.
     * It is read without a null check, so a subclass must assign it before pages are created.
     */
    protected SparseArray<View> recycledViews;
    protected boolean loopEnabled;
    protected boolean circular;

    private boolean recycleDisabled;

    /**
     * Example with 3 items, so a count of 5: position 0 maps to 2, the last item; position 4 maps
     * to 0; positions 1 to 3 map to 0 to 2.
     */
    private int toRealPosition(int position) {
        if (circular && loopEnabled) {
            if (position == 0) {
                position = getCount() - 3;
            } else if (position > getCount() - 2) {
                position = 0;
            } else {
                position = position - 1;
            }
        }
        return position;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (circular && loopEnabled) {
            position = toRealPosition(position);
        }
        View view = (View) object;
        container.removeView(view);
        if (!recycleDisabled) {
            recycledViews.put(getViewType(position), view);
        }
    }

    @Override
    public int getCount() {
        int count = items != null ? items.size() : 0;
        return circular && loopEnabled ? count + 2 : count;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (circular && loopEnabled) {
            position = toRealPosition(position);
        }
        View view;
        int viewType = getViewType(position);
        if (recycledViews.get(viewType, null) == null) {
            view = createView(viewType, container, position);
        } else {
            view = recycledViews.get(viewType);
            recycledViews.remove(viewType);
        }
        bindView(view, position, viewType);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    protected int getViewType(int position) {return 0;}

    /**
     * In loop mode the last item sits at pager index size, after the leading extra page; otherwise
     * it sits at size - 1, which is -1 for an empty list.
     */
    public int getLastPosition() {
        if (circular && loopEnabled) {
            return items == null ? 0 : items.size();
        } else {
            return items == null ? 0 : items.size() - 1;
        }
    }

    public int getRealCount() {
        return items == null ? 0 : items.size();
    }

    protected abstract View createView(int viewType, ViewGroup container, int position);

    protected abstract void bindView(View view, int position, int viewType);
}
