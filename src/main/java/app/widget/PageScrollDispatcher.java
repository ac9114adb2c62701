/*
 * Turns ViewPager scroll callbacks into a current page, a neighbour page and a progress value for
 * an OnPageChangeListener, and passes scroll-state and selection events on unchanged. The scroll
 * direction comes from comparing position plus offset with the value kept from the previous call.
 */
package app.widget;

/**
 * Description : 计算 Viewpager 滑动时 position 和 positionOffset 值
 */
public class PageScrollDispatcher {

    private OnPageChangeListener listener;

    private double lastPosition;

    public void dispatchScrollState(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public void dispatchPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
        // Example going forward from 1.0: position 1 with offset 0.3 reports page 2, neighbour 1
        // and progress 0.3. Going back from 1.5, position 1 with offset 0.2 reports page 1,
        // neighbour 2 and progress 0.8. An unchanged value returns without notifying or updating
        // lastPosition.
        double currentPosition = position + positionOffset;
        boolean isScrollNext = (lastPosition <= currentPosition);
        if (currentPosition == lastPosition) {
            return;
        }
        //右滑
        if (isScrollNext) {
            position = positionOffset == 0 ? position : position + 1;
            // The positionOffsetPixels parameter is reused here to carry the neighbour index.
            positionOffsetPixels = position - 1;
            //获取展现的position 下标和positionOffset
            positionOffset = (positionOffset == 0) ? 1 : positionOffset;
        } else {
            //左滑
            positionOffsetPixels = position + 1;
            //获取展现的position 下标和positionOffset
            positionOffset = 1 - positionOffset;
        }

        if (listener != null) {
            listener.onPageScrolled(position, positionOffsetPixels, positionOffset);
        }

        lastPosition = currentPosition;
    }

    public void dispatchPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        listener = onPageChangeListener;
    }
}
