package app.core;

/**
 * Every hook is a no-op by default, so subclasses override only what they need.
 */
public abstract class BaseAdFragment extends TrackedFragment {

    public void onShow() {
        // Override in subclasses if needed
    }

    public void onHide() {
        // Override in subclasses if needed
    }

    public void requestLoad(Object option) {
        // Override in subclasses if needed
    }

    public void onCancel() {
        // Override in subclasses if needed
    }

    // Called when the page's tab is tapped again
    public void scrollToTop() {
    }

    public void scrollToTopAndRefresh() {
        scrollToTop();
    }

    // Reloads the page's data; pages that show data override it
    public void refreshData() {
    }

    // A pager that keeps its pages resumed tells a page here whether it is off screen, which the
    // visibility tracking reads as the user visible hint.
    public void setHiddenInPager(boolean hidden) {
        setUserVisibleHint(!hidden);
    }

    public void setLoadingState(boolean show) {
    }

    public void setContentState(boolean show) {
    }

    public void onSkinChanged() {
    }

    public void applyTopInset() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
