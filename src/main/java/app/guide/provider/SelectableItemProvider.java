/*
 * Base for guide cards whose RecommendData can be selected. toggleSelection flips the item's flag,
 * may start a recommendation load on first selection, recomputes the artist and genre clickable
 * flags on the adapter, and posts a payload change. The payload pass through convert then
 * refreshes the overlay and notifies the SelectionListener. canSelectArtist and canSelectGenre
 * read back the flags that updateClickableState writes. Outside a NewGuidePageAdapter the
 * clickability checks return true and disposables are not stored.
 */
package app.guide.provider;

import android.view.View;

import com.obrerel.model.RecommendData;
import com.obrerel.ui.guide.adapter.NewGuidePageAdapter;
import com.obrerel.ui.guide.adapter.SelectionListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import app.guide.util.RecommendDataUtils;

public abstract class SelectableItemProvider extends BaseItemProvider<RecommendData>  {

    /**
     * May be null; it is notified only during payload binds.
     */
    private SelectionListener listener;

    /**
     * 根据当前数据更新歌手和流派的可点击状态。
     */
    private void updateClickableState() {
        // The clickable flags live on NewGuidePageAdapter, so any other adapter leaves them
        // untouched.
        if (getAdapter() == null || !(getAdapter() instanceof NewGuidePageAdapter)) {
            return;
        }
        // A limit that is reached makes its kind unclickable, so the negation is passed as the
        // clickable flag.
        boolean artistLimitReached = RecommendDataUtils.isArtistLimitReached(getAdapter().getData());
        ((NewGuidePageAdapter) getAdapter()).setArtistClickable(!artistLimitReached);
        boolean genreLimitReached = RecommendDataUtils.isGenreLimitReached(getAdapter().getData());
        ((NewGuidePageAdapter) getAdapter()).setGenreClickable(!genreLimitReached);
    }

    /**
     * Does nothing without an adapter; the position is read before the flag changes and is used
     * for the notify call.
     */
    protected void toggleSelection(RecommendData data, View selectedBg, View selectedIcon, BaseViewHolder holder) {
        if (getAdapter() == null) {
            return;
        }
        int position = getAdapter().getItemPosition(data);
        if (!data.isSelected()) {
            // 请求推荐数据
            if (isRecommendEnabled() && !data.isRecommend()) {
                // Marked before the request starts, so selecting the same item again never repeats
                // the request, whether or not the first one succeeded.
                data.setRecommend(true);
                loadRecommendations(data.getItemId(),data, holder);
            }
            // The flag flips to true before updateClickableState, so the limit check counts this
            // item.
            data.setSelected(!data.isSelected());
            updateClickableState();
            // Only the background is shown here; the icon appears when the payload bind calls
            // updateSelectedViews.
            if (selectedBg != null){
                selectedBg.setVisibility(View.VISIBLE);
            }
            if (getAdapter() != null){
                // The payload's value is never read; a non-empty payload list is what sends the
                // bind through the payload convert below.
                getAdapter().notifyItemChanged(position, "notifyItemPosition");
            }
        } else {
            // Deselection hides both views at once instead of waiting for the payload bind.
            data.setSelected(!data.isSelected());
            updateSelectedViews(data, selectedBg, selectedIcon);
            if (getAdapter() != null){
                getAdapter().notifyItemChanged(position, "notifyItemPosition");
            }
            updateClickableState();
        }
    }

    @Override
    public void convert(BaseViewHolder helper, RecommendData item, List<?> payloads) {
        super.convert(helper, item, payloads);
        // Any payload, whatever its value, refreshes the overlay and tells the listener.
        if (payloads.size() > 0) {
            updateSelectedViews(item, helper.getViewOrNull(R.id.selected_bg_view), helper.getViewOrNull(R.id.selected_icon_iv));
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }

    /**
     * Returns 0 when there is no adapter.
     */
    protected int getDataPosition(RecommendData data) {
        return getAdapter() != null ? getAdapter().getItemPosition(data) : 0;
    }

    protected abstract boolean isRecommendEnabled();

    /**
     * No-op by default; only providers whose isRecommendEnabled returns true reach it.
     */
    protected void loadRecommendations(long itemId,RecommendData data, BaseViewHolder holder) {

    }

    /**
     * Returns true with any adapter other than NewGuidePageAdapter, so no limit applies there.
     */
    public boolean canSelectArtist() {
        if (getAdapter() instanceof NewGuidePageAdapter) {
            return ((NewGuidePageAdapter) getAdapter()).isArtistClickable();
        }
        return true;
    }

    public boolean canSelectGenre() {
        if (getAdapter() instanceof NewGuidePageAdapter) {
            return ((NewGuidePageAdapter) getAdapter()).isGenreClickable();
        }
        return true;
    }

    /**
     * Returns false when there is no adapter.
     */
    protected boolean isLoadMoreDisabled() {
        return getAdapter() != null ? !getAdapter().getLoadMoreModule().isEnableLoadMore() : false;
    }
    /**
     * Compares the item's position with the last index; with 10 items, only position 9 counts as
     * last.
     */
    protected boolean isLastItem(RecommendData data) {
        return getAdapter() != null &&  (getAdapter().getData().size() - 1) == getDataPosition(data);
    }

    /**
     * A null view is skipped, so layouts without an overlay or icon still bind.
     */
    protected void updateSelectedViews(RecommendData data, View selectedBg, View selectedIcon) {
        if (data.isSelected()) {
            if (selectedBg != null){
                selectedBg.setVisibility(View.VISIBLE);
            }
            if (selectedIcon != null){
                selectedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (selectedBg != null){
                selectedBg.setVisibility(View.GONE);
            }
            if (selectedIcon != null){
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The disposable is stored under this holder, and any earlier entry for the same holder is
     * replaced.
     */
    protected void saveDisposable(BaseViewHolder holder,Disposable disposable) {
        if (getAdapter() instanceof NewGuidePageAdapter) {
            Map<BaseViewHolder, Disposable> mapDisposable = ((NewGuidePageAdapter) getAdapter()).getMapDisposable();
            if (mapDisposable!=null){
                mapDisposable.put(holder, disposable);
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
