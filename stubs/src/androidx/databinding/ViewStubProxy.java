// Stand-in for the androidx databinding runtime (not served by any registry): a ViewStub whose layout is bound when it inflates.
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {
    private ViewStub viewStub;
    private View root;
    private ViewDataBinding binding;
    private ViewDataBinding containingBinding;

    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
        if (viewStub != null) {
            // No inflate listener of the caller's is forwarded here. The library's proxy passes
            // inflation on to one set with setOnInflateListener.
            viewStub.setOnInflateListener((stub, inflated) -> {
                root = inflated;
                binding = DataBindingUtil.bind(containingBinding != null ? containingBinding.bindingComponent : null,
                        inflated, stub.getLayoutResource());
                ViewStubProxy.this.viewStub = null;
            });
        }
    }

    public void setContainingBinding(ViewDataBinding containingBinding) {
        this.containingBinding = containingBinding;
    }

    public boolean isInflated() {
        return root != null;
    }

    public View getRoot() {
        return root;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

    public ViewStub getViewStub() {
        return viewStub;
    }
}
