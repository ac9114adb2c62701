package app.adapter;

/**
 * A tab title of a pager navigator (PagerAdapterBase.createItemView). The navigator tells it when
 * it becomes or stops being the current tab, and how far a swipe has moved towards or away from
 * it.
 */
public interface TitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
