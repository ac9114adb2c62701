/*
 * Abstract data-binding base that holds final references to three FrameLayouts and two
 * RoundImageViews. A concrete subclass passes them in once through the protected constructor. That
 * subclass also implements setClickListener, which stores the listener in the protected
 * clickListener field so its binding pass can apply it.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.obrerel.kit.custom.RoundImageView;

public abstract class AudioAdBindingBase extends ViewDataBinding {
    public final FrameLayout adContainer;
    public final RoundImageView coverImage;
    public final FrameLayout rootFrame;
    public final FrameLayout audioAdContainer;
    public final RoundImageView coverFooter;
    /**
     * Starts null and is written only by a subclass implementation of setClickListener.
     */
    protected View.OnClickListener clickListener;
    protected AudioAdBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout adContainer
        , RoundImageView coverImage
        , FrameLayout rootFrame
        , FrameLayout audioAdContainer
        , RoundImageView coverFooter
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adContainer = adContainer;
        this.coverImage = coverImage;
        this.rootFrame = rootFrame;
        this.audioAdContainer = audioAdContainer;
        this.coverFooter = coverFooter;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);
}
