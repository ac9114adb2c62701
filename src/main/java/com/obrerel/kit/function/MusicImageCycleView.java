package com.obrerel.kit.function;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obrerel.model.Col;
import com.obrerel.ui.skin.modle.SkinAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding banner of the home page: a looping pager of slide images (BannerPagerAdapter in a
 * CycleViewPager), a row of dots marking the current slide, and an auto-play that moves to the
 * next slide every interval.
 */
public class MusicImageCycleView extends FrameLayout {

    private final CycleViewPager pager;
    private final LinearLayout points;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPagerAdapter adapter;
    private long interval = 5000;
    private boolean autoPlay;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public MusicImageCycleView(Context context) {
        this(context, null);
    }

    public MusicImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new CycleViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        points = new LinearLayout(context);
        points.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams pointsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        pointsParams.bottomMargin = dp(6);
        addView(points, pointsParams);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markPoint();
            }
        });
    }

    /**
     * Shows the slides; clicks and image binding go to the listener. With autoPlay the slides
     * move on every intervalMs.
     */
    public void setImageResources(List<Col> slides, OnColItemListener listener, boolean autoPlay, int intervalMs) {
        stopAutoPlay();
        adapter = new BannerPagerAdapter(getContext(), new ArrayList<Object>(slides), listener);
        pager.setAdapter(adapter);
        this.autoPlay = autoPlay;
        this.interval = intervalMs;
        refreshPoints();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    /** Rebuilds the dots for the current slides. */
    public void refreshPoints() {
        points.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            points.addView(point, lp);
        }
        markPoint();
    }

    private void markPoint() {
        int count = points.getChildCount();
        if (count == 0) return;
        // The pager's positions are shifted by the padding page at the start.
        int current = ((pager.getCurrentItem() - 1) % count + count) % count;
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? SkinAttribute.bgColor5 : 0x80FFFFFF);
            points.getChildAt(i).setBackground(dot);
        }
    }

    public void startAutoPlay() {
        handler.removeCallbacks(nextSlide);
        if (autoPlay) {
            handler.postDelayed(nextSlide, interval);
        }
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(nextSlide);
    }

    /** Pauses the auto-play while the page is hidden (true) and resumes it after (false). */
    public void setAdapterLooping(boolean paused) {
        if (paused) {
            stopAutoPlay();
        } else {
            startAutoPlay();
        }
    }

    public void setTrackEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setTrackingEnabled(enabled);
        }
    }

    /** Stops the auto-play and releases the slides' exposure tracking. */
    public void stopAdapter() {
        stopAutoPlay();
        if (adapter != null) {
            adapter.resumeTracking();
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
