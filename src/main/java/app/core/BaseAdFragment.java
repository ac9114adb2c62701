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

    public void onAdResult(Object result) {
        // Override in subclasses if needed
    }

    public void onCancel() {
        // Override in subclasses if needed
    }

    // Called when the page's tab is tapped again
    public void scrollToTop() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
