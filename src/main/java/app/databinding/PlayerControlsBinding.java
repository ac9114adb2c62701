/*
 * Data binding for a player-controls layout with a LinearLayout root, where one click listener is
 * the only bound variable and is applied to ten views. The constructor maps 29 slots: slot 0 is
 * the root, 11 to 28 come from the ids in sViewsWithIds, and 1 to 10, absent from that table, can
 * only be filled from the views' binding tags. It passes the slots by position to the superclass
 * constructor, clears the binding tags and calls invalidateAll. setClickListener marks bit 0 and
 * requests a rebind, and executeBindings snapshots and clears the flags under lock, then sets the
 * listener on all ten views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.galviza.obrerel.lite.R;

public class PlayerControlsBinding extends MusicControlBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_operation, 11);
        sViewsWithIds.put(R.id.ll_sing, 12);
        sViewsWithIds.put(R.id.rl_sing, 13);
        sViewsWithIds.put(R.id.iv_sing, 14);
        sViewsWithIds.put(R.id.tv_singCount, 15);
        sViewsWithIds.put(R.id.tv_boomsing_name, 16);
        sViewsWithIds.put(R.id.playpage_download, 17);
        sViewsWithIds.put(R.id.imgDownFinishIcon, 18);
        sViewsWithIds.put(R.id.tv_free_vip_tag, 19);
        sViewsWithIds.put(R.id.playpage_comment, 20);
        sViewsWithIds.put(R.id.playpage_comment_count, 21);
        sViewsWithIds.put(R.id.add_to_playlist_tv, 22);
        sViewsWithIds.put(R.id.ll_AddPlaylist, 23);
        sViewsWithIds.put(R.id.rl_seek, 24);
        sViewsWithIds.put(R.id.curr_time, 25);
        sViewsWithIds.put(R.id.playpage_seekBar, 26);
        sViewsWithIds.put(R.id.total_time, 27);
        sViewsWithIds.put(R.id.fullPlayBarLoadingBtn, 28);
    }
    /**
     * Root view taken from slot 0; it is not passed to the superclass constructor, so only this
     * class holds it.
     */
    private final android.widget.LinearLayout rootLayout;

    public PlayerControlsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private PlayerControlsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments reach the superclass parameters by position, and each cast must match the view
        // type inflated at that slot, otherwise construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.ProgressBar) bindings[28]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.Group) bindings[23]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.SeekBar) bindings[26]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[15]
            );
        // These ten views were found through their binding tags, so clearing the tags after
        // mapping leaves getTag returning null on each of them.
        this.addToPlaylist.setTag(null);
        this.shortcutButton.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.playModeIcon.setTag(null);
        this.previousButton.setTag(null);
        this.playButton.setTag(null);
        this.nextButton.setTag(null);
        this.favoriteIcon.setTag(null);
        this.playlistButton.setTag(null);
        this.operationIcon.setTag(null);
        this.nextOverlay.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x2 and schedules the first pass, which applies
        // the current listener, null until setClickListener runs, to all ten views.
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
        // The field is written before the flag is set, so the pass requested below reads the new
        // listener.
        this.clickListener = ClickListener;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies property observers with id 1, then schedules executeBindings instead of running
        // it immediately.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared in one synchronized block, so a setClickListener call
        // that arrives during the pass sets bit 0 again and triggers another pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = this.clickListener;

        // Either bit 0 (listener set) or bit 1 (invalidate all) triggers the update; for example,
        // 0x1 & 0x3 gives 0x1, which is nonzero. All ten views share one listener, so it must tell
        // them apart by the clicked View, for example by its id.
        if ((dirtyFlags & 0x3L) != 0) {
            this.addToPlaylist.setOnClickListener(clickListener);
            this.shortcutButton.setOnClickListener(clickListener);
            this.playModeIcon.setOnClickListener(clickListener);
            this.previousButton.setOnClickListener(clickListener);
            this.playButton.setOnClickListener(clickListener);
            this.nextButton.setOnClickListener(clickListener);
            this.favoriteIcon.setOnClickListener(clickListener);
            this.playlistButton.setOnClickListener(clickListener);
            this.operationIcon.setOnClickListener(clickListener);
            this.nextOverlay.setOnClickListener(clickListener);
        }
    }
    // bit 0 (0x1L): click listener changed, bit 1 (0x2L): everything invalidated
    private  long dirtyFlags = 0xffffffffffffffffL;
}
