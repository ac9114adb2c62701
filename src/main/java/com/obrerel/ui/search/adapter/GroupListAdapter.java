/*
 * Shows search results as a vertical list of group rows: a best-result row, a paged top-songs row,
 * and horizontal rows of artists, playlists and releases. convert picks the row by item type;
 * horizontal rows reuse or rebuild the adapter on their inner RecyclerView, while songs are cut
 * into pages shown by TopSongPagerAdapter. Each page's TopSongAdapter goes into listTopAdp, a map
 * this class shares with the pager adapter. An outer ExposureTracker reports row visibility back
 * through onVisibilityChanged, and scroll and page listeners re-check the song pages. The host
 * drives resetTrackView, checkVisibility, removeTrackPointListener and the receiver calls, and
 * each of these reaches the outer tracker or the inner adapters.
 */
package com.obrerel.ui.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recyclerview.EdgeSpacingDecoration;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.ColDetail;
import com.obrerel.model.GroupDetail;
import com.obrerel.model.Music;
import com.obrerel.ui.home.adapter.TopSongAdapter;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.ExposureTracker;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * Also acts as the outer tracker's visibility listener and supplies its own load-more module.
 */
public class GroupListAdapter extends BaseMultiItemQuickAdapter<GroupDetail, BaseViewHolderEx>
		implements ExposureTracker.VisibilityListener, LoadMoreModule {

	public static final int COLUMNS = 3;
	private Context mContext;
	private ColDetail colDetail;
	/**
	 * Sum of the visible widths in the last onVisibilityChanged call; above 2 it stops both the
	 * top-song checks and the inner tracker updates.
	 */
	private int checkStatus = 0;

	ViewPager.OnPageChangeListener onPageChangeListener;
	TopSongPagerAdapter topSongPagerAdapter;
	ViewPager viewPagerSong;
	/**
	 * Page index to that page's TopSongAdapter; the same map instance is handed to
	 * TopSongPagerAdapter, which fills it in bindSongList and empties it in refreshData.
	 */
	private WeakHashMap<Integer, TopSongAdapter> listTopAdp = new WeakHashMap<>(10);
	/**
	 * Outer layout position to the inner adapter bound there, so a position bound again replaces
	 * its old entry; used to reach every inner adapter for reset, check and cleanup.
	 */
	private WeakHashMap<Integer, TrackPointAdapter> innerAdapterMap = new WeakHashMap<>();
	/**
	 * Set by onPageSelected and read by checkVisibilityTopSong to pick which pages to check.
	 */
	private int currPagePosition = 0;
	private RecyclerView mRecyclerView;
	public ExposureTracker mVisibilityTracker;
	/**
	 * The sr* fields and searchSrc are passed as given to the inner adapters and the song pager
	 * for tracking and click handling.
	 */
	public String srModel = null;
	public String srList = null;
	public String srKeyword = null;
	public String searchSrc = null;

	/**
	 * idleCheckPending limits checks to one per drag: the first onScrolled checks, and if the list
	 * is still moving the flag is cleared, so later onScrolled calls do nothing; the IDLE state
	 * then checks again and re-arms the flag.
	 */
	private RecyclerView.OnScrollListener commonScrollListener = new RecyclerView.OnScrollListener() {
		private boolean idleCheckPending = true;

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE && !idleCheckPending) {
				checkVisibilityTopSong();
				idleCheckPending = true;
			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (idleCheckPending) {
				checkVisibilityTopSong();
				if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					idleCheckPending = false;
				}
			}
		}
	};

	/**
	 * Checks only the current song page and its two neighbours, for example pages 1, 2 and 3 when
	 * page 2 is shown; the next page is bounded by the map size, and an exception from a page
	 * missing in the map is caught and ignored.
	 */
	private void checkVisibilityTopSong() {
		// Same gate as in onVisibilityChanged, so no song checks run while the summed visible
		// width is above 2.
		if(checkStatus>2)return;
		try{
			int size = listTopAdp.size();
			if(size > 0){
				if(currPagePosition -1 >= 0) listTopAdp.get(currPagePosition -1).checkVisibility(false);
				listTopAdp.get(currPagePosition).checkVisibility(false);
				if(currPagePosition +1 < size) listTopAdp.get(currPagePosition +1).checkVisibility(false);
			}
		}catch (Exception e){}
	}

	private SourceEvtData sourceEvtData;
	private String groupType;
	private String artistName;
	private String rcmdEngine;
	private String rcmdEngineVersion;
	/**
	 * Types 0, 2 and 4 share the horizontal gallery layout and differ only in title and inner
	 * adapter; type 1 is the song pager and type 6 the best result.
	 */
	public GroupListAdapter(Context context, ColDetail colDetail, List<GroupDetail> datas, RecyclerView recyclerView) {
		super(datas);
		this.mContext = context;
		this.colDetail = colDetail;
		addItemType(0, R.layout.gallary_horizon);
		addItemType(1, R.layout.item_viewpager);
		addItemType(2, R.layout.gallary_horizon);
		addItemType(4, R.layout.gallary_horizon);
		addItemType(6, R.layout.search_best_result);
		// convert calls mVisibilityTracker with no null check, and the tracker is only built here
		// from a non-null RecyclerView.
		setMyRecyclerView(recyclerView);
	}

	private void setMyRecyclerView(RecyclerView recyclerView) {
		if (recyclerView == null) return;
		this.mRecyclerView = recyclerView;

		mRecyclerView.addOnScrollListener(commonScrollListener);

		mVisibilityTracker = new ExposureTracker(mRecyclerView, true);
		mVisibilityTracker.setVisibilityListener(this);
	}

	@Override
	protected void convert(BaseViewHolderEx holder, GroupDetail item) {
		// Every bound row is handed to the outer tracker with its position and item before its
		// content is built.
		mVisibilityTracker.trackExposure(holder.itemView(),holder.layoutPosition(),item, 2);
		String title = "";
		TrackPointAdapter innerAdapter = null;
		// Types other than the five listed get no content, and innerAdapter stays null, so nothing
		// is added to innerAdapterMap.
		switch (item.getItemType()) {
			case 6:
				buildBestResultItemTitle(holder,item);
				buildBestResultItemList(holder, item);
				break;
			case 1:
				title = mContext.getResources().getString(R.string.lib_songs);
				// Pages are built before the title; the song row has no inner adapter to store,
				// since its adapters live in listTopAdp.
				buildTopSong(holder, item);
				buildItemTitle(holder, title, item);
				break;
			case 4:
				title = mContext.getResources().getString(R.string.artists);
				buildItemTitle(holder, title, item);
				RecyclerView recyclerView = holder.getViewOrNull(R.id.innerRecyclerView);
				// The result is always a GroupDetailItemAdapter, whose tracking is started with
				// the section name that reports tag this row.
				innerAdapter = buildItemAdapter(recyclerView, item);
				innerAdapter.initTrackPointData(recyclerView, srModel, "ARTISTS",srKeyword,true);
				innerAdapter.setClickSrKeyword(srKeyword);
				break;
			case 0:
				title = mContext.getResources().getString(R.string.lib_playlist);
				buildItemTitle(holder, title, item);
				RecyclerView recyclerView1 = holder.getViewOrNull(R.id.innerRecyclerView);
				innerAdapter = buildItemAdapter(recyclerView1, item);
				innerAdapter.initTrackPointData(recyclerView1, srModel, "PLAYLISTS",srKeyword,true);
				innerAdapter.setClickSrKeyword(srKeyword);
				break;
			case 2:
				title = mContext.getResources().getString(R.string.release);
				buildItemTitle(holder, title, item);
				RecyclerView recyclerView2= holder.getViewOrNull(R.id.innerRecyclerView);
				innerAdapter = buildItemAdapter(recyclerView2, item);
				innerAdapter.initTrackPointData(recyclerView2, srModel, "RELEASES",srKeyword,true);
				innerAdapter.setClickSrKeyword(srKeyword);
				break;
		}
		if (innerAdapter != null) {
			innerAdapterMap.put(holder.layoutPosition(), innerAdapter);
		}
	}

	private void buildBestResultItemTitle(BaseViewHolderEx holder, GroupDetail item) {
		TextView tv = holder.getViewOrNull(R.id.best_result_title_text);
		tv.setTextSize(15f);
		tv.setText(mContext.getResources().getString(R.string.search_best_result));
	}

	private void buildItemTitle(BaseViewHolderEx holder, String title, GroupDetail item) {
		TextView tv = holder.getViewOrNull(R.id.title_text);
		View view = holder.getViewOrNull(R.id.layoutMore);
		tv.setText(title);
		tv.setTextSize(15f);
		// The "more" view sends the item's type string to whichever of the two host activities
		// holds this adapter; with any other context the click does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof OnLineSearchMainActivity) {
					((OnLineSearchMainActivity) getContext()).updateResultsKeyword(item.getItemTypeStr());
				} else if (getContext() instanceof AddMusicToMyPlaylistActivity) {
					((AddMusicToMyPlaylistActivity)getContext()).openSearchFragment(item.getItemTypeStr(),true,searchSrc);
				}
			}
		});

	}

	/**
	 * Reuses the adapter already on the inner RecyclerView and only swaps its list, so the layout
	 * manager is set only once, when the adapter is first created.
	 */
	private void buildBestResultItemList(BaseViewHolderEx holder, GroupDetail item) {
		RecyclerView recyclerView= holder.getViewOrNull(R.id.innerRecyclerView);
		BestResultItemAdapter innerAdapter = (BestResultItemAdapter) recyclerView.getAdapter();
		if (innerAdapter == null) {
			innerAdapter = new BestResultItemAdapter(mContext, buildInnerItemData(item));
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
			recyclerView.setAdapter(innerAdapter);
		} else {
			innerAdapter.setList(buildInnerItemData(item));
		}
		innerAdapter.initTrackPointData(recyclerView, srModel, "BESTRESULTS",srKeyword,true);
		innerAdapter.setClickSrKeyword(srKeyword);
		// Best-result adapters are stored here directly, since the type 6 branch in convert leaves
		// innerAdapter null.
		innerAdapterMap.put(holder.layoutPosition(), innerAdapter);
	}

	private GroupDetailItemAdapter buildItemAdapter(RecyclerView recyclerView, GroupDetail item) {
		recyclerView.setFocusable(false);
		GroupDetailItemAdapter adapter = (GroupDetailItemAdapter) recyclerView.getAdapter();
		Object tag = recyclerView.getTag();
		// The tag holds the item type that last built this RecyclerView's adapter; with no tag,
		// type 0 is assumed.
		int itemType = tag != null ? Integer.parseInt(tag.toString()) : 0;

		List innerData = buildInnerItemData(item);
		// Rebuilds when there is no adapter or the type changed. Example: a row last bound as
		// artists (tag 4) and now bound as a playlist (type 0) gets a new adapter with the card
		// layout and the 200x200 image scene.
		if (adapter == null || itemType != item.getItemType()) {
			// Only artists use the genres/artists item layout; playlists and releases both use the
			// card view.
			int layoutId = item.getItemType() == 4 ? R.layout.genres_artists_item : R.layout.artist_detail_card_view;
			adapter = new GroupDetailItemAdapter(mContext, layoutId, innerData);
			if (item.getItemType() == 4) {
				adapter.setImageScene("_150_150.");
			}else if(item.getItemType() == 0|| item.getItemType() == 2){
				adapter.setImageScene("_200_200.");

			}
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
			// The decoration gets the item count, or 1 when there is no list.
			recyclerView.addItemDecoration(new EdgeSpacingDecoration(mContext,
					innerData != null ? innerData.size() : 1));

			recyclerView.setAdapter(adapter);
		} else {
			adapter.setList(innerData);
		}
		// Records the type just bound so the next bind can tell whether the adapter still fits.
		recyclerView.setTag(item.getItemType());
		return adapter;
	}

	/**
	 * Picks the list for the item's type and caps it at 12. Example: 15 artists yield a new list
	 * of the first 12, while 12 or fewer, or null, are returned as is, so a caller may get the
	 * item's own list. An unknown type gives an empty list.
	 */
	public List buildInnerItemData(GroupDetail item) {
		List data = new ArrayList();
		switch (item.getItemType()) {
			case 0:
				data = item.getPlaylists();
				// removeSelfFrom gets the item's playlist list itself, before any capping.
				if (mContext instanceof AddMusicToMyPlaylistActivity) {
					((AddMusicToMyPlaylistActivity) mContext).removeSelfFrom(data);
				}
				break;
			case 2:
				data = item.getAlbums();
				break;
			case 1:
				data = item.getMusics();
				break;
			case 4:
				data = item.getArtists();
				break;
			case 6:
				data = item.getBestResults();
				break;
		}
		if (data != null && data.size() > 12) {
			List tmp = new ArrayList<>();
			for (int i = 0; i < 12; i++) {
				tmp.add(data.get(i));
			}
			return tmp;
		}
		return data;
	}

	/**
	 * Cuts the songs into pages. Example: 8 songs with 3 per page and at most 12 give maxSize 8,
	 * and a page closes at i = 2, 5 and 7, so the pages are [0-2], [3-5] and [6,7]. With groupType
	 * "from_search_data" a page holds 10 songs and up to 40 are shown.
	 */
	private void buildTopSong(BaseViewHolderEx holder, GroupDetail item) {
		List<Music> musics = item.getMusics();
		if (musics == null) return;
		if (musics.size() == 0) return;
		if (mContext instanceof AddMusicToMyPlaylistActivity) {
			// Removes the playlist's own songs from the item's list in place, so a later bind of
			// the same item sees the shortened list.
			musics.removeAll(((AddMusicToMyPlaylistActivity) mContext).getLocalPlaylistMusics());
		}
		final int columnSize,maxDisplay;
		if ("from_search_data".equals(groupType)) {
			columnSize = 10;maxDisplay = 40;
		} else {
			columnSize = 3;maxDisplay = 12;
		}
		List<List<Music>> songPages = new ArrayList<>();
		int maxSize = Math.min(musics.size(), maxDisplay);
		List artistPageList = new ArrayList<>();
		for (int i = 0; i < maxSize; i++) {
			artistPageList.add(musics.get(i));
			if (((i + 1) % columnSize == 0)
					|| i == maxSize - 1) {
				songPages.add(artistPageList);
				artistPageList = new ArrayList<>();
			}
		}
		viewPagerSong = holder.getViewOrNull(R.id.view_pager_song);
		// The first bind tears down receivers on pages still in the old container before a new
		// pager adapter is made; later binds refresh the existing adapter in place.
		if (viewPagerSong.getAdapter() == null) {
			unRegisterReceiver();
			topSongPagerAdapter = new TopSongPagerAdapter(mContext, songPages, musics,rcmdEngine,rcmdEngineVersion);
			viewPagerSong.setAdapter(topSongPagerAdapter);
		} else {
			topSongPagerAdapter = (TopSongPagerAdapter) viewPagerSong.getAdapter();
			topSongPagerAdapter.refreshData(songPages, musics, rcmdEngine, rcmdEngineVersion);
		}
		topSongPagerAdapter.setColDetail(colDetail);
		// Hands over this class's map so the pages fill listTopAdp, which the visibility checks
		// and lifecycle calls here rely on.
		topSongPagerAdapter.setTopSongAdapters(listTopAdp);
		topSongPagerAdapter.setSearchSrc(searchSrc);
		topSongPagerAdapter.setSrKeyword(srKeyword);
		topSongPagerAdapter.setSrModel(srModel);
		topSongPagerAdapter.setSourceEvtData(sourceEvtData);
		viewPagerSong.setCurrentItem(0);
		// The pager height covers the rows of the fullest page at 58dp each. Example: 2 songs give
		// 2 x 58dp, while 8 songs with 3 per page give 3 x 58dp.
		if (maxSize <= columnSize) {
			ViewGroup.LayoutParams lp = viewPagerSong.getLayoutParams();
			lp.height = AppUtils2.dpToPx(58.0F) * maxSize;
		} else {
			ViewGroup.LayoutParams lp = viewPagerSong.getLayoutParams();
			lp.height = AppUtils2.dpToPx(58.0F) * columnSize;
		}
		viewPagerSong.setOffscreenPageLimit(4);
		// Built once and reused; the pager's listeners are cleared before it is added again, so
		// the same listener is never registered twice.
		if (onPageChangeListener == null) {
			onPageChangeListener = new ViewPager.OnPageChangeListener() {
				int lastSettledPage = 0;
				private boolean checkPending = true;

				@Override
				public void onPageScrollStateChanged(int state) {
					// When the pager settles, the pages are checked and the flag re-armed, so the
					// next drag checks once more in onPageScrolled.
					if (state == ViewPager.SCROLL_STATE_IDLE){
						checkVisibilityTopSong();
						checkPending = true;
					}
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						if (lastSettledPage == currPagePosition) {
						} else {
							lastSettledPage = currPagePosition;
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if(checkPending){
						checkVisibilityTopSong();
						checkPending = false;
					}
				}
				@Override
				public void onPageSelected(int position) {
					// Padding depends on whether the current page is the last one, so it is
					// recomputed only when the selection actually moves.
					if (GroupListAdapter.this.currPagePosition != position) {
						handlerSongsPadding(viewPagerSong);
					}
					GroupListAdapter.this.currPagePosition = position;
				}
			};
		}
		handlerSongsPadding(viewPagerSong);
		viewPagerSong.clearOnPageChangeListeners();
		viewPagerSong.addOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * A single page gets 2dp left and 9dp right. The last page gets the wide padding on the left,
	 * and any other page gets it on the right. That wide padding is 68dp inside
	 * AddMusicToMyPlaylistActivity and 42dp otherwise.
	 */
	private void handlerSongsPadding(ViewPager pager) {
		if (pager == null) return;
		if (pager.getAdapter().getCount() == 1) {
			pager.setPadding(DensityUtils.dpToPx(mContext, 2.0F), 0, DensityUtils.dpToPx(mContext, 9.0F), 0);
		} else {
			if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
				if (mContext instanceof AddMusicToMyPlaylistActivity) {
					pager.setPadding(DensityUtils.dpToPx(mContext, 68.0F), 0, DensityUtils.dpToPx(mContext, 4.0F), 0);
				}else {
					pager.setPadding(DensityUtils.dpToPx(mContext, 42.0F), 0, DensityUtils.dpToPx(mContext, 4.0F), 0);
				}
			} else {
				if (mContext instanceof AddMusicToMyPlaylistActivity) {
					pager.setPadding(DensityUtils.dpToPx(mContext, 2.0F), 0, DensityUtils.dpToPx(mContext, 68.0F), 0);
				}else {
					pager.setPadding(DensityUtils.dpToPx(mContext, 2.0F), 0, DensityUtils.dpToPx(mContext, 42.0F), 0);
				}
			}
		}
	}

	/**
	 * Example: two rows with widths 1 and 1 give a sum of 2 and go on, while widths 2 and 1 give
	 * 3, so the method returns and the song checks are blocked too.
	 */
	@Override
	public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean handleRecycled) {
		checkStatus = 0;
		for (VisibilityInfo info : visibilityInfos) {
			checkStatus += info.getVisibleWidth();
		}
		if(checkStatus>2) return;
		for (VisibilityInfo info : visibilityInfos) {
			TrackPointAdapter adapter = null;
			// Only rows with an inner RecyclerView take part; for those, the width is passed to
			// the inner adapter's tracker and then reset to 0 in the info, while other rows keep
			// their width.
			RecyclerView recyclerView = info.getRootView().findViewById(R.id.innerRecyclerView);
			if (recyclerView != null) {
				if (recyclerView.getAdapter() instanceof GroupDetailItemAdapter) {
					adapter = (GroupDetailItemAdapter) recyclerView.getAdapter();
				} else if (recyclerView.getAdapter() instanceof BestResultItemAdapter) {
					adapter = (BestResultItemAdapter) recyclerView.getAdapter();
				}
				if (adapter != null) {
					if (adapter.mVisibilityTracker != null) {
						adapter.mVisibilityTracker.updateVisibilityMode(info.getVisibleWidth());
					}
				}
				info.setVisibleWidth(0);
			}
		}
	}

	@NotNull
	@Override
	public BaseLoadMoreModule addLoadMoreModule(@NotNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
		return new BaseLoadMoreModule(baseQuickAdapter);
	}

	public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

	public void setRcmdEngineVersion(String rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }

	/**
	 * Pages song sublists for the top-songs row. Views of destroyed pages are queued for reuse.
	 * viewHolderCache holds two kinds of entries: a page position as a string maps to its adapter,
	 * and that adapter's toString() maps to the RecyclerView it was set on.
	 */
	public final static class TopSongPagerAdapter extends PagerAdapter{
		List<List<Music>> songPages = new ArrayList<>();
		List<Music> songs = new ArrayList<>();
		public final WeakHashMap<String, Object> viewHolderCache = new WeakHashMap<String, Object>(4);
		private WeakHashMap<Integer, TopSongAdapter> topSongAdapters;
		protected Context context;
		private ColDetail colDetail;
		LayoutInflater inflater ;
		private String srModel = null;
		private String srKeyword = null;
		private String searchSrc = null;
		private SourceEvtData sourceEvtData;
		private String rcmdEngine;
		private String rcmdEngineVersion;
		TopSongPagerAdapter(Context context,List<List<Music>> songPages, List<Music> songs,
							String rcmdEngine, String rcmdEngineVersion) {
			inflater= LayoutInflater.from(context);
			this.context = context;
			this.songPages = songPages;
			this.songs = songs;
			recycledViews = new ArrayDeque<>(4);
			this.rcmdEngine = rcmdEngine;
			this.rcmdEngineVersion = rcmdEngineVersion;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				View view = (View) object;
				container.removeView(view);
				recycledViews.add(view);
				if(null!=topSongAdapters.get(position)){
					topSongAdapters.get(position).unRegisterReceiver();
				}
			}
		}

		@Override
		public int getCount() {
			return songPages.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and recreate every page on
			// notifyDataSetChanged, which is how refreshData rebuilds all pages.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A queued view from a destroyed page is reused before a new one is inflated.
			View layout = recycledViews.poll();
			if (layout == null) layout = inflater.inflate(R.layout.viewpager_item_recyclerview,container,false);
			bindSongList(layout, songPages.get(position), songs,position);
			container.addView(layout);
			// The last container is kept so the outer class can walk the attached pages to notify,
			// register or unregister their adapters.
			pagerContainer = container;
			return layout;
		}

		Queue<View> recycledViews;

		private void bindSongList(View layout, List<Music> subList, List<Music> allSongs, int position) {
			RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
			// Inside AddMusicToMyPlaylistActivity the page list comes from the activity's adapter,
			// and nothing is cached or added to topSongAdapters.
			if (context instanceof AddMusicToMyPlaylistActivity) {
				recyclerView.setAdapter(((AddMusicToMyPlaylistActivity) context).createAdapter(context, subList));
			} else {
				recyclerView.getAdapter();
				TopSongAdapter adapter = (TopSongAdapter)viewHolderCache.get(""+position);
				if(null!=adapter){
					RecyclerView recylerView = (RecyclerView)viewHolderCache.get(adapter.toString());
					recylerView.removeAllViews();
					recylerView.removeAllViewsInLayout();
					adapter.onDetachedFromRecyclerView(recylerView);
					adapter.unRegisterReceiver();
					recylerView.setAdapter(null);
					return;
				}
				adapter = new TopSongAdapter((Activity) context, R.layout.song_artist_search_favorite
						, subList, allSongs, colDetail, recyclerView);
				adapter.setRcmdEngine(rcmdEngine);
				adapter.setRcmdEngineVersion(rcmdEngineVersion);
				// Only the first page shows the extra icon.
				if (position == 0) {
					adapter.setShowBoomsingIcon(true);
				}
				SourceEvtData sourceEvtData = null;
				// Each of the four known srModel values gets its own source tags built from
				// srKeyword; any other value leaves the page adapter with null source data.
				if ("TOPSEARCHMUSIC".equals(srModel)) {
					sourceEvtData = new SourceEvtData("Search_T_Songs", "Search_T_Songs", srKeyword, "Search", "Search_Songs");
					sourceEvtData.setClickSource("Search");
				} else if ("RECENTSEARCHMUSIC".equals(srModel)) {
					sourceEvtData = new SourceEvtData("Search_R_Songs", "Search_R_Songs", srKeyword, "Search", "Search_Songs");
					sourceEvtData.setClickSource("Search");
				} else if ("RECOMMENDEDSEARCHMUSIC".equals(srModel)) {
					sourceEvtData = new SourceEvtData("Search_I_Songs", "Search_I_Songs", srKeyword, "Search", "Search_Songs");
					sourceEvtData.setClickSource("Search");
				}else if ("ENTERSEARCHMUSIC".equals(srModel)) {
					sourceEvtData = new SourceEvtData("Search_E_Songs", "Search_E_Songs", srKeyword, "Search", "Search_Songs");
					sourceEvtData.setClickSource("Search");
				}
				adapter.setSourceEvtData(sourceEvtData);
				adapter.srModel = srModel;
				adapter.srList = "SONGS";
				adapter.srKeyword = srKeyword;
				recyclerView.setAdapter(adapter);
				// Recorded both in the shared map and in the cache, so refreshData can later find
				// the adapter and its RecyclerView to tear them down.
				topSongAdapters.put(position,adapter);
				viewHolderCache.put(""+position , adapter);
				viewHolderCache.put(adapter.toString() , recyclerView);
			}
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view==object;
		}
		ViewGroup pagerContainer;
		public void setColDetail(ColDetail colDetail) {
			this.colDetail = colDetail;
		}

		/**
		 * The old pages are torn down while the cache still holds them, and only then are the
		 * caches and the shared map cleared. notifyDataSetChanged then rebuilds every page with
		 * the new data, because getItemPosition returns POSITION_NONE.
		 */
		public void refreshData(List<List<Music>> songPages, List<Music> songs,String rcmdEngine, String rcmdEngineVersion){
			for (int i = 0; i < this.songPages.size(); i++) {
				// Empties each old page list as well as the outer list.
				this.songPages.get(i).clear();
				TopSongAdapter adapter = (TopSongAdapter) viewHolderCache.get(""+i);
				if(null!=adapter){
					RecyclerView recylerView = (RecyclerView)viewHolderCache.get(adapter.toString());
					recylerView.removeAllViews();
					recylerView.removeAllViewsInLayout();
					adapter.onDetachedFromRecyclerView(recylerView);
					adapter.unRegisterReceiver();
					recylerView.setAdapter(null);
				}
			}
			this.songPages.clear();
			this.songPages.addAll(songPages);
			this.songs = songs;
			viewHolderCache.clear();
			topSongAdapters.clear();
			{
				this.rcmdEngine = rcmdEngine;
				this.rcmdEngineVersion = rcmdEngineVersion;
			}
			notifyDataSetChanged();
		}

		public void setTopSongAdapters(WeakHashMap<Integer, TopSongAdapter> listTopAdp) {
			this.topSongAdapters = listTopAdp;

		}

		public void setSearchSrc(String searchSrc) {
			this.searchSrc = searchSrc;
		}

		public void setSrKeyword(String srKeyword) {
			this.srKeyword = srKeyword;
		}

		public void setSrModel(String srModel) {
			this.srModel = srModel;
		}

		public void setSourceEvtData(SourceEvtData sourceEvtData) {
			this.sourceEvtData = sourceEvtData;
		}
	}

	/**
	 * groupType decides how many songs go on a page, so it must be set before the song row is
	 * bound.
	 */
	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public SourceEvtData getSourceEvtData() {
		return sourceEvtData;
	}

	public void setSourceEvtData(SourceEvtData sourceEvtData) {
		this.sourceEvtData = sourceEvtData;
	}

	/**
	 * Reaches only the pages attached to the last container seen in instantiateItem; pages that
	 * were destroyed are not refreshed.
	 */
	public void notifyDataSetChangedToSongAdapter(){
    	if(topSongPagerAdapter!= null&&topSongPagerAdapter.pagerContainer!=null){
			for (int i = 0; i < topSongPagerAdapter.pagerContainer.getChildCount(); i++) {
				View inflate = topSongPagerAdapter.pagerContainer.getChildAt(i);
				RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
				if(null!=recyclerView && null!=recyclerView.getAdapter()){
					recyclerView.getAdapter().notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * Stops outer tracking and the shared scroll listener first, then clears the data of every
	 * inner adapter and releases every song page tracker; any exception is caught and ignored.
	 */
	public void removeTrackPointListener(){
    	try{
			if (mVisibilityTracker != null) {
				mVisibilityTracker.release();
			}

			if (mRecyclerView != null) {
				mRecyclerView.removeOnScrollListener(commonScrollListener);
			}

			for (Iterator<TrackPointAdapter> iter = innerAdapterMap.values().iterator(); iter.hasNext(); ) {
				TrackPointAdapter adapter = iter.next();
				if(adapter != null){
					adapter.clearTrackPointAllViewsData();
				}
			}
			for (Iterator<TopSongAdapter> iter = listTopAdp.values().iterator(); iter.hasNext(); ) {
				TopSongAdapter adapter = iter.next();
				if(adapter != null){
					if (adapter.mVisibilityTracker != null) {
						adapter.mVisibilityTracker.release();
					}
				}
			}
		}catch (Exception e){}
	}

	/**
	 * 重置上报。如果有没上报的item，重置下。
	 */
	public void resetTrackView(boolean isPlayState){
		//大的容器
		if(null!=mVisibilityTracker){
			// The outer rows are reset first, then every inner adapter and song page adapter gets
			// the same flag.
			mVisibilityTracker.resetReported(isPlayState);
		}
		// Only the rows stored by position are reached; a position bound again holds just its
		// newest adapter.
		for (Map.Entry<Integer, TrackPointAdapter> entry : innerAdapterMap.entrySet()) {
			TrackPointAdapter adapter = entry.getValue();
			if(adapter != null){
				adapter.resetTrackView(isPlayState);
			}
		}
		for (Iterator<TopSongAdapter> iter = listTopAdp.values().iterator(); iter.hasNext(); ) {
			TopSongAdapter adapter = iter.next();
			if(adapter != null){
				adapter.resetTrackView(isPlayState);
			}
		}
	}

	/**
	 * Starts a check on the outer tracker and on every inner adapter and song page adapter, using
	 * the same play-state flag.
	 */
	public void checkVisibility(boolean isOnPlayState){
		//大的容器
		if(null!=mVisibilityTracker){
			mVisibilityTracker.triggerCheck(isOnPlayState);
		}
		for (Map.Entry<Integer, TrackPointAdapter> entry : innerAdapterMap.entrySet()) {
			TrackPointAdapter adapter = entry.getValue();
			if(adapter != null){
				adapter.checkVisibility(isOnPlayState);
			}
		}
		for (Iterator<TopSongAdapter> iter = listTopAdp.values().iterator(); iter.hasNext(); ) {
			TopSongAdapter adapter = iter.next();
			if(adapter != null){
				adapter.checkVisibility(isOnPlayState);
			}
		}


	}

	/**
	 * Inside AddMusicToMyPlaylistActivity the pages hold the activity's LocalMusicCommonAdapter,
	 * so the cast differs and the page listener is left on; otherwise each TopSongAdapter is
	 * unregistered and the page listener is removed.
	 */
	public void unRegisterReceiver() {
    	if(mContext instanceof AddMusicToMyPlaylistActivity){
			if(topSongPagerAdapter != null && topSongPagerAdapter.pagerContainer != null) {
				for (int i = 0; i < topSongPagerAdapter.pagerContainer.getChildCount(); i++) {
					View inflate = topSongPagerAdapter.pagerContainer.getChildAt(i);
					RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
					if (null != recyclerView && null != recyclerView.getAdapter()) {
						((LocalMusicCommonAdapter) recyclerView.getAdapter()).unRegisterReceiver();
					}
				}
			}
			return;
		}

		if(topSongPagerAdapter != null && topSongPagerAdapter.pagerContainer != null) {
			for (int i = 0; i < topSongPagerAdapter.pagerContainer.getChildCount(); i++) {
				View inflate = topSongPagerAdapter.pagerContainer.getChildAt(i);
				RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
				if (null != recyclerView && null != recyclerView.getAdapter()) {
					((TopSongAdapter) recyclerView.getAdapter()).unRegisterReceiver();
				}
			}
		}
		if(onPageChangeListener != null&&viewPagerSong!= null){
			viewPagerSong.removeOnPageChangeListener(onPageChangeListener);
		}
	}

	/**
	 * Does nothing inside AddMusicToMyPlaylistActivity. The page listener is put back only when a
	 * page container exists, and the listeners are cleared first, so it is never added twice.
	 */
	public void registerReceiver() {
    	if(mContext instanceof AddMusicToMyPlaylistActivity){
			return;
		}

		if(topSongPagerAdapter != null && topSongPagerAdapter.pagerContainer != null){
			for (int i = 0; i < topSongPagerAdapter.pagerContainer.getChildCount(); i++) {
				View inflate = topSongPagerAdapter.pagerContainer.getChildAt(i);
				RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
				if(null!=recyclerView && null!=recyclerView.getAdapter() ){
					TopSongAdapter adapter = (TopSongAdapter) recyclerView.getAdapter();
					adapter.registerReceiver();
				}

			}
			if(onPageChangeListener != null&&viewPagerSong!= null){
				viewPagerSong.clearOnPageChangeListeners();
				viewPagerSong.addOnPageChangeListener(onPageChangeListener);
			}
		}
	}

}
