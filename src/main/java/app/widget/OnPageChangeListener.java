package app.widget;

/**
 * PageScrollDispatcher passes the neighbouring page index as neighbourPosition.
 */
public interface OnPageChangeListener {

    /**
     * @param position             当前位置
     * @param neighbourPosition    下一个位置
     * @param relativeCurrentValue 当前位置的百分比
     */
    void onPageScrolled(int position, int neighbourPosition, float relativeCurrentValue);

    void onPageSelected(int position);

    void onPageScrollStateChanged(final int state);
}
