package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.obrerel.kit.custom.RoundImageView;

/**
 * Holds the ad views as fixed references plus a click listener that subclasses apply when they
 * bind.
 */
public abstract class AudioAdBindingBase extends ViewDataBinding {
    public final FrameLayout adLayout;
    public final RoundImageView circleCover;
    public final FrameLayout rootFrame;
    public final FrameLayout audioAdFrame;
    public final RoundImageView audioAdButton;
    /**
     * Written by setClickListener and read only when bindings execute.
     */
    protected View.OnClickListener clickListener;
    protected AudioAdBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout adLayout
        , RoundImageView circleCover
        , FrameLayout rootFrame
        , FrameLayout audioAdFrame
        , RoundImageView audioAdButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adLayout = adLayout;
        this.circleCover = circleCover;
        this.rootFrame = rootFrame;
        this.audioAdFrame = audioAdFrame;
        this.audioAdButton = audioAdButton;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);
}
