/*
 * Declares the binding for a music control bar layout. It has one final field per view, from the
 * add-to-playlist controls and time labels through the previous, play and next buttons, seek bar
 * and comment entry. It also has a click listener that a subclass must apply via setClickListener.
 * An instance appears as the controls field of the music play cover binding, whose
 * executeBindings, hasPendingBindings and invalidateAll forward to it.
 */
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

public abstract class MusicControlBinding extends ViewDataBinding {
    public final ImageView addToPlaylist;
    /**
     * Null until a subclass's setClickListener stores one; unlike the view fields it is not final
     * and can be replaced.
     */
    protected View.OnClickListener clickListener;
    public final TextView addToPlaylistText;
    public final TextView currentTime;
    public final LinearLayout shortcutButton;
    public final FrameLayout actionRow;
    public final ProgressBar loadingProgress;
    public final ImageView downloadProgress;
    public final ImageView boomSingIcon;
    /**
     * A ConstraintLayout Group, so changing its visibility changes the visibility of every view it
     * references.
     */
    public final Group addToPlaylistGroup;
    public final LinearLayout boomSingLayout;
    public final ImageView commentIcon;
    public final TextView commentCountText;
    public final ImageView downloadIcon;
    public final ImageView playModeIcon;
    public final ImageButton previousButton;
    public final ImageButton playButton;
    public final ImageButton nextButton;
    public final ImageView favoriteIcon;
    public final ImageView playlistButton;
    public final ImageButton operationIcon;
    public final SeekBar seekBar;
    public final RelativeLayout nextOverlay;
    public final RelativeLayout seekTouchArea;
    public final RelativeLayout commentEntry;
    public final TextView totalTime;
    public final TextView boomSingName;
    public final TextView downloadLabel;
    public final TextView boomSingCount;

    /**
     * Arguments are assigned by position, and several share a type, such as the three ImageButtons
     * previousButton, playButton and nextButton. A subclass call that swaps two of them still
     * compiles but wires the wrong view to each field.
     */
    protected MusicControlBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView addToPlaylist, TextView addToPlaylistText, TextView currentTime, LinearLayout shortcutButton
        , FrameLayout actionRow, ProgressBar loadingProgress, ImageView downloadProgress, ImageView boomSingIcon
        , Group addToPlaylistGroup, LinearLayout boomSingLayout, ImageView commentIcon, TextView commentCountText
        , ImageView downloadIcon, ImageView playModeIcon, ImageButton previousButton, ImageButton playButton
        , ImageButton nextButton, ImageView favoriteIcon, ImageView playlistButton, ImageButton operationIcon
        , SeekBar seekBar, RelativeLayout nextOverlay, RelativeLayout seekTouchArea
        , RelativeLayout commentEntry, TextView totalTime, TextView boomSingName, TextView downloadLabel
        , TextView boomSingCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addToPlaylist = addToPlaylist;
        this.addToPlaylistText = addToPlaylistText;
        this.currentTime = currentTime;
        this.shortcutButton = shortcutButton;
        this.actionRow = actionRow;
        this.loadingProgress = loadingProgress;
        this.downloadProgress = downloadProgress;
        this.boomSingIcon = boomSingIcon;
        this.addToPlaylistGroup = addToPlaylistGroup;
        this.boomSingLayout = boomSingLayout;
        this.commentIcon = commentIcon;
        this.commentCountText = commentCountText;
        this.downloadIcon = downloadIcon;
        this.playModeIcon = playModeIcon;
        this.previousButton = previousButton;
        this.playButton = playButton;
        this.nextButton = nextButton;
        this.favoriteIcon = favoriteIcon;
        this.playlistButton = playlistButton;
        this.operationIcon = operationIcon;
        this.seekBar = seekBar;
        this.nextOverlay = nextOverlay;
        this.seekTouchArea = seekTouchArea;
        this.commentEntry = commentEntry;
        this.totalTime = totalTime;
        this.boomSingName = boomSingName;
        this.downloadLabel = downloadLabel;
        this.boomSingCount = boomSingCount;
    }

    /**
     * Abstract, with no storage or rebinding logic here, so each implementation decides which of
     * these views receive the listener and when it takes effect.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);
}
