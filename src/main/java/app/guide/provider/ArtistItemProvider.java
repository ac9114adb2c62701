/*
 * Binds artist cards in the guide list: an avatar sized to 80dp, the name, a selection overlay,
 * and a bottom margin that is larger on the last card. Taps go to the base class's
 * toggleSelection, but a new selection is refused with a toast once the adapter marks artists
 * unclickable. Because recommendations are enabled, a card's first selection sends a network
 * request, and the items it returns are inserted right after that card. The request's Disposable
 * is stored in the adapter's map, keyed by view holder.
 */
package app.guide.provider;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.RecommendData;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.NewGuideRecommendResponse;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.guide.adapter.NewGuidePageAdapter;
import com.obrerel.ui.guide.adapter.SelectionListener;
import com.obrerel.util.ImageUrlUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.android.MainThreadScheduler;

import app.guide.util.RecommendDataUtils;

import java.util.List;

public class ArtistItemProvider extends SelectableItemProvider {


    /**
     * The listener is told of changes only when a card is rebound with a payload.
     */
    public ArtistItemProvider(SelectionListener listener) {
        this.setListener(listener);
    }

    private void selectWithLimit(RecommendData data, View selectedBg, View selectedIcon, BaseViewHolder holder, View v) {
        // Deselecting is always allowed; only a new selection is checked against the artist limit.
        if (!data.isSelected() && !canSelectArtist()) {
            ToastUtils.postToastText(MusicApplication.getInstance().getString(R.string.selected_artist_upper_limit_hint));
            return;
        }
        toggleSelection(data, selectedBg, selectedIcon, holder);
    }

    /**
     * Returning true makes toggleSelection call loadRecommendations the first time a card is
     * selected.
     */
    @Override
    protected boolean isRecommendEnabled() {
        return true;
    }


    @Override
    protected void loadRecommendations( long itemId,RecommendData data, BaseViewHolder holder) {
        // The request runs on the io scheduler and its result is handled on the main thread.
        ApiClient.getMainApi()
                .getNewGuideRecommend( itemId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSubscribe(disposable -> bindDisposable(holder, disposable))
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<BaseBean<NewGuideRecommendResponse>>() {
                    // Errors are dropped; the item stays marked as recommended, so selecting it
                    // again sends no new request.
                    @Override
                    protected void onFailure(ResultException resultException) {
                    }

                    @Override
                    protected void onData(BaseBean<NewGuideRecommendResponse> baseObj) {
                        // Only a successful response with a non-empty item list goes on.
                        boolean result = baseObj != null && baseObj.isSuccess() && baseObj.getData() != null && baseObj.getData().getItemList() != null && baseObj.getData().getItemList().size() > 0;
                        // Items are inserted only while the provider still has an adapter and its
                        // context is an Activity that is neither finishing nor destroyed.
                        if (result && getAdapter() != null && getContext() instanceof Activity && !((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed()) {
                            List<RecommendData> parentList = getAdapter().getData();
                            // collectNewItems gets both the current adapter list and the response
                            // list; only the list it returns is inserted.
                            List<RecommendData> list = RecommendDataUtils.collectNewItems(parentList, baseObj.getData().getItemList());
                            if (list.size() > 0) {
                                RecommendDataUtils.prepareItems(list);
                                // The position is read when the response arrives, since earlier
                                // inserts may have moved the card; a card at position 3 gets its
                                // new items from position 4 on.
                                int dataPosition = getAdapter().getItemPosition(data);
                                getAdapter().addData(dataPosition + 1, list);
                            }
                        }
                    }
                });

    }
    @Override
    public int getItemViewType() {
        // Must match the type under which the adapter registers this provider.
        return NewGuidePageAdapter.ITEM_TYPE_ARTIST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_new_guide_artist;
    }

    @Override
    public void convert(BaseViewHolder holder, RecommendData data) {
        ImageView avatarImageView;
        if (data == null) {
            return;
        }
        avatarImageView = (ImageView) holder.getViewOrNull(R.id.artist_avatar_iv);
        // The image loads only when both the view and the URL exist; the URL is resized with the
        // "_200_200." marker and run through buildMediaUrl before loading.
        if (avatarImageView != null && data.getIconMagicUrl() != null) {
            ImageLoader.loadImageSized(
                    avatarImageView,
                    ItemCache.getInstance().buildMediaUrl(ImageUrlUtils.resizeImageUrl(data.getIconMagicUrl(), "_200_200.")),
                    R.drawable.default_circle_icon,
                    DensityUtils.dpToPx(getContext(), 80.0F),
                    DensityUtils.dpToPx(getContext(), 80.0F));
        }
        TextView artistName = (TextView) holder.getViewOrNull(R.id.name_tv);
        if (artistName != null && data.getName() != null) {
            artistName.setText(data.getName());
        }
        View selectedBg = holder.getViewOrNull(R.id.selected_bg_view);
        View selectedIcon = holder.getViewOrNull(R.id.selected_icon_iv);
        // Sets the overlay from the item's current state, because recycled holders may still show
        // another item's selection.
        updateSelectedViews(data, selectedBg, selectedIcon);
        View rootView = holder.getViewOrNull(R.id.item_root_view);
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams instanceof RecyclerView.LayoutParams) {
                // Both branches assign the margin, so a recycled view doesn't keep 140dp: the last
                // card gets 140dp when load-more is off, and all others get 8dp.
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

    /**
     * Declared to throw Exception so it can be called inside the doOnSubscribe lambda; it only
     * hands the disposable to saveDisposable.
     */
    private void bindDisposable(BaseViewHolder holder,Disposable disposable) throws Exception {
         saveDisposable(holder, disposable);
    }

}
