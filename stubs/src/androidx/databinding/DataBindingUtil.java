// Stand-in for the androidx databinding runtime (not served by any registry): inflates a layout and binds it with the
// binding class that DataBinderMapperImpl names for it.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

public final class DataBindingUtil {
    private static DataBindingComponent defaultComponent;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    public static void setDefaultComponent(DataBindingComponent component) {
        defaultComponent = component;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, defaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent component) {
        boolean useChildren = parent != null && attachToParent;
        int start = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Only the first child that was added is bound. The library binds a merge layout that adds
        // several children as one binding over all of them.
        View root = useChildren ? parent.getChildAt(start) : view;
        return bind(component, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        if (root == null) return null;
        String name = root.getResources().getResourceEntryName(layoutId);
        String className = DataBinderMapperImpl.CLASSES.get(name);
        if (className == null) return null;
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> c = cls.getConstructor(DataBindingComponent.class, View.class);
            return (T) c.newInstance(component, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bind layout " + name + " with " + className, e);
        }
    }
}
