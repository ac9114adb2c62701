/*
 * Implements the sort dialog binding by finding all eight views: the root in slot 0 and seven
 * views by id in slots 1 to 7. With no includes and no bound expressions, the dirty flag only
 * tracks whether a rebind is pending, and executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galviza.obrerel.lite.R;

public class SortDialogBindingImpl extends SortDialogBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray sparseViewIds;

    static {
        // No included layouts, so mapBindings resolves every non-root slot through the id table
        // below.
        includedLayouts = null;
        sparseViewIds = new SparseIntArray();
        sparseViewIds.put(R.id.dialog_content_layout, 1);
        sparseViewIds.put(R.id.tv_show, 2);
        sparseViewIds.put(R.id.radioGroup, 3);
        sparseViewIds.put(R.id.radiobtnNoPlays, 4);
        sparseViewIds.put(R.id.radiobtnDate, 5);
        // The views with ids cancel_layout and ok_layout, in slots 6 and 7, become tvCancel and
        // tvOk in the constructor.
        sparseViewIds.put(R.id.cancel_layout, 6);
        sparseViewIds.put(R.id.ok_layout, 7);
    }

    private long dirtyFlags = -1L;

    public SortDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includedLayouts, sparseViewIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until the next executeBindings
                // clears it.
                dirtyFlags = 2;
        }
        requestRebind();
    }

    private SortDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0; radioDate takes slot 5 (radiobtnDate) and radioNoPlays takes slot 4
        // (radiobtnNoPlays).
        super(bindingComponent, root, 0
            , (TextView) bindings[6]
            , (LinearLayout) bindings[1]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[7]
            , (RadioGroup) bindings[3]
            , (RadioButton) bindings[5]
            , (RadioButton) bindings[4]
            , (TextView) bindings[2]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
