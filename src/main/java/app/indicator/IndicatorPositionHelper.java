/*
 * Turns ViewPager callbacks into per-position callbacks for an indicator: enter, exit, enter
 * progress and exit progress. The pager's scroll state, page selection and scroll offsets are fed
 * in through setScrollState, onPageSelected and onPageScrolled. While scrolling, the page under
 * the offset and its neighbour receive fractional progress, and every other position is driven to
 * fully exited. When idle, the current position is driven fully entered and the others fully
 * exited. enteredPositions and positionProgress remember what was last sent, so repeated values
 * are skipped. The loops cover only the count given to setItemCount, which also resets that
 * memory.
 */
package app.indicator;

import static androidx.viewpager.widget.ViewPager.SCROLL_STATE_DRAGGING;
import static androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class IndicatorPositionHelper {

    /**
     * True after dispatchEnter and false after dispatchExit. A missing key reads as false, so that
     * position gets an enter event again.
     */
    private SparseBooleanArray enteredPositions = new SparseBooleanArray();
    /**
     * 记录各位置的退出进度，键：position
     */
    private SparseArray<Float> positionProgress = new SparseArray<>();

    private PositionListener listener;

    private int scrollState;
    private int currentPosition;
    private int previousPosition;
    private int itemCount;
    private float lastPositionOffset;
    private boolean followTouch;

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Combines page and fraction into one value; for example, position 2 with offset 0.25
        // gives 2.25. Comparing it with the previous value gives the direction, and equal values
        // count as left to right.
        float currentPositionOffset = position + positionOffset;
        boolean leftToRight = lastPositionOffset <= currentPositionOffset;
        int targetPosition;
        int leftPosition;
        boolean reachedPosition;
        if (scrollState != SCROLL_STATE_IDLE) {
            // A repeated combined offset returns before lastPositionOffset is updated, so no
            // duplicate progress is sent.
            if (currentPositionOffset == lastPositionOffset) {
                return;
            }

            // An offset of exactly 0 while moving left to right means the pager has landed, for
            // example reaching 2.0 after 1.9. The target becomes the page just left, position
            // minus 1. revertOffset is then 1, so that page is fully exited and the page landed on
            // is fully entered.
            if (positionOffset == 0 && leftToRight) {
                // 正好停在 position 上时，目标为左边一项
                reachedPosition = true;
                leftPosition = position;
                targetPosition = position - 1;
            } else {
                reachedPosition = false;
                leftPosition = position;
                targetPosition = position + 1;
            }
            // 除 position 和目标位置外，其余位置直接分发完全退出
            for (int index = 0; index < itemCount; index++) {
                // Positions other than the moving pair are forced to fully exited unless 1 is
                // already stored. force bypasses the filters in the dispatch methods.
                if (index != leftPosition && index != targetPosition
                        && positionProgress.get(index, 0f) != 1f) {
                    dispatchExitProgress(index, 1f, leftToRight, true);
                }
            }

            if (!reachedPosition) {
                // For example, 2.25 after 2.1 makes position 2 exit by 0.25 and position 3 enter
                // by 0.25.
                if (leftToRight) {
                    dispatchExitProgress(leftPosition, positionOffset,
                            true, false);
                    dispatchEnterProgress(targetPosition, positionOffset,
                            true, false);
                } else {
                    // Moving right to left, progress is measured from the other side. For example,
                    // 2.25 after 2.4 gives 0.75, so position 3 exits by 0.75 and position 2 enters
                    // by 0.75.
                    float revertOffset = 1 - positionOffset;
                    dispatchExitProgress(targetPosition, revertOffset,
                            false, false);
                    dispatchEnterProgress(leftPosition, revertOffset,
                            false, false);
                }
            } else {
                float revertOffset = 1 - positionOffset;
                dispatchExitProgress(targetPosition, revertOffset,
                        true, false);
                dispatchEnterProgress(leftPosition, revertOffset,
                        true, false);
            }
        } else {
            // 未滚动时：其余位置分发进入和完全退出，当前位置完全进入
            for (int index = 0; index < itemCount; index++) {
                // Idle: each position other than the current one gets an enter event if it lacks
                // one, and is forced to fully exited. The current position is then forced fully
                // entered and sent onPositionExit.
                if (index != currentPosition) {
                    if (!enteredPositions.get(index)) {
                        dispatchEnter(index);
                    }
                    if (positionProgress.get(index, 0f) != 1f) {
                        dispatchExitProgress(index, 1f, false, true);
                    }
                }
            }

            dispatchEnterProgress(currentPosition, 1f, false, true);
            dispatchExit(currentPosition);
        }
        // Stored after every dispatching pass, including the idle branch, so the next call
        // compares against it.
        lastPositionOffset = currentPositionOffset;
    }

    public void onPageSelected(int position) {
        // The old position is recorded first because dispatchExitProgress always lets
        // previousPosition through its filter.
        previousPosition = currentPosition;
        currentPosition = position;

        // The selected position receives onPositionExit, and every other position without an enter
        // event receives one.
        dispatchExit(position);
        for (int i = 0; i < itemCount; i++) {
            if (i != currentPosition && !enteredPositions.get(i)) {
                dispatchEnter(i);
            }
        }
    }

    /**
     * 分发进入事件
     */
    private void dispatchEnter(int index) {
        // The listener is optional, but enteredPositions is updated either way, so events
        // suppressed while no listener is set are not resent later.
        if (listener != null) {
            listener.onPositionEnter(index, itemCount);
        }
        enteredPositions.put(index, true);
    }

    private void dispatchExit(int index) {
        if (listener != null) {
            listener.onPositionExit(index, itemCount);
        }
        enteredPositions.put(index, false);
    }

    /**
     * 分发进入进度事件
     */
    private void dispatchEnterProgress(int index, float progress,
                                       boolean leftToRight, boolean force) {
        // 不跟随手指进度 && 不是当前位置 && 未处于拖动状态 && 不强制时，不分发
        if (!followTouch && index != currentPosition && scrollState != SCROLL_STATE_DRAGGING && !force) {
            return;
        }
        if (listener != null) {
            listener.onPositionEnterProgress(index, itemCount, progress, leftToRight);
        }
        positionProgress.put(index, 1f - progress);
    }

    /**
     * 分发退出进度事件
     */
    private void dispatchExitProgress(int index, float progress,
                                      boolean leftToRight, boolean force) {
        // 不跟随手指进度 && 不是上一个位置 && 未处于拖动状态 && (不与当前位置相邻 || 已完全退出) && 不强制时，不分发
        if (!followTouch && index != previousPosition && scrollState != SCROLL_STATE_DRAGGING
                && (index != currentPosition - 1 && index != currentPosition + 1
                || positionProgress.get(index, 0f) == 1f)
                && !force) {
            return;
        }
        if (listener != null) {
            listener.onPositionExitProgress(index, itemCount, progress, leftToRight);
        }
        positionProgress.put(index, progress);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getScrollState() {
        return scrollState;
    }

    /**
     * Expects ViewPager scroll-state constants. IDLE selects the idle branch of onPageScrolled,
     * and DRAGGING opens both progress filters.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void setItemCount(int count) {
        // Clearing both arrays means the next callbacks resend enter and exit events for every
        // position.
        this.itemCount = count;
        enteredPositions.clear();
        positionProgress.clear();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * When true, neither progress method filters by position or scroll state.
     */
    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public interface PositionListener {
        void onPositionEnter(int index, int totalCount);

        void onPositionExit(int index, int totalCount);

        /**
         * @param index      位置
         * @param totalCount 总数
         * @param enterPercent 进入进度
         * @param leftToRight 是否是从左至右
         */
        void onPositionEnterProgress(int index, int totalCount,
                                     float enterPercent, boolean leftToRight);

        /**
         * @param index      位置
         * @param totalCount 总数
         * @param exitPercent 退出进度
         * @param leftToRight 是否是从左至右
         */
        void onPositionExitProgress(int index, int totalCount,
                                    float exitPercent, boolean leftToRight);
    }
}
