/*
 * Declares the binding for the music play cover fragment: final fields for its views, the control
 * bar and cover bindings, two stub proxies, and a click listener for the subclass, plus factories
 * that inflate fragment_music_play_cover. Callers inflate, call setClickListener, and rely on the
 * pending rebind to attach it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

/**
 * Binding for the music play cover fragment. controls and coverLayout are bindings of included
 * layouts. The two stub proxies hold views and bindings only after their stubs are inflated.
 */
public abstract class MusicPlayCoverBinding extends ViewDataBinding {
    public final Timing coverLayout;
    /**
     * Null until setClickListener stores a value; the subclass reads it during executeBindings.
     */
    protected View.OnClickListener clickListener;
    public final CommonTagView exclusiveTag;
    public final FrameLayout flSongName;
    /**
     * Binding of the included control bar; it has its own click listener field, which
     * setClickListener on this binding does not set.
     */
    public final MusicControlBinding controls;
    public final LinearLayout llMvTip;
    public final ViewStubProxy loadingStub;
    public final RelativeLayout contentLayout;
    public final FrameLayout loadingLayout;
    public final ViewStubProxy errorStub;
    public final ImageView mvButton;
    public final TextView artistName;
    public final AlwaysMarqueeTextView songName;

    protected MusicPlayCoverBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Timing coverLayout, CommonTagView exclusiveTag, FrameLayout flSongName, MusicControlBinding controls
        , LinearLayout llMvTip, ViewStubProxy loadingStub
        , RelativeLayout contentLayout, FrameLayout loadingLayout, ViewStubProxy errorStub
        , ImageView mvButton, TextView artistName, AlwaysMarqueeTextView songName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverLayout = coverLayout;
        this.exclusiveTag = exclusiveTag;
        this.flSongName = flSongName;
        this.controls = controls;
        this.llMvTip = llMvTip;
        this.loadingStub = loadingStub;
        this.contentLayout = contentLayout;
        this.loadingLayout = loadingLayout;
        this.errorStub = errorStub;
        this.mvButton = mvButton;
        this.artistName = artistName;
        this.songName = songName;
    }

    /**
     * The listener goes to the MV button and the artist text. It takes effect on the next
     * rebind, not immediately.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);

    public static MusicPlayCoverBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which stays null unless the app set
        // one with setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MusicPlayCoverBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object component) {
        // Returns the generated implementation for fragment_music_play_cover; with attachToRoot
        // true the inflated tree is also added to root, as LayoutInflater does.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_music_play_cover, root, attachToRoot, component);
    }
}
