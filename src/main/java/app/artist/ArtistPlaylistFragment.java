/*
 * Shows an artist's collections in a two-column grid in two phases: first the artist's own
 * collections (request type "COL"), then related playlists ("PLAYLIST") appended to the same list.
 * requestPage fetches 24 items per page on an IO thread and delivers results on the main thread to
 * onDataLoaded and appendData. tabMode selects the phase and the page cache for the next request.
 * appendData switches tabMode from 0 to 1 and requests playlist page 0 once the collection cache
 * reports its end. The load-more listener asks for the next page of the active phase, and the
 * loading flag keeps it from starting a second request while one is pending.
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

import java.util.ArrayList;
import java.util.List;

public class ArtistPlaylistFragment extends BaseAdFragment {

  private BaseActivity activity;
  private View rootView;

  private RecyclerView recyclerView;
  private ViewStub errorStub;
  private View errorView;
  private TextView emptyText;
  private ViewStub loadingStub;
  private View loadingView;

  private ColAdapter adapter;
  private boolean loaded;

  private ArtistInfo artistInfo;
  private User user;
  /**
   * Filled by prepareParams from the injected artist info and user, before the first request.
   */
  private String artistColId;
  private String userId;
  private String keyword;
  private String userName;
  private String tabTitle;
  /**
   * 0 means own collections go into colPages; 1 means related playlists go into playlistPages. It
   * changes only from 0 to 1, inside appendData.
   */
  private int tabMode;
  /**
   * Set by requestPage and cleared when a response arrives; only the load-more listener checks it.
   */
  private boolean loading = false;

  /**
   * Both caches are built with 24, the same page size requestPage asks the server for.
   */
  private LinkedPageCache<Col> colPages = new LinkedPageCache<>(24);
  private LinkedPageCache<Col> playlistPages = new LinkedPageCache<>(24);

  /**
   * Single list behind the adapter: own collections are appended here directly, and playlists are
   * inserted after them through adapter.addData.
   */
  private List<Col> cols = new ArrayList<>();

  private int loadType = -1;

  /**
   * Uses the remainder, so 5 and -3 are odd and 4 is not.
   */
  private static boolean isOdd(int v) {
    return v % 2 != 0;
  }

  /**
   * Flags index 0 with show and the load type, and index 1 with showEmptyTitle; a one-item list
   * gets only the first flag. Callers apply it to page 0 of each phase, so each section's first
   * item is marked.
   */
  private static void markFirstItems(List<Col> colList, int type) {
    if (colList != null && colList.size() > 0) {
      for (int i = 0; i < colList.size(); i++) {
        Col col = colList.get(i);
        if (i == 0) {
          col.setShow(true);
          col.setLoadType(type);
        }
        if (i == 1) {
          col.setShowEmptyTitle(true);
        }
      }
    }
  }

  /**
   * Type 1 marks every item as related; any other type clears the flag.
   */
  private static void markRelated(List<Col> colList, int type) {
    if (colList != null && colList.size() > 0) {
      for (int i = 0; i < colList.size(); i++) {
        Col col = colList.get(i);
        if (type == 1) {
          col.setRelated(true);
        } else {
          col.setRelated(false);
        }
      }
    }
  }

  private void setupList() {
    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
    recyclerView.addItemDecoration(new GridEdgeDecoration(activity, 2));

    adapter = new ColAdapter(activity, cols);
    // Sets up view tracking for the adapter on this RecyclerView.
    adapter.initTrackPointData(recyclerView,null,null,true);

    SourceEvtData sourceData = activity.getSourceData();
    String tmpImageScene = "_200_200.";
    // The image scene string passed to the adapter depends on the AppUtils2 check.
    if (AppUtils2.shouldShowPromptLevel1()) {
      tmpImageScene = "_320_320.";
    }

    adapter.setImageScene(tmpImageScene);
    adapter.setSourceEvtData(sourceData);
    adapter.setGroupType("ARTIST_DETAIL");
    adapter.setTabName("Playlists");

    recyclerView.setAdapter(adapter);

    setupLoadMore();
  }

  private void prepareParams() {
    if (this.artistInfo != null) {
      artistColId = artistInfo.getColID();
    }
    if (this.user != null) {
      userId = user.getUid();
      userName = user.getName();
    }
    if (activity != null) {
      keyword =
          activity.getSourceData() != null ? activity.getSourceData().getKeyword() : null;
    }
    // The title follows the tabMode at preparation time; tabMode starts at 0, so a fresh fragment
    // gets "PLAYLISTS".
    if (tabMode == 0) {
      tabTitle = "PLAYLISTS";
    } else if (tabMode == 1) {
      tabTitle = "Playlists by " + userName;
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
                // A load-more event while a request is pending is dropped; the listener fires
                // again on later scrolling.
                if (loading) return;
                int pageCount = 0;
                // Only the playlist cache is checked here, so during the collection phase the next
                // page is always requested.
                if (playlistPages.isReachedEnd()) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                  if (tabMode == 0) {
                    // The next page number is the number of pages already cached: with pages 0 and
                    // 1 stored, page 2 is requested.
                    pageCount = colPages.getPageCount();
                    requestPage(pageCount);
                  } else if (tabMode == 1) {
                    pageCount = playlistPages.getPageCount();
                    requestPage(pageCount);
                  }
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

    if (loadType == 0) {
      onPageShow();
    }
  }

  private void onDataLoaded(PeopleInfoBean bean, int pageNum, boolean firstPage) {
    recyclerView.setVisibility(View.VISIBLE);
    // Load-more is marked complete before the data is appended, so the footer is reset for both
    // phases.
    adapter.getLoadMoreModule().loadMoreComplete();

    appendData(bean, pageNum);
  }

  private void appendData(PeopleInfoBean bean, int pageNum) {
    if (tabMode == 0) {
      List<Col> colList = bean.getCols();
      if (colList != null) {
        // The page is stored even when it is empty, so the cache can register the end of the data.
        colPages.appendPage(pageNum, colList);
        if (colList.size() > 0) {
          if (pageNum == 0) {
            markFirstItems(colList, 0);
          }
          markRelated(colList, 0);
          cols.addAll(colList);

          if (pageNum == 0) {
            // The adapter gets the total collection count from the first page only.
            adapter.setArtistPlaylistSize(bean.getColCount());
          }
          // Pad to an even count so the last grid row is complete
          if (colPages.isReachedEnd() && isOdd(cols.size())) {
            // For example, if the last page leaves 23 collections, one item marked empty is added
            // to make 24.
            Col placeholder = new Col();
            placeholder.setEmpty(true);
            cols.add(placeholder);
          }
          adapter.setList(cols);
        }
      }
      // Once the artist's own playlists are exhausted, continue with related playlists
      if (colPages.isReachedEnd()) {
        // The playlist request starts in the same handler; because tabMode is already 1,
        // requestPage does not show the loading view for it.
        tabMode = 1;
        requestPage(0);
      }
    } else if (tabMode == 1) {
      List<Col> colList = bean.getPlaylists();
      if (colList != null) {
        playlistPages.appendPage(pageNum, colList);
        if (colList.size() > 0) {
          if (pageNum == 0) {
            markFirstItems(colList, 1);
          }
          markRelated(colList, 1);
          // The insert position is the current list end, so playlists follow the own collections
          // and any placeholder.
          int colSize = cols.size();
          if (artistInfo != null) {
            adapter.setArtistPlaylistRelatedSize(artistInfo.getPlaylistCount());
          }
          adapter.addData(colSize, colList);
        }
      }
      // The empty view appears only when playlist page 0 is handled while cols is empty.
      if (pageNum == 0 && cols.size() <= 0) {
        showEmpty(true);
      } else {
        showEmpty(false);
      }
      // Only the playlist cache ends the load-more footer, so it is marked finished once the
      // related playlists run out.
      if (playlistPages.isReachedEnd()) {
        adapter.getLoadMoreModule().loadMoreEnd(true);
      }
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
              // A retry hides the error view and requests page 0 again in whatever phase tabMode
              // is in.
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
    loading = true;
    String tmpType = "COL";
    if (tabMode == 0) {
      tmpType = "COL";
    } else if (tabMode == 1) {
      tmpType = "PLAYLIST";
    }
    // The loading view is shown only for the first collection page, not for later pages or the
    // playlist phase.
    if (pageNum == 0 && tabMode == 0) {
      showLoading(true);
    }

    EvtData mEvtData = new EvtData();
    if (activity.getSourceData() != null) {
      mEvtData.setVisitSource(activity.getSourceData().getVisitSource());
      mEvtData.setKeyword(activity.getSourceData().getKeyword());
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
            userId, newArtistColId, pageNum, 24, tmpType, null)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<PeopleInfoBean>() {
              @Override
              protected void onFailure(ResultException e) {
                // Responses that arrive after the activity is gone or finishing are ignored.
                if (activity != null && !activity.isFinishing()) {
                  loading = false;
                  // A failed first page replaces the list with the retry view and sends an alarm
                  // for error code 2; a failed later page keeps the list and lets the footer offer
                  // a retry.
                  if (pageNum == 0) {
                    showLoading(false);
                    showError(true);
                    if (2 == e.getCode()) {
                      EvlEventFactory.sendErrorAlarm(3, artistColId, "COL");
                    }
                  } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.getLoadMoreModule().loadMoreFail();
                  }
                }
              }

              @Override
              protected void onData(PeopleInfoBean bean) {
                if (activity != null && !activity.isFinishing()) {
                  // The loading and error views are reset only for page 0, because requestPage
                  // shows them only then.
                  if (pageNum == 0) {
                    showLoading(false);
                    showError(false);
                  }
                  loading = false;
                  onDataLoaded(bean, pageNum, true);
                }
              }
            });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (BaseActivity) context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root is inflated and bound once; later calls detach it from its old parent so it can be
    // attached again.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_artist_playlist, container, false);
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
    // Clears the tracking data, the backing list and both page caches when the fragment is
    // destroyed.
    super.onDestroy();
    if (adapter != null) {
      adapter.clearTrackPointAllViewsData();
    }
    if (cols != null) {
      cols.clear();
    }
    if (colPages != null) {
      colPages.clear();
    }
    if (playlistPages != null) {
      playlistPages.clear();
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
    // Only the first call starts loading, with page 0 in the current phase.
    if (!loaded) {
      loaded = true;
      requestPage(0);
    }
  }
}
