/*
 * Shows an artist's albums in a two-column grid that loads 24 albums per page. The items list of a
 * single LinkedPageCache backs the adapter, and each response is appended to the cache before the
 * adapter is refreshed from it. requestPage fetches a page on an IO thread and handles the result
 * on the main thread, showing a loading view for page 0 and a retry view if page 0 fails. The
 * load-more listener requests the next page until the cache reports its end. The first load starts
 * from bindViews when pendingLoad or load type 0 was set, or later when the host calls onPageShow.
 */
package app.artist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseAdFragment;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.recyclerview.GridEdgeDecoration;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.User;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.util.AppUtils2;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class ArtistReleaseFragment extends BaseAdFragment {

  private BaseActivity activity;
  private View rootView;

  /**
   * Used to build the page cache; requestPage passes the same value, 24, to the server.
   */
  private final int pageSize = 24;

  private RecyclerView recyclerView;
  private ViewStub errorStub;
  private View errorView;
  private TextView emptyText;
  private ViewStub loadingStub;
  private View loadingView;

  /**
   * Created in setupList, so it stays null until the view is first created; onDestroy checks for
   * that.
   */
  private LinkedPageCache<Col> albumPages;
  private ColAdapter adapter;
  private boolean loaded;
  /**
   * Lets the host ask for a load before the view exists; bindViews consumes it once and clears it.
   */
  private boolean pendingLoad;

  private ArtistInfo artistInfo;
  private User user;
  private String artistColId;
  private String userId;
  private String keyword;
  private String tabTitle;
  private int loadType = -1;

  public ArtistReleaseFragment() {}

  private void setupList() {
    albumPages = new LinkedPageCache<>(pageSize);

    recyclerView.setLayoutManager(
        new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
    recyclerView.addItemDecoration(new GridEdgeDecoration(activity, 2));

    // The adapter shares the cache's item list, and appendData later passes that list to setList
    // again.
    adapter = new ColAdapter(activity, albumPages.getItems());
    // The tracking session follows this adapter under the Releases tab key.
    getTrackSession().bindSingleAdapter(recyclerView, adapter, "ARTISTDETAIL_TAB_Releases", null);

    SourceEvtData sourceData = activity.getSourceData();

    String tmpImageScene = "_200_200.";
    if (AppUtils2.shouldShowPromptLevel1()) {
      tmpImageScene = "_320_320.";
    }

    adapter.setImageScene(tmpImageScene);
    adapter.setSourceEvtData(sourceData);
    adapter.setGroupType("ARTIST_DETAIL");
    adapter.setTabName("Releases");

    recyclerView.setAdapter(adapter);
    setupLoadMore();
  }

  private void prepareParams() {
    // The title is fixed, unlike the artist and user fields, which depend on the injected objects.
    this.tabTitle = "RELEASES";
    if (this.artistInfo != null) {
      artistColId = artistInfo.getColID();
    }
    if (this.user != null) {
      userId = user.getUid();
    }
    if (this.activity != null) {
      keyword =
          activity.getSourceData() != null ? activity.getSourceData().getKeyword() : null;
    }
  }

  private void setupLoadMore() {
    adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    adapter
        .getLoadMoreModule()
        .setOnLoadMoreListener(
            new OnLoadMoreListener() {
              @Override
              public void onLoadMore() {
                // The next page number is the number of pages already cached, for example page 3
                // after pages 0 to 2.
                if (albumPages.isReachedEnd()) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                  requestPage(albumPages.getPageCount());
                }
              }
            });
  }

  private void bindViews(View root) {
    recyclerView = root.findViewById(R.id.recycler_layout);
    errorStub = root.findViewById(R.id.network_error_layout_stub);
    emptyText = root.findViewById(R.id.no_content);
    loadingStub = root.findViewById(R.id.loading_progressbar_stub);

    prepareParams();

    setupList();

    // pendingLoad and load type 0 can both be set; the loaded guard in onPageShow makes the second
    // call do nothing.
    if (pendingLoad) {
      pendingLoad = false;
      onPageShow();
    }
    if (loadType == 0) {
      onPageShow();
    }
  }

  private void onDataLoaded(PeopleInfoBean bean, int pageNum, boolean firstPage) {
    // The list is made visible and the load-more footer reset before the new page is appended.
    recyclerView.setVisibility(View.VISIBLE);
    adapter.getLoadMoreModule().loadMoreComplete();
    appendData(bean, pageNum);
  }

  private void appendData(PeopleInfoBean bean, int pageNum) {
    List<Col> albums = bean.getAlbums();
    if (albums != null) {
      // The page is stored even when empty, so the cache can register the end of the data.
      albumPages.appendPage(pageNum, albums);
      adapter.setList(albumPages.getItems());
      // The empty view shows only for page 0 when the album list is missing or has no items; any
      // later page hides it.
      if (pageNum == 0 && albums.size() <= 0) {
        showEmpty(true);
      } else {
        showEmpty(false);
      }
    } else {
      if (pageNum == 0) {
        showEmpty(true);
      } else {
        showEmpty(false);
      }
    }
    // Once the cache reports its end, the footer switches to its finished state and stops asking
    // for more pages.
    if (albumPages.isReachedEnd()) {
      adapter.getLoadMoreModule().loadMoreEnd(true);
    }
  }

  private void showError(boolean show) {
    // The error stub is inflated once, on first use.
    if (errorView == null) {
      errorView = errorStub.inflate();
    }
    if (show) {
      recyclerView.setVisibility(View.GONE);
      errorView.setVisibility(View.VISIBLE);
      errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A retry hides the error view and reloads from page 0.
              errorView.setVisibility(View.GONE);
              requestPage(0);
            }
          });
    } else {
      errorView.setVisibility(View.GONE);
    }
  }

  private void showEmpty(boolean show) {
    if (show) {
      emptyText.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      errorView.setVisibility(View.GONE);
    } else {
      emptyText.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  public void requestPage(int pageNum) {
    String tmpType = "ALBUM";
    // Only the first page shows the loading view; later pages rely on the load-more footer.
    if (pageNum == 0) {
      showLoading(true);
    }

    EvtData mEvtData = new EvtData();
    SourceEvtData sourceEvtData = activity.getSourceData();
    if (sourceEvtData != null) {
      mEvtData.setVisitSource(sourceEvtData.getVisitSource());
      mEvtData.setKeyword(sourceEvtData.getKeyword());
    } else {
      mEvtData.setVisitSource("Other");
    }

    int newArtistColId = 0;
    // A null or non-numeric collection ID makes parseInt throw, and the ID stays 0.
    try {
      newArtistColId = Integer.parseInt(artistColId);
    } catch (Exception e) {
    }

    ApiClient.getMainApi()
        .getPeopleInfo(
            userId,
            newArtistColId,
            pageNum,
            24,
            tmpType,
            null)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<PeopleInfoBean>() {
              @Override
              protected void onFailure(ResultException e) {
                // Responses that arrive after the activity is gone or finishing are dropped.
                if (activity == null || activity.isFinishing()) {
                  return;
                }
                // A failed first page replaces the list with the retry view and sends an alarm for
                // error code 2; a failed later page keeps the list and marks the footer failed so
                // it can retry.
                if (pageNum == 0) {
                  showLoading(false);
                  showError(true);
                  if (e.getCode() == 2) {
                    EvlEventFactory.sendErrorAlarm(3, artistColId, "COL");
                  }
                } else {
                  recyclerView.setVisibility(View.VISIBLE);
                  adapter.getLoadMoreModule().loadMoreFail();
                }
              }

              @Override
              protected void onData(PeopleInfoBean bean) {
                if (activity == null || activity.isFinishing()) {
                  return;
                }
                // The loading and error views are reset only for page 0, matching when requestPage
                // shows the loading view.
                if (pageNum == 0) {
                  showLoading(false);
                  showError(false);
                }
                onDataLoaded(bean, pageNum, true);
              }
            });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a BaseActivity, or this cast throws ClassCastException.
    activity = (BaseActivity) context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root is inflated and bound once; later calls detach it from its old parent so it can be
    // attached again.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_artist_release, container, false);
      bindViews(rootView);
    } else {
      ViewGroup parentView = (ViewGroup) rootView.getParent();
      if (parentView != null) {
        parentView.removeView(rootView);
      }
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the cached albums and the adapter's tracking data when the fragment is destroyed.
    if (albumPages != null) albumPages.clear();
    if (adapter != null) {
      adapter.clearTrackPointAllViewsData();
    }
  }

  public void setArtistInfo(ArtistInfo artistInfo) {
    this.artistInfo = artistInfo;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public void setLoadType(int loadType) {
    this.loadType = loadType;
  }

  public void setPendingLoad(boolean pendingLoad) {
    this.pendingLoad = pendingLoad;
  }

  public void showLoading(boolean show) {
    // Inflates the loading stub on first use; hiding uses INVISIBLE, which keeps the view's layout
    // space.
    if (loadingView == null) {
      loadingView = loadingStub.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onPageShow() {
    // Only the first call starts loading, with page 0.
    if (!loaded) {
      loaded = true;
      requestPage(0);
    }
  }
}
