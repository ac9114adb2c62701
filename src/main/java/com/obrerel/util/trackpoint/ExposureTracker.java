/*
 * Decides when RecyclerView items count as exposed and reports them in batches to a
 * VisibilityListener. Callers register items through trackItem or trackExposure, which queue
 * VisibilityInfo records in pendingItems. Scrolling, or an explicit triggerCheck, leads to
 * flushVisibility, which tests each record with VisibilityChecker or a forced mode and collects
 * the records whose state changed into visibleItems. A record's timestamp carries its state
 * between flushes: 0 means not timing, a positive value is when timing started, and -1 means its
 * exposure is handled. reportedIds keeps a position from being reported twice until resetReported
 * or clearItems.
 */
package com.obrerel.util.trackpoint;

import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.model.BaseTrackBean;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExposureTracker {
  /**
   * Null when built through the two-argument constructor; then notifyAdapterVisibility falls
   * through to triggerCheck, and VisibilityChecker gets a null adapter, so its header/footer test
   * is false.
   */
  private RecyclerView.Adapter adapter;
  private RecyclerView recyclerView;
  /** 显示检查器 */
  private VisibilityChecker visibilityChecker = new VisibilityChecker();
  /** 显示检查监听器 */
  private VisibilityListener visibilityListener;
  /** 滚动监听 */
  private RecyclerView.OnScrollListener scrollListener =
      new RecyclerView.OnScrollListener() {

        // Limits checks to one per scroll gesture: the first onScrolled while the list is moving
        // runs a check and closes this gate, and onScrollStateChanged reopens it once scrolling
        // goes idle, running one more check.
        private boolean canCheck = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          // Runs, and reopens the gate, only when checkWhenIdle is set and a check was skipped
          // during the scroll.
          if (checkWhenIdle && newState == RecyclerView.SCROLL_STATE_IDLE && !canCheck) {
            notifyAdapterVisibility();
            canCheck = true;
          }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // A zero-offset callback, which RecyclerView sends after a layout pass, checks only when
          // checkWhenIdle is set.
          if ((dx + dy != 0 || checkWhenIdle) && canCheck) {
            notifyAdapterVisibility();
            // When the list is already idle, the gate stays open, because no idle transition will
            // follow to reopen it.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
              canCheck = false;
            }
          }
        }
      };
  /** 是否正在刷新可见状态 */
  private boolean flushing = false;
  /** 显示可见程度标记 0-根据各项算法判断是否是可见态，-1 表示不可见状态 1 表示为可见 */
  private int visibilityMode = 0;
  /** 需要检查的最大元素个数 */
  private int maxItems = 15;
  /** 已经上报过的位置;false:未上报；true:已上报 */
  private SparseBooleanArray reportedIds = new SparseBooleanArray();
  /** 需要检查的可视范围内的元素 */
  private LinkedList<VisibilityInfo> pendingItems = new LinkedList<>();
  /** 满足显示规则的元素 */
  private List<VisibilityInfo> visibleItems = new ArrayList<>();
  // 是否在滚动停止或无位移滚动时检查
  private boolean checkWhenIdle = true;

  /**
   * 构造方法
   *
   * @param recyclerView 要检查的RecyclerView
   * @param adapter 要检查的adapter
   * @param checkWhenIdle 是否在滚动停止或无位移滚动时检查
   */
  public ExposureTracker(RecyclerView recyclerView, RecyclerView.Adapter adapter, boolean checkWhenIdle) {
    this(recyclerView, checkWhenIdle);
    // Set after the delegated constructor, so the adapter is stored even when that constructor
    // returns early on a null list.
    this.adapter = adapter;
  }

  /**
   * 构造方法
   *
   * @param recyclerView 要检查的RecyclerView
   * @param checkWhenIdle 是否在滚动停止或无位移滚动时检查
   */
  public ExposureTracker(RecyclerView recyclerView, boolean checkWhenIdle) {
    // A null list gets no scroll listener and keeps checkWhenIdle at its default true, so checks
    // then happen only through explicit calls.
    if (recyclerView == null) {
      return;
    }
    this.checkWhenIdle = checkWhenIdle;
    this.recyclerView = recyclerView;
    recyclerView.addOnScrollListener(this.scrollListener);
  }

  /**
   * Used in unlimited mode. It overwrites the record at list index index with the new record's
   * fields and clears the new record's view and data, so a rebound position updates one record
   * instead of adding another. Example: with 5 records, index 3 overwrites the fourth record,
   * while index 5 appends. List index and position therefore match only while items arrive in
   * position order.
   */
  private void reuseItemSlot(VisibilityInfo visibilityInfo, int index) {
    VisibilityInfo localExposureTrackItem = null;
    if (pendingItems.size() > index) {
      try {
        localExposureTrackItem = pendingItems.get(index);
      } catch (Exception e) {
        pendingItems.remove(visibilityInfo);
        pendingItems.add(visibilityInfo);
      }
      if (localExposureTrackItem != null) {
        localExposureTrackItem.setRootView(visibilityInfo.getRootView());
        localExposureTrackItem.setData(visibilityInfo.getData());
        localExposureTrackItem.setPosition(visibilityInfo.getPosition());
        localExposureTrackItem.setPercent(visibilityInfo.getPercent());
        localExposureTrackItem.setVisibleTop(visibilityInfo.getVisibleTop());
        localExposureTrackItem.setTimestamp(visibilityInfo.getTimestamp());
        localExposureTrackItem.setEnabled(visibilityInfo.isEnabled());
        visibilityInfo.setRootView(null);
        visibilityInfo.setData(null);
      }
    } else {
      pendingItems.add(visibilityInfo);
    }
  }

  /** 刷新页面状态信息 */
  private void flushVisibility() {
    // Rebuilt on every flush and handed to the listener, so the listener sees this pass's changes
    // plus every visible visibleTop 2 record.
    visibleItems.clear();
    boolean currentVisibility = true;
    long currentTime = System.currentTimeMillis();
    for (VisibilityInfo visibilityInfo : pendingItems) {
      VisibilityInfo item = visibilityInfo;
      View view = item.getRootView();
      int percent = item.getPercent();
      // Mode 0 uses the on-screen area test with the record's percent; modes 1 and -1 force every
      // record visible or hidden.
      if (visibilityMode == 0) {
        currentVisibility = visibilityChecker.isViewVisible(adapter, view, percent);
      } else if (visibilityMode == 1) {
        currentVisibility = true;
      } else if (visibilityMode == -1) {
        currentVisibility = false;
      }
      if (currentVisibility) {
        // visibleTop 2 records are added on every visible flush, with visibleWidth set to the
        // current mode and timestamp set to -1.
        if (item.getVisibleTop() == 2) {
          item.setVisibleWidth(visibilityMode);
          item.setTimestamp(-1);
          visibleItems.add(item);
        } else {
          // Timestamp 0 means the record was off screen, so timing starts now; visibleTop 1
          // records also report entry at once, with visibleWidth 1.
          if (item.getTimestamp() == 0) {
            item.setTimestamp(currentTime);
            if (item.getVisibleTop() == 1) {
              item.setVisibleWidth(1);
              visibleItems.add(item);
            }
          } else if (item.getTimestamp() > 0 && currentTime - item.getTimestamp() > 1000) {
            item.setTimestamp(-1);
            if (!reportedIds.get(item.getPosition())) {
              item.setVisibleHeight(item.getVisibleHeight() + 1);
              visibleItems.add(item);
              reportedIds.put(item.getPosition(), true);
            }
          }
        }
      } else {
        // Leaving the screen resets timing to 0, so the next visible flush restarts the 1000 ms
        // wait. visibleTop 2 records report leaving with visibleWidth equal to the mode,
        // visibleTop 1 records with -1. A record already at 0 adds nothing.
        if (item.getTimestamp() != 0) {
          item.setTimestamp(0);
          if (item.getVisibleTop() == 2) {
            item.setVisibleWidth(visibilityMode);
            visibleItems.add(item);
          } else if (item.getVisibleTop() == 1) {
            item.setVisibleWidth(-1);
            visibleItems.add(item);
          }
        }
      }
      item.setVisible(currentVisibility);
    }
    // The listener is skipped when nothing changed; invalidControl is always true from here.
    if (visibilityListener != null && visibleItems.size() > 0) {
      visibilityListener.onVisibilityChanged(visibleItems, true);
    }
    // The forced mode lasts for this one flush; later flushes fall back to the visibility
    // algorithm.
    visibilityMode = 0;
    flushing = false;
  }

  /** 通知适配器检查可见性 */
  private void notifyAdapterVisibility() {
    // Tracking adapters run their own checkVisibility(false); any other adapter, or none, goes
    // straight to the built-in check.
    if (adapter instanceof TrackPointAdapter) {
      ((TrackPointAdapter) adapter).checkVisibility(false);
    } else if (adapter instanceof TrackPointMultiAdapter) {
      ((TrackPointMultiAdapter) adapter).checkVisibility(false);
    } else {
      triggerCheck(false);// 直接触发内置上报
    }
  }

  private void addPendingItem(VisibilityInfo exposureTrackItem, int index, boolean exposure) {
    // A maxItems above 1000, as setMaxItemsUnlimited sets, switches to slot reuse keyed by
    // position; otherwise any record equal to this one is removed and this one is appended. Each
    // call adds at most one record, so dropping one from the front keeps the list at maxItems
    // unless maxItems is lowered later. With the default 15, the sixteenth record evicts the
    // oldest.
    if (maxItems > 1000) {
      reuseItemSlot(exposureTrackItem, index);
    } else {
      pendingItems.remove(exposureTrackItem);
      pendingItems.add(exposureTrackItem);
    }
    if (pendingItems.size() > maxItems) {
      pendingItems.removeFirst();
    }
  }

  /**
   * 记录曝光数据
   *
   * @param rootView 曝光View
   * @param position 曝光位置
   * @param data 曝光数据
   */
  public void trackExposure(View rootView, int position, Object data, int trackTop) {
    trackItem(rootView, position, data, -1, trackTop);
  }

  /**
   * Ad beans are never tracked. Timing starts at creation, so a visible record becomes reportable
   * at the first flush more than 1000 ms later. percent is the share of the view's area that must
   * be on screen; trackExposure passes -1, so any view with a non-zero size passes the area test.
   */
  public void trackItem(View rootView, int position, Object data, int percent, int trackTop) {
    if (data instanceof BaseTrackBean && ((BaseTrackBean) data).isAd()) {
      return;
    }
    // 曝光数据存入
    VisibilityInfo exposureTrackItem = new VisibilityInfo();
    exposureTrackItem.setRootView(rootView);
    exposureTrackItem.setPosition(position);
    exposureTrackItem.setPercent(percent);
    exposureTrackItem.setData(data);
    exposureTrackItem.setVisibleTop(trackTop);
    exposureTrackItem.setTimestamp(System.currentTimeMillis());
    exposureTrackItem.setEnabled(true);
    addPendingItem(exposureTrackItem, position, true);
  }

  /**
   * 更新数据上报 visibleMode：-1全部不可见，0滚动列表中的可见算法，1强制所有可见
   */
  public void updateVisibilityMode(int visibleMode) {
    // flushing blocks a nested flush when this is called during one, such as from the listener.
    // Such a call still sets the mode, so the rest of the running pass uses it before the mode is
    // reset to 0.
    visibilityMode = visibleMode;
    // 已经处于刷新状态
    if (flushing) {
      return;
    }
    flushing = true;
    flushVisibility();
  }

  /**
   * @param now true:检查后全部按不可见处理；false：仅按可见算法检查
   */
  public void triggerCheck(boolean now) {
    if (now) {
      checkAll();
    } else {
      checkAuto();
    }
  }

  /**
   * 全部检查
   * 先按可见算法检查，再全部按不可见处理
   */
  public void checkAll() {
    // The first pass starts timers and reports what qualifies now; the second forces every record
    // hidden, sending leave events and resetting timestamps to 0.
    updateVisibilityMode(0);
    updateVisibilityMode(-1);
  }

  /**
   * 自动检查
   * 滚动列表中的可见算法
   */
  public void checkAuto() {
    updateVisibilityMode(0);
  }

  /** 释放资源 */
  public void release() {
    // After release the scroll listener field is null, so this tracker cannot attach to a list
    // again.
    clearItems();
    if (recyclerView != null && scrollListener != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }
    recyclerView = null;
    scrollListener = null;
    visibilityListener = null;
  }

  public void clearItems() {
    // visibleItems is the same list passed to the listener, so each record's view and data are cut
    // before the lists are emptied.
    for (VisibilityInfo visibilityInfo : pendingItems) {
      visibilityInfo.setRootView(null);
      visibilityInfo.setData(null);
    }
    for (VisibilityInfo visibilityInfo : visibleItems) {
      visibilityInfo.setRootView(null);
      visibilityInfo.setData(null);
    }
    if (visibleItems != null) {
      visibleItems.clear();
    }
    if (pendingItems != null) {
      pendingItems.clear();
    }
    if (reportedIds != null) {
      reportedIds.clear();
    }
  }

  /**
   * 重置上报
   *
   * @param startRecord true 时以当前时间重新开始计时
   */
  public void resetReported(boolean startRecord) {
    // Only enabled records are reset. visibleHeight goes to 0, and the position is unmarked so it
    // can be reported again. With startRecord true, a still-visible record must wait another 1000
    // ms; with false, timing restarts at the next visible flush.
    for (VisibilityInfo visibilityInfo : pendingItems) {
      if (visibilityInfo.isEnabled()) {
        visibilityInfo.setVisibleHeight(0);
        visibilityInfo.setTimestamp(startRecord ? System.currentTimeMillis() : 0);
        reportedIds.put(visibilityInfo.getPosition(), false);
      }
    }
  }

  /**
   * Any value above 1000 switches addPendingItem to slot reuse.
   */
  public void setMaxItemsUnlimited() {
    this.maxItems = 10000;
  }

  public void setMaxItems(int maxItems) {
    this.maxItems = maxItems;
  }

  public void setVisibilityListener(VisibilityListener visibilityListener) {
    this.visibilityListener = visibilityListener;
  }

  /**
   * Reads an adapter-wide flag rather than testing the given view; other adapter types count as
   * neither.
   */
  private static boolean isHeaderOrFooter( RecyclerView.Adapter adapter){
    if (adapter instanceof TrackPointAdapter) {
      return ((TrackPointAdapter) adapter).isInHeaderOrFooter();
    } else if (adapter instanceof TrackPointMultiAdapter) {
      return ((TrackPointMultiAdapter) adapter).isInHeaderOrFooter();
    }
    return false;
  }

  public static class VisibilityChecker {
      /**
       * Reused across calls, so no buffer is allocated per check.
       */
      private final Rect visibleRect = new Rect();
      private final int[] location = new int[2];

    /**
     * Rejects hidden, detached or unparented views and those with no visible rectangle, then
     * compares the visible area with percent of the full area, using longs to avoid overflow.
     * Example: a 100x200 view with 100x120 showing gives 12,000*100 = 1,200,000 against 20,000*50
     * = 1,000,000 at percent 50, so it counts as visible. A view with zero size never counts.
     */
    public boolean isViewVisible(RecyclerView.Adapter adapter, View view, int percent) {
      if (view == null
          || view.getVisibility() != View.VISIBLE
          || view.getParent() == null
          || !view.getGlobalVisibleRect(visibleRect)
          || !view.isAttachedToWindow()) {
        return false;
      }
      // AD&Header&Footer
      if (view.getId() == R.id.ad_special_layout || isHeaderOrFooter(adapter)) {
        view.getLocationOnScreen(location);
        if (location[0] == 0 && location[1] == 0) {
          return false;
        }
      }

      long visibleArea = (long) visibleRect.height() * visibleRect.width();
      long totalArea = (long) view.getHeight() * view.getWidth();
      return totalArea > 0 && visibleArea * 100 >= totalArea * percent;
    }
  }

  /** 可见性监听 */
  public interface VisibilityListener {
    /**
     * when visible list changed
     *
     * @param infoList list of items whose visibility state changed
     */
    void onVisibilityChanged(List<VisibilityInfo> infoList, boolean invalidControl);
  }
}
