/*
 * Abstract data-binding base keeping final references to the seven views of a title bar: two
 * ImageView icons, a LinearLayout, a RelativeLayout and three TextViews. It also keeps the click
 * listener that subclasses store and apply. The views arrive once through the protected
 * constructor, in the order of its parameters.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TopTitleBindingBase extends ViewDataBinding {
    public final ImageView leftIcon;
    public final LinearLayout titleLayout;
    public final ImageView rightIcon;
    public final RelativeLayout topBar;
    public final TextView discoverTitle;
    public final TextView lyricsTitle;
    public final TextView musicTitle;
    /**
     * Starts null; it is written by a subclass's setClickListener and read in that subclass's
     * binding pass.
     */
    protected View.OnClickListener clickListener;
    protected TopTitleBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView leftIcon
        , LinearLayout titleLayout
        , ImageView rightIcon
        , RelativeLayout topBar
        , TextView discoverTitle
        , TextView lyricsTitle
        , TextView musicTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.titleLayout = titleLayout;
        this.rightIcon = rightIcon;
        this.topBar = topBar;
        this.discoverTitle = discoverTitle;
        this.lyricsTitle = lyricsTitle;
        this.musicTitle = musicTitle;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);
}
