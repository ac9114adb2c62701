package app.widget;

/**
 * PageScrollDispatcher passes the neighbouring page index as positionPixelSize, not a pixel count.
 */
public interface OnPageChangeListener {

    /**
     * @param position             当前位置
     * @param positionPixelSize    下一个位置
     * @param relativeCurrentValue 当前位置的百分比
     */
    void onPageScrolled(int position, int positionPixelSize, float relativeCurrentValue);

    void onPageSelected(int position);

    void onPageScrollStateChanged(final int state);
}
