package com.obrerel.kit.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.image.ImageLoader;

/**
 * The "last played" card of the home feed: the covers of the latest songs and the column name.
 * The cover colour of the latest song tints the card's play button.
 */
public class HomeLastPlayedView extends LinearLayout {
    private static final int MAX_COVERS = 3;

    private final ImageView[] covers = new ImageView[MAX_COVERS];
    private final TextView title;
    private MusicFile latest;
    private OnMusicClickListener listener;

    public interface OnMusicClickListener {
        void onClickItem();

        void onStartLoadingMusics();

        void onFinishLoadingMusics();
    }

    public HomeLastPlayedView(Context context) {
        this(context, null);
    }

    public HomeLastPlayedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = DensityUtils.dpToPx(context, 56);
        for (int i = 0; i < MAX_COVERS; i++) {
            covers[i] = new ImageView(context);
            covers[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(covers[i], new LayoutParams(size, size));
        }
        title = new TextView(context);
        title.setPadding(size / 4, 0, 0, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickItem();
            }
        });
    }

    /** Shows the first songs of the list (the latest first) and the column's name. */
    public void setData(List<MusicFile> songs, Col col) {
        latest = songs.isEmpty() ? null : songs.get(0);
        for (int i = 0; i < MAX_COVERS; i++) {
            boolean shown = i < songs.size();
            covers[i].setVisibility(shown ? VISIBLE : GONE);
            if (shown) {
                ImageLoader.loadImageWithColor(covers[i], ItemCache.getInstance().buildMediaUrl(songs.get(i).getCover()),
                        R.drawable.default_col_icon);
            }
        }
        title.setText(col != null ? col.getName() : null);
    }

    /** The cover colour of the latest song, or the theme colour without one. */
    public int getCoverColor() {
        return latest != null ? latest.getCoverColor() : SkinAttribute.imgColor2;
    }

    public void setOnMusicClickListener(OnMusicClickListener listener) {
        this.listener = listener;
    }
}
