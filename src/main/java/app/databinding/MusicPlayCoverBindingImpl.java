/*
 * Implements the music play cover binding by mapping the layout's thirteen views into slots,
 * casting them into the base fields, and wrapping the two ViewStubs in proxies tied to this
 * binding. The click listener is applied to the MV button and artist text only when its dirty bit
 * is set. Every executeBindings then flushes the control bar and cover bindings, and any stub
 * binding that has been inflated. dirtyFlags is read and written only under a lock on this.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class MusicPlayCoverBindingImpl extends MusicPlayCoverBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray sparseViewIds;
    /**
     * Root FrameLayout from slot 0; it has no field in the base class and is used here only to
     * clear its tag.
     */
    private final FrameLayout rootFrame;

    static {
        // Thirteen slots. The root frame is 0, and the bottom bar at 1 holds both includes, at 4
        // and 5. MV button and artist at 2 and 3 are outside the id table; the rest map by id at 6 to
        // 12.
        includedLayouts = new ViewDataBinding.IncludedLayouts(13);
        includedLayouts.setIncludes(1, 
            new String[] {"music_player_control_common_bottom", "newui_music_info_fragment"},
            new int[] {4, 5},
            new int[] {R.layout.music_player_control_common_bottom,
                    R.layout.newui_music_info_fragment});
        sparseViewIds = new SparseIntArray();
        sparseViewIds.put(R.id.ll_mv_tip, 6);
        sparseViewIds.put(R.id.exclTagView, 7);
        sparseViewIds.put(R.id.fl_song_name, 8);
        sparseViewIds.put(R.id.song_name, 9);
        sparseViewIds.put(R.id.network_error_layout, 10);
        sparseViewIds.put(R.id.network_error_layout_stub, 11);
        sparseViewIds.put(R.id.loading_progressbar_stub, 12);
    }

    /**
     * Bit 0x4 marks a new click listener and 0x8 a full invalidation; -1 sets every bit, so the
     * first pass binds everything.
     */
    private long dirtyFlags = -1L;

    public MusicPlayCoverBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includedLayouts, sparseViewIds));
    }
    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // OR keeps any bits already pending, such as 0x8 from the constructor's invalidateAll.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read-and-clear under the lock, so a setClickListener arriving mid-pass sets a fresh
            // bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        // 0xc matches either bit. For example, flags 0x4 give 0x4 & 0xc = 4, so both views get the
        // listener, while a pass with neither bit leaves their listeners unchanged.
        if ((dirtyFlags & 0xcL) != 0) {
            this.mvButton.setOnClickListener(clickListener);
            this.artistName.setOnClickListener(clickListener);
        }
        ViewDataBinding.executeBindingsOn(this.controls);
        ViewDataBinding.executeBindingsOn(this.coverLayout);
        // getBinding stays null until the stub is inflated, so nothing runs for a stub that has
        // not been inflated.
        if (this.loadingStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.loadingStub.getBinding());
        }
        if (this.errorStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.errorStub.getBinding());
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (controls.hasPendingBindings()) {
            return true;
        }
        if (coverLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with 8, which still passes the 0xc test in
                // executeBindings.
                dirtyFlags = 8;
        }
        controls.invalidateAll();
        coverLayout.invalidateAll();
        requestRebind();
    }

    private MusicPlayCoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2. Slot 12 becomes loadingStub and slot 11 becomes errorStub, and the
        // view with id network_error_layout in slot 10 is passed as loadingLayout.
        super(bindingComponent, root, 2
            , (Timing) bindings[5]
            , (CommonTagView) bindings[7]
            , (FrameLayout) bindings[8]
            , (MusicControlBinding) bindings[4]
            , (LinearLayout) bindings[6]
            , new ViewStubProxy((ViewStub) bindings[12])
            , (RelativeLayout) bindings[1]
            , (FrameLayout) bindings[10]
            , new ViewStubProxy((ViewStub) bindings[11])
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (AlwaysMarqueeTextView) bindings[9]
            );
        // Makes both included bindings route their rebind requests through this binding.
        this.setContainedBinding(this.coverLayout);
        this.setContainedBinding(this.controls);
        // Ties the proxy to this binding, so a binding produced when the stub inflates later gets
        // this binding as its container.
        this.loadingStub.setContainingBinding(this);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.contentLayout.setTag(null);
        this.errorStub.setContainingBinding(this);
        this.mvButton.setTag(null);
        this.artistName.setTag(null);
        setRootTag(root);
        // Schedules the initial full bind.
        invalidateAll();
    }

}
