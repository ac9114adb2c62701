/*
 * Abstract data-binding base holding final references to a Button, a LinearLayout, an LrcView, a
 * ScrollView and a TextView. It also holds the click listener that subclasses store in
 * setClickListener and apply during their binding pass.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.obrerel.kit.widget.LrcView;

public abstract class LyricsBindingBase extends ViewDataBinding {
    public final Button actionButton;
    public final LinearLayout lyricContainer;
    public final LrcView lyricView;
    public final ScrollView lrcScrollView;
    public final TextView reviewStatusText;
    protected View.OnClickListener clickListener;
    /**
     * The lrcLayout and lrcView parameters are stored under the names lyricContainer and
     * lyricView, while the other three keep their parameter names.
     */
    protected LyricsBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , Button actionButton
        , LinearLayout lrcLayout
        , LrcView lrcView
        , ScrollView lrcScrollView
        , TextView reviewStatusText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.lyricContainer = lrcLayout;
        this.lyricView = lrcView;
        this.lrcScrollView = lrcScrollView;
        this.reviewStatusText = reviewStatusText;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);
}
