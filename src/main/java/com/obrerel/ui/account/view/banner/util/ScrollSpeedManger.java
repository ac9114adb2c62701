/*
 * Sets how long a banner's ViewPager2 takes to change pages. applyScrollSpeed puts a
 * LinearLayoutManager subclass on the pager's inner RecyclerView, then uses reflection to store it
 * in the private ViewPager2 fields that hold their own reference to the layout manager. The
 * subclass's smooth scrolls then last the banner's scroll time. Any reflection error leaves the
 * pager's default scrolling untouched.
 */
package com.obrerel.ui.account.view.banner.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obrerel.ui.account.view.banner.Banner;

import java.lang.reflect.Field;

public class ScrollSpeedManger extends LinearLayoutManager {

    private Banner banner;

    /**
     * Copies only the orientation of the manager being replaced; reverse layout is always false.
     */
    public ScrollSpeedManger(Banner banner, LinearLayoutManager manager) {
        super(banner.getContext(), manager.getOrientation(), false);
        this.banner = banner;
    }

    // Swaps the ViewPager2's layout manager, also inside its helpers, for one whose smooth scrolls take the banner's scroll time
    public static void applyScrollSpeed(Banner banner) {
        // Scroll times under 100 leave the pager as it is, so 50 changes nothing while 100 or more
        // installs the custom manager.
        if (banner.getScrollTime() >= 100) {
            try {
                ViewGroup viewPager2 = banner.getViewPager2();
                // Relies on the RecyclerView being the pager's first child; if the cast fails, the
                // catch block absorbs the exception.
                RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
                // Overscroll glow is turned off on the inner list for every banner that gets a
                // custom speed.
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                ScrollSpeedManger manger = new ScrollSpeedManger(banner, (LinearLayoutManager) recyclerView.getLayoutManager());
                recyclerView.setLayoutManager(manger);

                //mLayoutManager
                Field field = ViewPager2.class.getDeclaredField("mLayoutManager");
                // ViewPager2 keeps its own layout manager reference, so that field is pointed at
                // the new manager as well as the RecyclerView.
                field.setAccessible(true);
                field.set(viewPager2, manger);

                //mPageTransformerAdapter
                field = ViewPager2.class.getDeclaredField("mPageTransformerAdapter");
                field.setAccessible(true);
                Object mPageTransformerAdapter = field.get(viewPager2);
                // The page-transformer and scroll-event helpers each cache the manager too; each
                // is updated only when it exists.
                if (mPageTransformerAdapter != null) {
                    Class<?> mPageTransformerAdapterArg = mPageTransformerAdapter.getClass();
                    field = mPageTransformerAdapterArg.getDeclaredField("mLayoutManager");
                    field.setAccessible(true);
                    field.set(mPageTransformerAdapter, manger);
                }

                //mScrollEventAdapter
                field = ViewPager2.class.getDeclaredField("mScrollEventAdapter");
                field.setAccessible(true);
                Object mScrollEventAdapter = field.get(viewPager2);
                if (mScrollEventAdapter != null) {
                    Class<?> mScrollEventAdapterArg = mScrollEventAdapter.getClass();
                    field = mScrollEventAdapterArg.getDeclaredField("mLayoutManager");
                    field.setAccessible(true);
                    field.set(mScrollEventAdapter, manger);
                }

            } catch (Exception e) {
                // reflection failures leave the default scrolling in place
            }
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Returns the same duration for any distance dx, so the final approach to the target page
        // takes getScrollTime() ms whether it moves one page or several; with 800 both take 800
        // ms.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForDeceleration(int dx) {
                //自定义的时间
                return banner.getScrollTime();
            }
        };
        // Any position is passed straight through; the scroller then runs through this manager's
        // own startSmoothScroll.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
