/*
 * Serves a list of prebuilt views as ViewPager pages and uses each View itself as the page key, so
 * isViewFromObject is an identity check.
 */
package com.obrerel.ui.share;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ShareViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ShareViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before the same page is
        // instantiated again.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
