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
 * Binding for the music play cover fragment. controlBar and musicInfo are bindings of included
 * layouts. The two stub proxies hold views and bindings only after their stubs are inflated.
 */
public abstract class MusicPlayCoverBinding extends ViewDataBinding {
    public final Timing musicInfo;
    protected View.OnClickListener clickListener;
    public final CommonTagView tagView;
    public final FrameLayout flSongName;
    public final MusicControlBinding controlBar;
    public final LinearLayout llMvTip;
    public final ViewStubProxy loadingStub;
    public final RelativeLayout rlBottomBar;
    public final FrameLayout networkErrorLayout;
    public final ViewStubProxy networkErrorStub;
    public final ImageView ivCover;
    public final TextView tvArtist;
    public final AlwaysMarqueeTextView tvSongName;

    protected MusicPlayCoverBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Timing musicInfo, CommonTagView tagView, FrameLayout flSongName, MusicControlBinding controlBar
        , LinearLayout llMvTip, ViewStubProxy loadingStub
        , RelativeLayout rlBottomBar, FrameLayout networkErrorLayout, ViewStubProxy networkErrorStub
        , ImageView ivCover, TextView tvArtist, AlwaysMarqueeTextView tvSongName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.musicInfo = musicInfo;
        this.tagView = tagView;
        this.flSongName = flSongName;
        this.controlBar = controlBar;
        this.llMvTip = llMvTip;
        this.loadingStub = loadingStub;
        this.rlBottomBar = rlBottomBar;
        this.networkErrorLayout = networkErrorLayout;
        this.networkErrorStub = networkErrorStub;
        this.ivCover = ivCover;
        this.tvArtist = tvArtist;
        this.tvSongName = tvSongName;
    }

    /**
     * The listener goes to the cover image and the artist text. It takes effect on the next
     * rebind, not immediately.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);

    /**
     * Uses the default binding component. The parent and attach flag are passed through unchanged.
     */
    public static MusicPlayCoverBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MusicPlayCoverBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_music_play_cover, root, attachToRoot, component);
    }
}
