/*
 * Implements the lyrics fragment binding. The static tables map the layout's seven views into
 * slots, and the constructor casts each slot into a base-class field and schedules a first bind.
 * executeBindings applies the stored click listener to both avatars and the lyrics button, then
 * binds the included lyrics layout. A long bit mask, guarded by synchronizing on this, records
 * what changed between setClickListener or invalidateAll and the next executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrerel.kit.custom.RoundImageView;
import com.galviza.obrerel.lite.R;

public class LrcFragmentBindingImpl extends LrcFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray sparseViewIds;

    static {
        // Slot 0 is the root frame, which hosts the include whose binding lands in slot 4. Slots 5
        // and 6 come from the id table. Slots 1 to 3 are the two avatars and the lyrics button,
        // found by their binding tags.
        includedLayouts = new ViewDataBinding.IncludedLayouts(7);
        includedLayouts.setIncludes(0, 
            new String[] {"newui_music_player_lcrview_fragment"},
            new int[] {4},
            new int[] {R.layout.newui_music_player_lcrview_fragment});
        sparseViewIds = new SparseIntArray();
        sparseViewIds.put(R.id.layoutUser, 5);
        sparseViewIds.put(R.id.layoutNolyric, 6);
    }

    /**
     * Bit 0x2 marks a new click listener and 0x4 a full invalidation; starting at -1 sets every
     * bit, so the first executeBindings applies everything.
     */
    private long dirtyFlags = -1L;

    public LrcFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, sparseViewIds));
    }
    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The lock keeps this update from racing with executeBindings, which reads and clears the
        // flags under the same monitor.
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags in one locked step means a change made while binding runs
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        // 0x6 covers both the listener bit and the full-invalidate bit. For example, after
        // invalidateAll the flags are 4, and 4 & 6 = 4, so the listener, even if null, is set
        // again on all three views.
        if ((dirtyFlags & 0x6L) != 0) {
            this.ivAvatarLeft.setOnClickListener(clickListener);
            this.ivAvatarRight.setOnClickListener(clickListener);
            this.ivLrcButton.setOnClickListener(clickListener);
        }
        // Flushes any pending bindings of the included lyrics layout after this binding's own
        // work.
        ViewDataBinding.executeBindingsOn(this.lrcView);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (lrcView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bits are replaced by the full-invalidate
                // bit 4, which still passes the 0x6 test.
                dirtyFlags = 4;
        }
        lrcView.invalidateAll();
        requestRebind();
    }

    private LrcFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (RoundImageView) bindings[1]
            , (RoundImageView) bindings[2]
            , (LyricsBindingBase) bindings[4]
            , (LinearLayout) bindings[6]
            , (ImageView) bindings[3]
            , (FrameLayout) bindings[5]
            , (FrameLayout) bindings[0]
            );
        this.ivAvatarLeft.setTag(null);
        this.ivAvatarRight.setTag(null);
        // Marks this as the container of the included binding, so its rebind requests are routed
        // through this binding.
        this.setContainedBinding(this.lrcView);
        this.ivLrcButton.setTag(null);
        this.flRoot.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
        // Schedules the first full bind.
        invalidateAll();
    }

}
