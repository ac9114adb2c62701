/*
 * Data binding for a layout with a LinearLayout root and two user rows, each a LinearLayout
 * holding a RoundImageView and a TextView. The public constructor asks mapBindings for a
 * seven-slot array, with slot 0 for the root and slots 1 to 6 taken from the ids in sViewsWithIds.
 * The private constructor casts each slot into the base-class fields. No variables are bound, so
 * executeBindings only clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.galviza.obrerel.lite.R;

public class CreatorSyncUserBinding extends CreatorSyncUserBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutCreaterUser, 1);
        sViewsWithIds.put(R.id.imgCreateHeadIcon, 2);
        sViewsWithIds.put(R.id.txtCreateUserName, 3);
        sViewsWithIds.put(R.id.layoutSyncUser, 4);
        sViewsWithIds.put(R.id.imgSyncHeadIcon, 5);
        sViewsWithIds.put(R.id.txtSyncUserName, 6);
    }
    private final android.widget.LinearLayout rootLayout;

    public CreatorSyncUserBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CreatorSyncUserBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.obrerel.kit.custom.RoundImageView) bindings[2]
            , (com.obrerel.kit.custom.RoundImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag now that mapping is done, and setRootTag then attaches this
        // binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting flags with 0x2 and schedules a rebind, so
        // hasPendingBindings reports true until executeBindings has run once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        requestRebind();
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
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    // bit 1 (0x2L): everything invalidated
    private  long dirtyFlags = 0xffffffffffffffffL;
}
