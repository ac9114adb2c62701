package app.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * VisibilityFragment - Fragment with visibility tracking and lifecycle management
 */
public class VisibilityFragment extends Fragment {
    // Flags for visibility and lifecycle tracking
    private boolean visibleToUser = false;   // Fragment is visible to user
    private boolean needsInit = true;        // Lazy loading needed
    private boolean viewCreated = false;     // View is created

    /**
     * Does nothing before attach or with no children. Only VisibilityFragment children that are
     * shown and hinted visible follow the parent.
     */
    private void dispatchVisibility(boolean visible) {
        if (!isAdded()) return;

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) return;

        for (Fragment fragment : fragments) {
            // Only handle Fragments which are instances of VisibilityFragment and not hidden and hint is true
            if ((fragment instanceof VisibilityFragment)
                    && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                ((VisibilityFragment) fragment).setUserVisible(visible);
            }
        }
    }

    /**
     * On show, onLazyLoad runs once before onVisible, and children are told after self. On hide,
     * children go first. A repeated call with the same value is ignored.
     */
    private void setUserVisible(boolean visible) {
        // Prevent dispatch events to outside parent
        if (visible && isParentHidden()) {
            return;
        }

        // Prevent dispatch again - (parent's onPause, child's onStop, child's onCreateView, child's onActivityCreated)
        if (visibleToUser == visible) {
            return;
        }

        visibleToUser = visible;
        if (visibleToUser) {
            if (needsInit) {
                // Load data for the first time
                needsInit = false;
                onLazyLoad();
            }
            onVisible();
            dispatchVisibility(true);
        } else {
            // Dispatch invisible event to child before self
            dispatchVisibility(false);
            onInvisible();
        }
    }

    /**
     * Only a VisibilityFragment parent can block showing; any other parent, or none, never does.
     */
    private boolean isParentHidden() {
        if (!isAdded()) return false;

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof VisibilityFragment) {
            return !((VisibilityFragment) parentFragment).isVisibleNow();
        }
        return false;
    }

    private boolean isVisibleNow() {
        return visibleToUser;
    }

    // Called for lazy loading initialization
    public void onLazyLoad() {
        // Override in subclasses for lazy loading
    }

    // Called when fragment becomes invisible to user
    public void onInvisible() {
        // Override in subclasses for visibility tracking
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        if (!isHidden() && getUserVisibleHint()) {
            setUserVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // needsInit is reset, so a recreated view gets onLazyLoad again.
        viewCreated = false;
        needsInit = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            setUserVisible(false);
        } else {
            setUserVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibleToUser && getUserVisibleHint()) {
            setUserVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires needsInit to be false, so the first show of a view comes from
        // onActivityCreated, not onResume.
        if (!needsInit && !isHidden() && !visibleToUser && getUserVisibleHint()) {
            setUserVisible(true);
        }
    }

    // Called when fragment becomes visible to user
    public void onVisible() {
        // Override in subclasses for visibility tracking
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint given before the view exists is only stored; onActivityCreated applies it.
        if (!viewCreated) return;

        if (isVisibleToUser && !visibleToUser) {
            setUserVisible(true);
        } else if (!isVisibleToUser && visibleToUser) {
            setUserVisible(false);
        }
    }
}
