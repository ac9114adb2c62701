/*
 * Maps the cover layout's five views into AudioAdBindingBase fields and keeps the footer's
 * listener in step through dirty bits. setClickListener and invalidateAll set bits under the
 * object lock and ask for a rebind. executeBindings later takes the bits and applies the listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.galviza.obrerel.lite.R;

/**
 * Binds the cover layout included in the play cover (newui_music_info_fragment): cover image, ad
 * containers and footer. Only the footer receives the click listener.
 */
public class Timing extends AudioAdBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root frame and slot 1 is the footer, found by tag. Slots 2 to 4 are
        // found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.circle_cover, 2);
        sViewsWithIds.put(R.id.ad_layout, 3);
        sViewsWithIds.put(R.id.fl_audio_ad, 4);
    }

    public Timing(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five is the size of the bindings array, covering slots 0 to 4 of the static map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private Timing(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[3]
            , (com.obrerel.kit.custom.RoundImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[4]
            , (com.obrerel.kit.custom.RoundImageView) bindings[1]
            );
        // Tags only served to find these views while mapping, so they are cleared afterwards.
        this.rootFrame.setTag(null);
        this.coverFooter.setTag(null);
        setRootTag(root);
        // Forces a first bind so the footer gets the current listener, which may be null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones start value with the single invalidate bit.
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
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are copied and cleared under the lock, so a listener set during binding marks a
            // new pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = this.clickListener;

        // Either bit needs the footer listener applied; after setClickListener alone, 0x1 & 0x3 is
        // nonzero.
        if ((dirtyFlags & 0x3L) != 0) {
            this.coverFooter.setOnClickListener(clickListener);
        }
    }
    // bit 0 (0x1L): click listener changed, bit 1 (0x2L): everything invalidated
    private  long dirtyFlags = 0xffffffffffffffffL;
}
