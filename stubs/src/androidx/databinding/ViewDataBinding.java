// Stand-in for the androidx databinding runtime (not served by any registry): the base of generated bindings. mapBindings
// finds the bound views by the conventions of the layouts: a root tagged "layout/<name>_<n>", views
// tagged "binding_<n>", views listed by id, and included layouts whose roots are tagged "layout/<name>_0".
// requestRebind runs the pending bindings on the main thread.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    final DataBindingComponent bindingComponent;
    private final View root;
    private ViewDataBinding containingBinding;
    private boolean rebindPosted;
    private final Runnable rebind = () -> {
        rebindPosted = false;
        executePendingBindings();
    };

    /**
     * localFieldCount is ignored here, so no observable fields are watched. The library sizes its
     * field-listener array from it and rebinds when an observed field changes.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent instanceof DataBindingComponent ? (DataBindingComponent) bindingComponent : null;
        this.root = root;
    }

    protected abstract void executeBindings();

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public View getRoot() {
        return root;
    }

    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
        } else if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
        } else if (!rebindPosted) {
            rebindPosted = true;
            // The rebind is posted through a main-thread Handler here. On current Android the
            // library waits for the next frame through Choreographer instead.
            MAIN.post(rebind);
        }
    }

    /**
     * This body is empty here, so no callbacks hear of the change. In the library, ViewDataBinding
     * is a BaseObservable and this call notifies its registered property-change callbacks.
     */
    protected void notifyPropertyChanged(int fieldId) {
    }

    protected void setRootTag(View view) {
        synchronized (BINDINGS) {
            BINDINGS.put(view, this);
        }
    }

    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) binding.containingBinding = this;
    }

    public void unbind() {
        MAIN.removeCallbacks(rebind);
        synchronized (BINDINGS) {
            BINDINGS.values().remove(this);
        }
    }

    static ViewDataBinding getBinding(View view) {
        synchronized (BINDINGS) {
            return BINDINGS.get(view);
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other != null && other.hasPendingBindings()) other.executeBindings();
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                                   boolean attachToParent, Object component) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                component instanceof DataBindingComponent ? (DataBindingComponent) component : null);
    }

    protected static Object[] mapBindings(DataBindingComponent component, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(component, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        int index = -1;
        if (isRoot && tagText != null && tagText.startsWith("layout")) {
            index = parseIndex(tagText.substring(tagText.lastIndexOf('_') + 1));
        } else if (tagText != null && tagText.startsWith("binding_")) {
            index = parseIndex(tagText.substring("binding_".length()));
        }
        if (index >= 0 && index < bindings.length) {
            if (bindings[index] == null) bindings[index] = view;
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int i = viewsWithIds.get(view.getId(), -1);
            if (i >= 0 && i < bindings.length && bindings[i] == null) bindings[i] = view;
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int c = 0; c < group.getChildCount(); c++) {
            View child = group.getChildAt(c);
            if (!bindInclude(component, child, bindings, includes, index)) {
                mapBindings(component, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static boolean bindInclude(DataBindingComponent component, View child, Object[] bindings,
                                       IncludedLayouts includes, int parentIndex) {
        if (includes == null || parentIndex < 0 || parentIndex >= includes.layouts.length
                || includes.layouts[parentIndex] == null || !(child.getTag() instanceof String)) {
            return false;
        }
        String childTag = (String) child.getTag();
        if (!childTag.startsWith("layout/") || !childTag.endsWith("_0")) return false;
        String name = childTag.substring("layout/".length(), childTag.length() - 2);
        String[] names = includes.layouts[parentIndex];
        for (int k = 0; k < names.length; k++) {
            if (name.equals(names[k])) {
                int idx = includes.indexes[parentIndex][k];
                if (bindings[idx] == null) {
                    bindings[idx] = DataBindingUtil.bind(component, child, includes.layoutIds[parentIndex][k]);
                }
                return true;
            }
        }
        return false;
    }

    private static int parseIndex(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
