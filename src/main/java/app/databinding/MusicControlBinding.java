package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

/**
 * View references for the player control layout, which the music play cover layout includes at its
 * slot 4. The only variable declared here is the click listener.
 */
public abstract class MusicControlBinding extends ViewDataBinding {
    public final ImageView ivBack;
    protected View.OnClickListener clickListener;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final LinearLayout llBottom;
    public final FrameLayout flCover;
    public final ProgressBar progressBar;
    public final ImageView ivFavorite;
    public final ImageView ivDownload;
    public final Group groupPlayControls;
    public final LinearLayout llPlayInfo;
    public final ImageView ivShare;
    public final TextView tvTime;
    public final ImageView ivMode;
    public final ImageView ivShuffle;
    public final ImageButton btnPrev;
    public final ImageButton btnPlay;
    public final ImageButton btnNext;
    public final ImageView ivLike;
    public final ImageView ivQueue;
    public final ImageButton btnMore;
    public final SeekBar seekBar;
    public final RelativeLayout rlLyricTab;
    public final RelativeLayout rlPlaylistTab;
    public final RelativeLayout rlModeTab;
    public final TextView tvElapsed;
    public final TextView tvDuration;
    public final TextView tvArtistName;
    public final TextView tvAlbumName;

    /**
     * Parameters are positional and many share a type, such as ImageView, TextView and
     * RelativeLayout. The implementing binding must pass views in exactly this order, or the wrong
     * view is silently bound.
     */
    protected MusicControlBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivBack, TextView tvTitle, TextView tvSubtitle, LinearLayout llBottom
        , FrameLayout flCover, ProgressBar progressBar, ImageView ivFavorite, ImageView ivDownload
        , Group groupPlayControls, LinearLayout llPlayInfo, ImageView ivShare, TextView tvTime
        , ImageView ivMode, ImageView ivShuffle, ImageButton btnPrev, ImageButton btnPlay
        , ImageButton btnNext, ImageView ivLike, ImageView ivQueue, ImageButton btnMore
        , SeekBar seekBar, RelativeLayout rlLyricTab, RelativeLayout rlPlaylistTab
        , RelativeLayout rlModeTab, TextView tvElapsed, TextView tvDuration, TextView tvArtistName
        , TextView tvAlbumName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.llBottom = llBottom;
        this.flCover = flCover;
        this.progressBar = progressBar;
        this.ivFavorite = ivFavorite;
        this.ivDownload = ivDownload;
        this.groupPlayControls = groupPlayControls;
        this.llPlayInfo = llPlayInfo;
        this.ivShare = ivShare;
        this.tvTime = tvTime;
        this.ivMode = ivMode;
        this.ivShuffle = ivShuffle;
        this.btnPrev = btnPrev;
        this.btnPlay = btnPlay;
        this.btnNext = btnNext;
        this.ivLike = ivLike;
        this.ivQueue = ivQueue;
        this.btnMore = btnMore;
        this.seekBar = seekBar;
        this.rlLyricTab = rlLyricTab;
        this.rlPlaylistTab = rlPlaylistTab;
        this.rlModeTab = rlModeTab;
        this.tvElapsed = tvElapsed;
        this.tvDuration = tvDuration;
        this.tvArtistName = tvArtistName;
        this.tvAlbumName = tvAlbumName;
    }

    /**
     * Abstract here; which controls receive the listener, and when, depends on the implementing
     * binding.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);
}
