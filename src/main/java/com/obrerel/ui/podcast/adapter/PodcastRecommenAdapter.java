/*
 * Binds show items into recommendation rows that display a title, an author, a favourite count, a
 * cover image and a favourite icon. Tapping a row opens the show's detail page with a shared
 * source tag. Tapping the favourite text toggles the show in the user's favourite cache, shows a
 * toast, moves the displayed count by one and swaps the icon. Both icons are built lazily and then
 * reused for every row this adapter binds.
 */
package com.obrerel.ui.podcast.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import java.util.List;

public class PodcastRecommenAdapter extends TrackPointAdapter<ShowDTO> {

    /**
     * Favourited icon, created on first use in setFavoriteStatus with bounds set to its intrinsic
     * size, then shared by all rows.
     */
    Drawable drawable_favourite_y;

    /**
     * Not-favourited icon; its tint is chosen only when it is first created, so the context type
     * at that moment fixes the tint for this adapter's lifetime.
     */
    Drawable drawable_favourite_n;

    Context context;

    public PodcastRecommenAdapter(Context activity, List<ShowDTO> list) {
        super(R.layout.podcast_recommend_item, list);
        this.context = activity;
        // Only the favourite text routes taps to the child listener; taps elsewhere in the row
        // reach the item listener.
        addChildClickViewIds(R.id.txtFavourite);
        setListener();
    }

    /**
     * Places the matching icon at the start side of the text, which follows layout direction, so
     * it sits on the right in RTL layouts.
     */
    private void setFavoriteStatus(TextView textView, boolean isFavorite) {
        if (isFavorite) {
            if (drawable_favourite_y == null) {
                drawable_favourite_y = context.getResources().getDrawable(R.drawable.for_you_btn_favorite_p);
                drawable_favourite_y.setBounds(0, 0, drawable_favourite_y.getIntrinsicWidth(), drawable_favourite_y.getIntrinsicHeight());
            }
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable_favourite_y, null, null, null);
        } else {
            if (drawable_favourite_n == null) {
                drawable_favourite_n = context.getResources().getDrawable(R.drawable.for_you_btn_favorite_n);
                // Inside the player cover screen the empty icon takes a fixed colour resource;
                // everywhere else it follows the current skin colour.
                if (context instanceof MusicPlayerCoverActivity) {
                    drawable_favourite_n.setColorFilter(context.getResources().getColor(R.color.textColor3_b), PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable_favourite_n.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
                }
                drawable_favourite_n.setBounds(0, 0, drawable_favourite_n.getIntrinsicWidth(), drawable_favourite_n.getIntrinsicHeight());
            }
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable_favourite_n, null, null, null);
        }
    }

    public void setListener() {
        // One source object is built here and passed with every row tap, tagging detail visits as
        // coming from the home list.
        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setPlaySource("Play_Home_L");
        sourceEvtData.setVisitSource("Play_Home_L");
        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ShowDTO showDTO = getItem(position);
                PodcastDetailActivity.start(context, showDTO.getShowID(), sourceEvtData);
            }
        });
        this.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ShowDTO showDTO = getItem(position);
                FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
                if (null == favoriteCache) {
                    return;
                }
                String itemId = showDTO.getShowID();
                TextView textView = (TextView) view;
                // The count, toast and icon are updated only when toggleItem returns true; a false
                // result leaves the row unchanged.
                boolean isFavorite = favoriteCache.toggleItem(showDTO);
                if (isFavorite) {
                    int count = 0;
                    // The shown state is read back from the cache and also requires a login, so a
                    // true toggle result can still produce the "removed" toast and a decrement.
                    isFavorite = UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getFavoriteCache().isFavorite(itemId, showDTO.getBeanType());

                    if (isFavorite) {
                        ToastUtils.showFavouriteToast(R.string.add_to_my_favourites, isFavorite);
                    } else {
                        ToastUtils.showFavouriteToast(R.string.remove_from_my_favourites, isFavorite);
                    }

                    try {
                        // If the displayed text is not a plain integer, parseInt throws, the count
                        // text stays as it was, and the icon below is still updated.
                        count = Integer.parseInt(textView.getText().toString());
                        if (isFavorite) {
                            count += 1;
                        } else {
                            count -= 1;
                        }
                        // Keeps the count at zero or above: "0" followed by a removal gives -1,
                        // which is shown as 0.
                        if (count < 0) {
                            count = 0;
                        }
                        textView.setText(FormatUtils.formatCount(count));
                    } catch (Exception ignored) {
                    }
                    setFavoriteStatus(textView, isFavorite);
                }

            }
        });
    }

    @Override
    protected void convert(BaseViewHolderEx helper, ShowDTO item) {
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        // The type label's background must be a GradientDrawable for this cast; its outline is set
        // to 1 pixel in a fixed text colour.
        GradientDrawable txtType = (GradientDrawable) helper.getViewOrNull(R.id.txtType).getBackground();
        txtType.setStroke(1, context.getResources().getColor(R.color.textColor3_b));

        TextView txtShowName = helper.getView(R.id.txtShowName);
        TextView txtAuthorName = helper.getView(R.id.txtAuthorName);
        TextView txtFavourite = helper.getView(R.id.txtFavourite);
        ImageView imgCover = helper.getView(R.id.imgCover);
        txtShowName.setText(item.getTitle());
        txtAuthorName.setText(item.getBeAuthor() != null ? item.getBeAuthor().getName() : context.getString(R.string.unknown));
        txtFavourite.setText(FormatUtils.formatCount(item.getCollectCount()));
        // Requests the 200x200 cover variant by suffix, then resolves it to a full media URL.
        String imgUrl = ItemCache.getInstance().buildMediaUrl(item.getCover("_200_200."));

        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        // Binding checks the fixed type "SHOW", while the tap handler uses the item's own bean
        // type; a missing cache shows the empty icon.
        if (favoriteCache != null && favoriteCache.isFavorite(item.getShowID(), "SHOW")) {
            setFavoriteStatus(txtFavourite, true);
        } else {
            setFavoriteStatus(txtFavourite, false);
        }
        ImageLoader.loadImageWithColor(imgCover, imgUrl, R.drawable.default_col_icon);
    }
}
