/*
 * Binds genre cards the same way artist cards are bound: a background image sized to 80dp, the
 * selection overlay, the name, and a larger bottom margin on the last card when load-more is off.
 * Taps go to the base class's toggleSelection, but a new selection is refused with a toast once
 * the adapter marks genres unclickable. Recommendations are disabled, so selecting a genre never
 * sends a request or inserts items.
 */
package app.guide.provider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.RecommendData;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.guide.adapter.NewGuidePageAdapter;
import com.obrerel.ui.guide.adapter.SelectionListener;
import com.obrerel.util.ImageUrlUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

public class GenreItemProvider extends SelectableItemProvider {


    /**
     * The listener is told of changes only when a card is rebound with a payload.
     */
    public GenreItemProvider(SelectionListener listener) {
        this.setListener(listener);
    }

    private void selectWithLimit(RecommendData data, View selectedBg, View selectedIcon, BaseViewHolder holder, View v) {
        // Deselecting always goes through; only adding a genre is checked against the adapter's
        // genre-clickable flag.
        if (!data.isSelected() && !canSelectGenre()) {
            ToastUtils.postToastText(MusicApplication.getInstance().getString(R.string.selected_genre_upper_limit_hint));
            return;
        }
        toggleSelection(data, selectedBg, selectedIcon,holder);
    }


    /**
     * Returning false keeps toggleSelection from calling loadRecommendations, which this class
     * leaves as the base no-op.
     */
    @Override
    protected boolean isRecommendEnabled() {
        return false;
    }



    @Override
    public int getItemViewType() {
        return NewGuidePageAdapter.ITEM_TYPE_GENRE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_new_guide_genre;
    }

    @Override
    public void convert(BaseViewHolder holder, RecommendData data) {
        ImageView bgImageView;
        if (data == null) {
            return;
        }
        bgImageView = (ImageView) holder.getViewOrNull(R.id.genre_bg_v);
        // The image loads only when both the view and the URL exist; the URL is resized with the
        // "_200_200." marker before buildMediaUrl.
        if (bgImageView != null && data.getIconMagicUrl() != null) {
            ImageLoader.loadImageSized(
                    bgImageView,
                    ItemCache.getInstance().buildMediaUrl(ImageUrlUtils.resizeImageUrl(data.getIconMagicUrl(), "_200_200.")),
                    R.drawable.default_circle_icon,
                    DensityUtils.dpToPx(getContext(), 80.0F),
                    DensityUtils.dpToPx(getContext(), 80.0F));
        }
        View selectedBg = holder.getViewOrNull(R.id.selected_bg_view);
        View selectedIcon = holder.getViewOrNull(R.id.selected_icon_iv);
        // Recycled holders may still show another item's overlay, so it is reset here from the
        // item's own state.
        updateSelectedViews(data, selectedBg, selectedIcon);
        TextView genreName = (TextView) holder.getViewOrNull(R.id.name_tv);
        if (genreName != null && data.getName() != null) {
            genreName.setText(data.getName());
        }
        View rootView = holder.getViewOrNull(R.id.item_root_view);
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams instanceof RecyclerView.LayoutParams) {
                // Both branches assign the margin so a recycled view never keeps the 140dp value
                // meant for the last card.
                if (isLastItem(data) && isLoadMoreDisabled()) {
                    ((RecyclerView.LayoutParams) layoutParams).bottomMargin = DensityUtils.dpToPx(MusicApplication.getInstance(), 140.0F);
                } else {
                    ((RecyclerView.LayoutParams) layoutParams).bottomMargin = DensityUtils.dpToPx(MusicApplication.getInstance(), 8.0F);
                }
            }
            // A new listener is set on each bind so the click acts on this bind's item and views.
            rootView.setOnClickListener(v -> {
                selectWithLimit(data, selectedBg, selectedIcon, holder, v);
            });
        }
    }

}
