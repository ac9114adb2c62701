/*
 * Declares the binding for the music play cover activity layout: a SwipeDownLayout, a background
 * image, a scene ViewPager2 and the binding of the included top bar, with factories that inflate
 * activity_music_play_cover_main.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.obrerel.kit.custom.SwipeDownLayout;
import com.galviza.obrerel.lite.R;

public abstract class PlayCoverBinding extends ViewDataBinding {
    public final TopTitleBindingBase coverTop;
    public final SwipeDownLayout swipeDownLayout;
    public final ImageView playpageBgImage;
    public final ViewPager2 scenePager;

    protected PlayCoverBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TopTitleBindingBase coverTop, SwipeDownLayout swipeDownLayout, ImageView playpageBgImage
        , ViewPager2 scenePager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverTop = coverTop;
        this.swipeDownLayout = swipeDownLayout;
        this.playpageBgImage = playpageBgImage;
        this.scenePager = scenePager;
    }

    public static PlayCoverBinding inflate(LayoutInflater inflater) {
        // Uses DataBindingUtil's default component, null unless the app has set one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PlayCoverBinding inflate(LayoutInflater inflater,
        Object component) {
        // Inflates with a null parent and attachToRoot false, so the root's XML layout params are
        // not resolved against any parent; the caller must add the root itself, for example via
        // setContentView.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_music_play_cover_main, null, false, component);
    }
}
