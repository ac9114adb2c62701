/*
 * Sends exposure-tracking visibility signals for a ViewPager to the tracker of the shown page,
 * either one BaseAdFragment or one TrackPointAdapter per page. bindViewPager installs a page
 * listener. On page selection it signals visible=true and then switches the current target, and
 * when scrolling stops it signals visible=false to the current target. Adding any adapter switches
 * the manager into adapter mode until clearAll. The broadcast methods reach every registered
 * adapter and fragment.
 */
package com.obrerel.util.trackpoint;

import android.util.SparseArray;

import androidx.viewpager.widget.ViewPager;

import app.core.BaseAdFragment;
import app.core.TrackedFragment;

/**
 * 用于管理一个ViewPager内多个Fragment或多个Adapter的曝光埋点
 * <p>
 * 提供两种使用模式：
 * <p>
 * 模式A - ViewPager + BaseAdFragment：{@link #bindViewPager(ViewPager, String)} + {@link #setPageTrackers}
 */
public class ViewPagerTrackPointManager {

    /* 容器 */
    private ViewPager viewPager;
    /**
     * Kept so the listener can be removed from the old ViewPager on rebind or release.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /* 多页模式：页签 */
    private SparseArray<BaseAdFragment> pageTrackers;
    private BaseAdFragment currentPageTracker;

    /* 多Adapter模式：页签 */
    private SparseArray<TrackPointAdapter<?>> adapters = new SparseArray<>();
    private TrackPointAdapter<?> currentAdapter;

    /* 运行模式 | true: ViewPager+Fragment  false: 多Adapter */
    private boolean useFragmentMode = true;

    /* 埋点上下文 */
    private String groupId;
    private String trackTag;


    /**
     * Nothing is tracked until bindViewPager is called.
     */
    public ViewPagerTrackPointManager() {
    }

    public ViewPagerTrackPointManager(ViewPager viewPager) {
        bindViewPager(viewPager, null);
    }

    // ===================== 模式A：绑定 ViewPager =====================

    /**
     * 绑定 ViewPager（模式A：需配合 {@link #setPageTrackers} 使用）
     *
     * @param viewPager 容器
     * @param tag       标记
     */
    public void bindViewPager(ViewPager viewPager, String tag) {
        // Removes the listener from any previously bound ViewPager first, so a rebind leaves no
        // stray listener behind.
        unregisterPageListener();
        this.viewPager = viewPager;
        this.trackTag = tag;
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // This runs before the current target is switched, so true goes to the previously
                // selected page, while the false sent when scrolling stops goes to the new one.
                notifyPageVisibility(true);
                // addAdapter turns fragment mode off until clearAll.
                if (useFragmentMode) {
                    // A null array, or a page index that has no entry, leaves no current fragment.
                    currentPageTracker = pageTrackers != null ? pageTrackers.get(pos) : null;
                } else {
                    // Switches only when an adapter was added under this page index.
                    if (adapters.indexOfKey(pos) >= 0) {
                        currentAdapter = adapters.get(pos);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: 滚动停止
                if (state == 0) {
                    notifyPageVisibility(false);
                }
            }
        };
        // The ViewPager must be non-null here.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }


    // ===================== 公共方法 =====================

    /**
     * 添加页签对应的 Adapter（多Adapter模式）。页签顺序必须与 ViewPager pageIndex 一致。
     */
    public void addAdapter(TrackPointAdapter<?> adapter, int pageIndex) {
        // groupId is copied at add time, so a later setGroupId does not reach adapters already
        // added.
        adapter.groupId = groupId;
        adapters.put(pageIndex, adapter);
        useFragmentMode = false;
        // Defaults to the adapter at index 0. If index 0 is still empty, the current adapter stays
        // null until page 0 is added or a registered page is selected.
        if (currentAdapter == null) {
            currentAdapter = adapters.get(0);
        }
    }

    /**
     * 设置页签集合（模式A：ViewPager + BaseAdFragment）
     */
    public void setPageTrackers(SparseArray<BaseAdFragment> trackers) {
        this.pageTrackers = trackers;
        // The first page becomes current only when no fragment is current yet.
        if (currentPageTracker == null && trackers != null) {
            currentPageTracker = trackers.get(0);
        }
    }

    /**
     * 设置 groupId，之后添加的子Adapter共用
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * 通知所有页签/Adapter可见性变化
     */
    public void checkVisibility(boolean visible) {
        // Every adapter and every fragment gets the same signal, not just the current page.
        int count = adapters.size();
        for (int i = 0; i < count; i++) {
            TrackPointAdapter<?> adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.checkVisibility(visible);
            }
        }
        if (pageTrackers != null) {
            for (int i = 0; i < pageTrackers.size(); i++) {
                TrackedFragment f = pageTrackers.valueAt(i);
                if (f != null) f.setTrackActive(visible);
            }
        }
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // The listener is removed before the caches are cleared; the ViewPager reference itself is
        // kept.
        unregisterPageListener();
        clearAll();
    }

    /**
     * 清空所有缓存
     */
    public void clearAll() {
        if (adapters != null) {
            int count = adapters.size();
            for (int i = 0; i < count; i++) {
                TrackPointAdapter<?> adapter = adapters.valueAt(i);
                if (adapter != null) adapter.clearTrackPointAllViewsData();
            }
            adapters.clear();
            currentAdapter = null;
            useFragmentMode = true;
        }
        if (pageTrackers != null) {
            for (int i = 0; i < pageTrackers.size(); i++) {
                TrackedFragment f = pageTrackers.valueAt(i);
                if (f != null) f.releaseTrack();
            }
            // This empties the caller's array as well, so setPageTrackers must be called again
            // after clearing. The mode flag is reset with the adapters.
            pageTrackers.clear();
            pageTrackers = null;
            currentPageTracker = null;
        }
    }

    /**
     * 重置所有页签/Adapter的埋点上报状态
     */
    public void resetTrackViews(boolean isHeaderFooter) {
        // Adapters get the flag through resetTrackView, and fragments get it through
        // setTrackPaused.
        int count = adapters.size();
        for (int i = 0; i < count; i++) {
            TrackPointAdapter<?> adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.resetTrackView(isHeaderFooter);
            }
        }
        if (pageTrackers != null) {
            for (int i = 0; i < pageTrackers.size(); i++) {
                TrackedFragment f = pageTrackers.valueAt(i);
                if (f != null) f.setTrackPaused(isHeaderFooter);
            }
        }
    }

    /**
     * 对指定位置的 Adapter 执行可见性检查
     */
    public void checkAdapterVisibility(int pageIndex, boolean visible) {
        // Same page-index lookup as page selection.
        if (adapters != null && adapters.indexOfKey(pageIndex) >= 0) {
            TrackPointAdapter<?> adapter = adapters.get(pageIndex);
            if (adapter != null) {
                adapter.checkVisibility(visible);
            }
        }
    }

    // ===================== 内部 =====================

    private void notifyPageVisibility(boolean visible) {
        // In fragment mode with no current fragment, the call falls through to currentAdapter.
        if (useFragmentMode) {
            if (currentPageTracker != null) {
                currentPageTracker.setTrackActive(visible);
                return;
            }
        }
        if (currentAdapter != null) {
            currentAdapter.checkVisibility(visible);
        }
    }

    /**
     * Needs both references set; otherwise there is nothing to remove.
     */
    private void unregisterPageListener() {
        if (this.viewPager != null && this.pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }
}
