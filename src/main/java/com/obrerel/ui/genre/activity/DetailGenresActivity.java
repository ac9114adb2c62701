/*
 * Shows the detail page for a genre category or a discovery mix: a collapsing header with a banner
 * and a name, a list of artist, album and playlist sections, and a play bar fragment. onCreate
 * binds the views, initView reads the intent extras and builds the list, and loadData uses
 * groupType to pick the discovery request or the category request. Each response becomes a list of
 * GenresDetail sections, ordered by the server's positions list when present, and replaces the
 * adapter's list. An offset listener fades the header and title as the app bar collapses, and a
 * failure shows an error view that reruns the same request when tapped.
 */
package com.obrerel.ui.genre.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.GenresDetail;
import com.obrerel.model.net.GenresNewBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.genre.adapter.DetailGenresAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import io.reactivex.disposables.Disposable;
import app.rx.android.MainThreadScheduler;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;

import skin.ColorGradient;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class DetailGenresActivity extends TransBaseActivity implements View.OnClickListener {

  /**
   * ButterKnife fills these fields in onCreate after setContentView.
   */
  @BindView(R.id.error_layout_stub)
  ViewStub errorLayout;

  @BindView(R.id.tv_title)
  AlwaysMarqueeTextView tvTitle;

  @BindView(R.id.btn_back)
  ImageButton btn_back;

  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;

  @BindView(R.id.imgBanner)
  ImageView imgBanner;

  @BindView(R.id.genres_name)
  TextView genresName;

  @BindView(R.id.topLayout)
  FrameLayout topLayout;


  /**
   * Inflated from their stubs on first use and cached.
   */
  private View errorView, loadingView;
  /**
   * Read from intent extras in initView. Missing ids default to 0, and a missing contentType
   * defaults to -1.
   */
  private int categoryId, contentId, contentType;
  private String categoryName, groupType, contentName;
  private DetailGenresAdapter adapter;
  private AppBarLayout appBarLayout;
  /**
   * Kept so the same listener instance can be removed in onDestroy.
   */
  private AppBarLayout.OnOffsetChangedListener offsetListener;

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_back) {
      finish();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.detail_genres_activity);
    // Binding must follow setContentView and come before initView, which uses the bound views.
    ButterKnife.bind(this);
    initView();
    // Needs groupType, contentId and categoryId, which initView has just set.
    loadData();

    // commitAllowingStateLoss does not throw if the activity state has already been saved.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
        .commitAllowingStateLoss();
  }

  private void loadData() {
    // Only the exact value "discovery_mix" takes the discovery path; null or any other value loads
    // the category.
    if ("discovery_mix".equals(groupType)) {
      loadDiscoveryData();
    } else {
      loadCategoryData();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removing the listener releases this anonymous instance, which holds a reference to the
    // activity.
    appBarLayout.removeOnOffsetChangedListener(offsetListener);
    offsetListener = null;
  }

  private void initView() {
    categoryId = getIntent().getIntExtra("categoryID", 0);
    categoryName = getIntent().getStringExtra("category");
    groupType = getIntent().getStringExtra("groupType");
    contentId = getIntent().getIntExtra("discovery_content_id", 0);
    contentType = getIntent().getIntExtra("contentType", -1);
    contentName = getIntent().getStringExtra("contentName");

    // Uses the name passed in; a discovery response can replace it later.
    tvTitle.setText(categoryName);
    genresName.setText(categoryName);
    btn_back.setOnClickListener(this);
    CollapsingToolbarLayout collapsingToolbar =
        (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
    // The collapsing toolbar draws no title of its own; the faded tvTitle takes its place.
    collapsingToolbar.setTitleEnabled(false);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(Color.TRANSPARENT);
    appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
    offsetListener = new AppBarLayout.OnOffsetChangedListener() {
          @Override
          public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // With no network, the header is left in its current fade state.
            if (!AppUtils3.isNetworkConnected()) {
              return;
            }
            if (verticalOffset > (appBarLayout.getHeight() * 2)) {
              return;
            }
            if (getSupportActionBar() == null) {
              return;
            }
            // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
            // collapses. With an action bar of 56 and an app bar of 256, the divisor is -200: an
            // offset of -100 gives 0.5, -200 gives 1, and larger collapses are capped at 1 by min.
            float percent = Math.min(1,
                    verticalOffset / ((float) (getSupportActionBar().getHeight() - appBarLayout.getHeight())));
            // The blend fraction is 1 - percent, so it moves opposite to the title's alpha.
            int color = ColorGradient
                    .interpolateColors(SkinAttribute.textColor4, Color.WHITE, 1 - percent);
            tvTitle.setTextColor(color);
            tvTitle.setAlpha(percent);
            SkinManager.getInstance().setImageTint(btn_back, color);
            // The top layout fades out as the title fades in.
            topLayout.setAlpha(1 - percent);
          }
        };
    appBarLayout.addOnOffsetChangedListener(offsetListener);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this,
        RecyclerView.VERTICAL,
        false);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter starts with an empty list and receives the intent's category name and id plus
    // the list itself.
    adapter = new DetailGenresAdapter(this, new ArrayList<>(), categoryName, categoryId, recyclerView);
    getTrackPoint().bindMultiAdapter(recyclerView, adapter, null, null);
    adapter.setGroupType(groupType);
    adapter.setContentId(contentId);
    adapter.setContentName(contentName);
    adapter.setContentType(contentType);
    adapter.setSourceEvtData(getSourceData());
    adapter.setSrList(categoryName);
    recyclerView.setAdapter(adapter);
  }

  private void loadDiscoveryData() {
    showLoading(true);
    // Requests the mix by contentId, which is 0 when the extra was absent.
    ApiClient.getMainApi().getDiscoveryGenres(contentId)
        .subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(
        new ErrorObserver<GenresNewBean>() {

          @Override
          protected void onFailure(ResultException e) {
            // Results arriving while the activity is finishing are ignored.
            if (isFinishing()) {
              return;
            }
            showLoading(false);
            showError(true);
          }

          @Override
          protected void onData(GenresNewBean discoveryMoreBeanBaseBean) {
            if (isFinishing()) {
              return;
            }
            showDiscovery(discoveryMoreBeanBaseBean);
          }

          @Override
          public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
          }
        });
  }

  private void loadCategoryData() {
    showLoading(true);
    ApiClient.getMainApi()
        .getGenresDetail(categoryId, 0,
            12, "")
        .subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(
        new ErrorObserver<GenresNewBean>() {

          @Override
          protected void onFailure(ResultException e) {
            if (isFinishing()) {
              return;
            }
            showLoading(false);
            showError(true);
          }

          @Override
          protected void onData(GenresNewBean genresNewBeanBaseBean) {
            if (isFinishing()) {
              return;
            }
            showCategory(genresNewBeanBaseBean);
          }

          @Override
          public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
          }
        });
  }

  private void showDiscovery(GenresNewBean data) {
    showLoading(false);
    // A null response leaves the spinner hidden and the list unchanged.
    if (data == null) {
      return;
    }
    topLayout.setVisibility(View.VISIBLE);
    //刷新头部信息
    DiscoveriesInfo discoveriesInfo = data.getContent();
    if (discoveriesInfo != null) {
      // The response's content name replaces the title and header text set from the intent.
      categoryName = discoveriesInfo.getContentName();
      tvTitle.setText(categoryName);
      genresName.setText(categoryName);
      // The cover size suffix depends on AppUtils2.shouldShowPromptLevel1; the same choice is used
      // for category icons.
      String screenSize = !AppUtils2.shouldShowPromptLevel1() ? "_200_200." : "_464_464.";
      String buildMediaUrl = ItemCache.getInstance().buildMediaUrl(discoveriesInfo.getCoverUrl(screenSize));
      ImageLoader.loadImageWithColor(imgBanner, buildMediaUrl, R.drawable.recommend_banner);
    }

    if (adapter != null) {
      // The adapter gets the content info even when it is null.
      adapter.setDiscoveriesInfo(discoveriesInfo);
    }

    buildDiscoverySections(data);
  }

  private void showCategory(GenresNewBean data) {
    showLoading(false);
    topLayout.setVisibility(View.VISIBLE);
    String screenSize = !AppUtils2.shouldShowPromptLevel1() ? "_200_200." : "_464_464.";
    // Builds the banner URL from the category icon with the chosen size suffix.
    String buildMediaUrl = ItemCache.getInstance().buildMediaUrl(data.getCategory().getIconID(screenSize));
    ImageLoader.loadImageWithColor(imgBanner, buildMediaUrl, R.drawable.recommend_banner);

    buildCategorySections(data);
  }

  /**
   * Sections follow the server's positions order, and names other than ARTISTS, ALBUMS or
   * PLAYLISTS are skipped. For example, ["PLAYLISTS","ARTISTS"] with non-empty albums yields
   * playlists (type 2) then artists (type 0), with no albums. A repeated name adds its section
   * again.
   */
  private void buildCategorySections(GenresNewBean data) {
    List<GenresDetail> displayItems = new ArrayList<>();
    // This first instance is never added; each matched section creates its own.
    GenresDetail moreItem = new GenresDetail();

    List<String> positions = data.positions;
    if (positions != null) {
      for (String section : positions) {
        if (TextUtils.equals(section, "ARTISTS")
                && data.getArtists() != null
                && data.getArtists().size() > 0) {
          moreItem = new GenresDetail();
          moreItem.setArtists(data.getArtists());
          // Item types are 0 for artists, 1 for albums and 2 for playlists.
          moreItem.setItemType(0);
          moreItem.setDiscoveriesInfo(data.getContent());
          displayItems.add(moreItem);

        } else if (TextUtils.equals(section, "ALBUMS")
                && data.getAlbums() != null
                && data.getAlbums().size() > 0) {
          moreItem = new GenresDetail();
          moreItem.setAlbums(data.getAlbums());
          moreItem.setItemType(1);
          moreItem.setDiscoveriesInfo(data.getContent());
          displayItems.add(moreItem);

        } else if (TextUtils.equals(section, "PLAYLISTS")
                && data.getPlaylists() != null
                && data.getPlaylists().size() > 0) {
          moreItem = new GenresDetail();
          moreItem.setPlaylists(data.getPlaylists());
          moreItem.setItemType(2);
          moreItem.setDiscoveriesInfo(data.getContent());
          displayItems.add(moreItem);
        }
      }
    } else {
      // With no positions list, the order is fixed as artists, albums, playlists. In this
      // fallback, no content info is attached to the sections.
      if (data.getArtists() != null && data.getArtists().size() > 0) {
        moreItem = new GenresDetail();
        moreItem.setArtists(data.getArtists());
        moreItem.setItemType(0);
        displayItems.add(moreItem);
      }
      if (data.getAlbums() != null && data.getAlbums().size() > 0) {
        moreItem = new GenresDetail();
        moreItem.setAlbums(data.getAlbums());
        moreItem.setItemType(1);
        displayItems.add(moreItem);
      }
      if (data.getPlaylists() != null && data.getPlaylists().size() > 0) {
        moreItem = new GenresDetail();
        moreItem.setPlaylists(data.getPlaylists());
        moreItem.setItemType(2);
        displayItems.add(moreItem);
      }
    }

    // An empty section list clears the adapter.
    adapter.setList(displayItems);
  }

  /**
   * Same section building as for categories, except that each fallback section also carries the
   * content info.
   */
  private void buildDiscoverySections(GenresNewBean data) {
    if (data == null) {
      return;
    }
    List<GenresDetail> displayItems = new ArrayList<>();
    GenresDetail moreItem = new GenresDetail();

    List<String> positions = data.positions;
    if (positions != null) {
      for (String section : positions) {
        if (TextUtils.equals(section, "ARTISTS")
                && data.getArtists() != null
                && data.getArtists().size() > 0) {
          moreItem = new GenresDetail();
          moreItem.setArtists(data.getArtists());
          moreItem.setItemType(0);
          moreItem.setDiscoveriesInfo(data.getContent());
          displayItems.add(moreItem);
        } else if (TextUtils.equals(section, "ALBUMS")
                && data.getAlbums() != null
                && data.getAlbums().size() > 0) {
          moreItem = new GenresDetail();
          moreItem.setAlbums(data.getAlbums());
          moreItem.setItemType(1);
          moreItem.setDiscoveriesInfo(data.getContent());
          displayItems.add(moreItem);
        } else if (TextUtils.equals(section, "PLAYLISTS")
                && data.getPlaylists() != null
                && data.getPlaylists().size() > 0) {
          moreItem = new GenresDetail();
          moreItem.setPlaylists(data.getPlaylists());
          moreItem.setItemType(2);
          moreItem.setDiscoveriesInfo(data.getContent());
          displayItems.add(moreItem);
        }
      }
    } else {
      if (data.getArtists() != null && data.getArtists().size() > 0) {
        moreItem = new GenresDetail();
        moreItem.setArtists(data.getArtists());
        moreItem.setItemType(0);
        moreItem.setDiscoveriesInfo(data.getContent());
        displayItems.add(moreItem);
      }
      if (data.getAlbums() != null && data.getAlbums().size() > 0) {
        moreItem = new GenresDetail();
        moreItem.setAlbums(data.getAlbums());
        moreItem.setItemType(1);
        moreItem.setDiscoveriesInfo(data.getContent());
        displayItems.add(moreItem);
      }
      if (data.getPlaylists() != null && data.getPlaylists().size() > 0) {
        moreItem = new GenresDetail();
        moreItem.setPlaylists(data.getPlaylists());
        moreItem.setItemType(2);
        moreItem.setDiscoveriesInfo(data.getContent());
        displayItems.add(moreItem);
      }
    }

    if (adapter != null) {
      adapter.setList(displayItems);
    }
  }

  private void showLoading(boolean show) {
    // The stub is inflated on first use and then only its visibility is toggled.
    if (loadingView == null) {
      loadingView = loadBar.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  private void showError(boolean show) {
    if (errorView == null) {
      errorView = errorLayout.inflate();
    }
    if (show) {
      errorView.setVisibility(View.VISIBLE);
      errorView.setOnClickListener(
          v -> {
            errorView.setVisibility(View.INVISIBLE);
            showLoading(true);
            // The retry repeats loadData's choice of request by groupType.
            if ("discovery_mix".equals(groupType)) {
              loadDiscoveryData();
            } else {
              loadCategoryData();
            }
          });
    } else {
      errorView.setVisibility(View.INVISIBLE);
    }
  }
}
