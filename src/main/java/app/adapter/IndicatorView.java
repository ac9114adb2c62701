package app.adapter;

import android.view.View;

import java.util.List;

/**
 * The indicator drawn under a pager navigator's tabs (PagerAdapterBase.createHeaderView). It
 * follows the pager's scroll callbacks and learns where the tab title views stand.
 */
public interface IndicatorView {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The title views in tab order, once they are laid out. */
    void onTitleViewsLaidOut(List<View> titleViews);
}
