/*
 * Wraps a ViewPager2 in a frame layout and keeps it cycling. The constructor adds the pager and an
 * idle-state callback, and setAdapter installs the adapter, a data observer and the starting page;
 * both paths lead to jumpIntoRange. Auto-advance is one self-reposting Runnable that start and
 * stop post or cancel. Attach and detach, touches, setAutoLoop and the lifecycle callbacks wired
 * by addLifecycleObserver drive those calls.
 */
package com.obrerel.ui.account.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obrerel.ui.account.view.banner.util.BannerLifecycleObserverAdapter;
import com.obrerel.ui.account.view.banner.util.ScrollSpeedManger;

import bannerutil.LifecycleCallback;
import ui.banner.BaseBannerAdapter;

/**
 * A looping banner: a ViewPager2 over a BaseBannerAdapter, whose extra first and last pages mirror
 * the last and first items, so the pager jumps back into the real range when it settles on one.
 * With auto loop on, it turns to the next page every loop time while attached and while its
 * lifecycle owner is started; a touch holds it.
 */
public class Banner extends FrameLayout implements LifecycleCallback {

    private final ViewPager2 viewPager2;
    private BaseBannerAdapter<?, ?> adapter;
    private boolean autoLoop = true;
    private long loopTime = 3000;
    private int scrollTime = 600;

    /**
     * Advances one page, wrapping by the item count: with 3 data items and 5 pages, index 2 goes
     * to 3. It reposts itself only while autoLoop is on and there is more than one page, so with
     * one page the cycle ends until start runs again.
     */
    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (autoLoop && count > 1) {
                viewPager2.setCurrentItem((viewPager2.getCurrentItem() + 1) % count, true);
                postDelayed(this, loopTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager2 = new ViewPager2(context);
        addView(viewPager2, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits until scrolling settles, so the animated move onto a mirror page
                // finishes before the unanimated swap.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    jumpIntoRange();
                }
            }
        });
        ScrollSpeedManger.applyScrollSpeed(this);
    }

    /** On a mirror page the pager moves, without animation, to the real page it shows. */
    private void jumpIntoRange() {
        // No jump happens without an adapter, with at most one data item or with no mirror pages.
        // Example with 3 data items and 5 pages: index 0 goes to 3 and index 4 goes to 1.
        if (adapter == null || adapter.getDataCount() <= 1 || adapter.getItemCount() == adapter.getDataCount()) {
            return;
        }
        int current = viewPager2.getCurrentItem();
        if (current == 0) {
            viewPager2.setCurrentItem(adapter.getDataCount(), false);
        } else if (current == adapter.getItemCount() - 1) {
            viewPager2.setCurrentItem(1, false);
        }
    }

    public ViewPager2 getViewPager2() {
        return viewPager2;
    }

    public int getScrollTime() {
        return scrollTime;
    }

    /** Shows the adapter from its first real item. */
    public void setAdapter(BaseBannerAdapter<?, ?> adapter) {
        this.adapter = adapter;
        viewPager2.setAdapter(adapter);
        // Re-checks the position after a data change; each setAdapter call registers another
        // observer on the adapter it is given.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                jumpIntoRange();
            }
        });
        // Starts on index 1, the first real item, when mirror pages exist, and on index 0
        // otherwise.
        viewPager2.setCurrentItem(adapter.getDataCount() > 1 && adapter.getItemCount() > adapter.getDataCount() ? 1 : 0, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager2.setCurrentItem(item, smoothScroll);
    }

    /** ViewPager2.ORIENTATION_HORIZONTAL (0) or ORIENTATION_VERTICAL (1). */
    public void setOrientation(int orientation) {
        viewPager2.setOrientation(orientation);
    }

    public void setAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
        // Turning it on restarts the wait from zero; turning it off cancels the pending advance.
        if (autoLoop) start(); else stop();
    }

    public void setLoopTime(long loopTime) {
        // Used from the next post onward; an advance already posted keeps its old delay.
        this.loopTime = loopTime;
    }

    /** Starts and stops the loop with the owner's lifecycle. */
    public void addLifecycleObserver(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new BannerLifecycleObserverAdapter(owner, this));
    }

    public void start() {
        // Removing first stops repeated starts from attach, onStart and touch-up from stacking
        // several loop tasks.
        removeCallbacks(loopTask);
        if (autoLoop) {
            postDelayed(loopTask, loopTime);
        }
    }

    public void stop() {
        removeCallbacks(loopTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A press holds the loop, and a release or cancel restarts the full wait; the event still
        // goes on to the pager, so swipes keep working.
        if (action == MotionEvent.ACTION_DOWN) {
            stop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            start();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        start();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        stop();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        stop();
    }
}
