/*
 * Grid adapter for guide recommendations. Each item's own getItemType value picks between the
 * artist and genre providers, and both are built in the constructor with the same selection
 * listener. It adds load-more paging, a per-holder map of Disposables that is disposed when a
 * holder's view detaches, and artist and genre clickability flags that this class only stores.
 */
package com.obrerel.ui.guide.adapter;

import app.guide.provider.ArtistItemProvider;
import app.guide.provider.GenreItemProvider;

import com.obrerel.model.RecommendData;
import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGuidePageAdapter extends BaseProviderMultiAdapter<RecommendData>
    implements LoadMoreModule {
  public static int ITEM_TYPE_ARTIST = 1;
  public static int ITEM_TYPE_GENRE = 2;
  /**
   * Filled by callers through getMapDisposable. Entries are disposed on detach but never removed
   * here, so a recycled holder keeps its slot.
   */
  private final Map<BaseViewHolder, Disposable> mMapDisposable = new HashMap<>();
  private boolean isArtistClickable = true;
  private boolean isGenreClickable = true;
  private SelectionListener mClickItemListener;

  public NewGuidePageAdapter(List<RecommendData> data, SelectionListener listener) {
    super(data);
    this.mClickItemListener = listener;
    initProvider();
  }

  /**
   * Replaces the listener on the adapter and on each provider that has the expected type; the
   * activity passes null in onDestroy.
   */
  public void setClickItemListener(SelectionListener listener) {
    this.mClickItemListener = listener;
    BaseItemProvider<RecommendData> artistProvider = getItemProvider(ITEM_TYPE_ARTIST);
    BaseItemProvider<RecommendData> genreProvider = getItemProvider(ITEM_TYPE_GENRE);

    if (artistProvider instanceof ArtistItemProvider) {
      ((ArtistItemProvider) artistProvider).setListener(mClickItemListener);
    }
    if (genreProvider instanceof GenreItemProvider) {
      ((GenreItemProvider) genreProvider).setListener(mClickItemListener);
    }
  }

  private void initProvider() {
    addItemProvider(new ArtistItemProvider(mClickItemListener));
    addItemProvider(new GenreItemProvider(mClickItemListener));
  }

  @Override
  protected int getItemType(List<? extends RecommendData> data, int position) {
    RecommendData item = data.get(position);
    // The view type comes straight from the item, so it must match the item type of a registered
    // provider.
    return item.getItemType();
  }

  @Override
  public void onViewDetachedFromWindow(BaseViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    Disposable disposable = mMapDisposable.get(holder);
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  public Map<BaseViewHolder, Disposable> getMapDisposable() {
    return mMapDisposable;
  }

  public boolean isArtistClickable() {
    return isArtistClickable;
  }

  public void setArtistClickable(boolean artistClickable) {
    isArtistClickable = artistClickable;
  }

  public boolean isGenreClickable() {
    return isGenreClickable;
  }

  public void setGenreClickable(boolean genreClickable) {
    isGenreClickable = genreClickable;
  }
}
