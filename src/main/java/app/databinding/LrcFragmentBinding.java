/*
 * Declares the binding for the lyrics fragment layout: final fields for its views, including the
 * included lyrics layout's binding in lrcView, a click listener field that a subclass fills and
 * applies, and static factories that inflate fragment_music_play_lrc. Callers inflate through a
 * factory and then call setClickListener; the implementation applies the listener on its next
 * rebind, not at once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrerel.kit.custom.RoundImageView;
import com.galviza.obrerel.lite.R;

public abstract class LrcFragmentBinding extends ViewDataBinding {
    public final RoundImageView ivAvatarLeft;
    public final RoundImageView ivAvatarRight;
    /**
     * Null until setClickListener stores a listener; the implementation reads it in
     * executeBindings.
     */
    protected View.OnClickListener clickListener;
    public final LyricsBindingBase lrcView;
    public final LinearLayout layoutNoLyric;
    public final ImageView ivLrcButton;
    public final FrameLayout layoutUser;
    public final FrameLayout flRoot;

    protected LrcFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RoundImageView ivAvatarLeft, RoundImageView ivAvatarRight, LyricsBindingBase lrcView
        , LinearLayout layoutNoLyric, ImageView ivLrcButton, FrameLayout layoutUser
        , FrameLayout flRoot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivAvatarLeft = ivAvatarLeft;
        this.ivAvatarRight = ivAvatarRight;
        this.lrcView = lrcView;
        this.layoutNoLyric = layoutNoLyric;
        this.ivLrcButton = ivLrcButton;
        this.layoutUser = layoutUser;
        this.flRoot = flRoot;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);

    public static LrcFragmentBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which stays null unless the app has
        // called setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LrcFragmentBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object component) {
        // attachToRoot follows LayoutInflater rules: when true the inflated tree is added to root.
        // The returned object is the generated implementation for this layout.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_music_play_lrc, root, attachToRoot, component);
    }
}
