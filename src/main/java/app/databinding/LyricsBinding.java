/*
 * Data binding for a layout whose root is a ScrollView, with a click listener as its one bound
 * variable, applied to a single Button. The constructor maps five slots: the root at 0, the button
 * at 1 from its binding tag, and 2 to 4 from the ids in sViewsWithIds. It then clears the tags of
 * the root and the button and calls invalidateAll. setClickListener stores the listener and marks
 * bit 0 dirty. executeBindings later copies and clears the flags under lock and applies the
 * listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.galviza.obrerel.lite.R;

public class LyricsBinding extends LyricsBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lycView, 2);
        sViewsWithIds.put(R.id.music_player_lcrview_layout, 3);
        sViewsWithIds.put(R.id.txtReveiwStatus, 4);
    }

    public LyricsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LyricsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view inflated at that slot, so slot 2 is read as a LinearLayout
        // and slot 3 as an LrcView; any mismatch throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (com.obrerel.kit.widget.LrcView) bindings[3]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[4]
            );
        this.actionButton.setTag(null);
        this.lrcScrollView.setTag(null);
        setRootTag(root);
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
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = this.clickListener;

        // The mask 0x3 covers both the listener bit and the invalidate-all bit. For example, a
        // fresh binding at 0x2 whose listener is then set reaches 0x3 and applies it, and a later
        // set alone gives 0x1, which is still nonzero.
        if ((dirtyFlags & 0x3L) != 0) {
            this.actionButton.setOnClickListener(clickListener);
        }
    }
    // bit 0 (0x1L): click listener changed, bit 1 (0x2L): everything invalidated
    private  long dirtyFlags = 0xffffffffffffffffL;
}
