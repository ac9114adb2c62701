/*
 * Implements the play cover binding with four slots. The swipe-down root in slot 0 hosts the
 * included top bar, whose binding fills slot 1. The background image and scene pager are found by
 * id in slots 2 and 3. The layout has no variables of its own, so executeBindings only clears the
 * flags and flushes the top bar binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.obrerel.kit.custom.SwipeDownLayout;
import com.galviza.obrerel.lite.R;

public class PlayCoverBindingImpl extends PlayCoverBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray sparseViewIds;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(4);
        includedLayouts.setIncludes(0, 
            new String[] {"view_music_play_cover_top"},
            new int[] {1},
            new int[] {R.layout.view_music_play_cover_top});
        sparseViewIds = new SparseIntArray();
        sparseViewIds.put(R.id.playpage_bg_image, 2);
        sparseViewIds.put(R.id.scene_pager, 3);
    }

    /**
     * Any nonzero value means a rebind is pending; starting at -1 makes hasPendingBindings true
     * before the first pass.
     */
    private long dirtyFlags = -1L;

    public PlayCoverBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, sparseViewIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                // Clearing under the lock before flushing the include means an invalidateAll that
                // arrives later sets the flag again for the next pass.
                this.dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.coverTop);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (coverTop.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value 4 only needs to be nonzero, because executeBindings tests no
                // individual bit.
                dirtyFlags = 4;
        }
        coverTop.invalidateAll();
        requestRebind();
    }

    private PlayCoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TopTitleBindingBase) bindings[1]
            , (SwipeDownLayout) bindings[0]
            , (ImageView) bindings[2]
            , (ViewPager2) bindings[3]
            );
        // Routes the top bar binding's rebind requests through this binding.
        this.setContainedBinding(this.coverTop);
        this.swipeDownLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
