// Stand-in for MagicIndicator (not served by any registry): a scrollable row of tab title views with an
// indicator under them; the adapter (app.adapter.PagerAdapterBase) makes the views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

import java.util.ArrayList;
import java.util.List;

import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private PagerAdapterBase adapter;
    private IndicatorView indicator;
    private boolean adjustMode;
    private boolean indicatorOnTop;
    private float scrollPivotX = 0.5f;
    private int leftPadding;
    private int selected;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter == adapter) return;
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        rebuild();
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setIndicatorOnTop(boolean onTop) {
        this.indicatorOnTop = onTop;
    }

    public void setScrollPivotX(float pivot) {
        this.scrollPivotX = pivot;
    }

    public void setLeftPadding(int padding) {
        this.leftPadding = padding;
        titleContainer.setPadding(padding, 0, titleContainer.getPaddingRight(), 0);
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    public TitleView getPagerTitleView(int index) {
        if (index < 0 || index >= titleContainer.getChildCount()) return null;
        return (TitleView) titleContainer.getChildAt(index);
    }

    @Override
    public void onAttachToMagicIndicator() {
        rebuild();
    }

    private void rebuild() {
        content.removeAllViews();
        titleContainer.removeAllViews();
        indicator = null;
        if (adapter == null) return;
        Context context = getContext();
        int count = adapter.getCount();
        scrollView.setFillViewport(adjustMode);
        for (int i = 0; i < count; i++) {
            TitleView title = adapter.createItemView(context, i);
            if (!(title instanceof View)) continue;
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, adapter.getPageWidth(context, i))
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) title, lp);
        }
        indicator = adapter.createHeaderView(context);
        View indicatorView = indicator instanceof View ? (View) indicator : null;
        if (indicatorView != null && !indicatorOnTop) content.addView(indicatorView, matchParent());
        content.addView(titleContainer, matchParent());
        if (indicatorView != null && indicatorOnTop) content.addView(indicatorView, matchParent());
        titleContainer.setPadding(leftPadding, 0, titleContainer.getPaddingRight(), 0);
        if (selected >= count) selected = 0;
        for (int i = 0; i < count; i++) {
            TitleView t = getPagerTitleView(i);
            if (t == null) continue;
            if (i == selected) t.onSelected(i, count);
            else t.onDeselected(i, count);
        }
        titleContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> reportLayout());
    }

    private static LayoutParams matchParent() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void reportLayout() {
        if (indicator == null) return;
        List<View> views = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) views.add(titleContainer.getChildAt(i));
        indicator.onTitleViewsLaidOut(views);
        indicator.onPageSelected(selected);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        int count = titleContainer.getChildCount();
        TitleView leaving = getPagerTitleView(position);
        TitleView entering = getPagerTitleView(position + 1);
        if (leaving != null) leaving.onLeave(position, count, positionOffset, true);
        // leftToRight is always true here, whereas the library's navigator passes the actual
        // direction of the scroll to onLeave and onEnter.
        if (entering != null) entering.onEnter(position + 1, count, positionOffset, true);
    }

    @Override
    public void onPageSelected(int position) {
        int count = titleContainer.getChildCount();
        int old = selected;
        selected = position;
        TitleView prev = getPagerTitleView(old);
        if (prev != null && old != position) prev.onDeselected(old, count);
        TitleView now = getPagerTitleView(position);
        if (now != null) now.onSelected(position, count);
        if (indicator != null) indicator.onPageSelected(position);
        // This stub moves the strip only when a page is selected; the library's navigator, by
        // default, also scrolls it to follow the finger during onPageScrolled.
        if (now instanceof View && !adjustMode) {
            View v = (View) now;
            int target = v.getLeft() + v.getWidth() / 2 - (int) (scrollView.getWidth() * scrollPivotX);
            scrollView.smoothScrollTo(Math.max(0, target), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }
}
