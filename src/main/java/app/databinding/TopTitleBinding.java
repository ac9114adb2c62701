/*
 * Data binding for a title bar with a RelativeLayout root that holds two ImageViews and a
 * LinearLayout of three TextViews, with a click listener as the only bound variable. The
 * constructor maps seven slots: the root at 0, the icons at 1 and 2 from binding tags, and 3 to 6
 * from sViewsWithIds. It then clears the bound views' tags and calls invalidateAll.
 * setClickListener stores the listener and marks bit 0, and executeBindings snapshots and clears
 * the flags under lock before setting the listener on both icons.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.galviza.obrerel.lite.R;

public class TopTitleBinding extends TopTitleBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_top_title, 3);
        sViewsWithIds.put(R.id.tv_title_discover, 4);
        sViewsWithIds.put(R.id.tv_title_music, 5);
        sViewsWithIds.put(R.id.tv_title_lyrics, 6);
    }

    public TopTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private TopTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Mind the order: leftIcon is taken from slot 2 and rightIcon from slot 1, and lyricsTitle
        // comes from slot 6 while musicTitle comes from slot 5.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        // Both icons and the root were located by binding tags during mapping; clearing the tags
        // leaves getTag returning null on them.
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.topBar.setTag(null);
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

        // Runs when either bit is set, for example 0x2 after invalidateAll or 0x1 after a later
        // setClickListener. Both icons receive the same listener, which may be null.
        if ((dirtyFlags & 0x3L) != 0) {
            this.leftIcon.setOnClickListener(clickListener);
            this.rightIcon.setOnClickListener(clickListener);
        }
    }
    // bit 0 (0x1L): click listener changed, bit 1 (0x2L): everything invalidated
    private  long dirtyFlags = 0xffffffffffffffffL;
}
