/*
 * Binds a genre detail screen as a list of rows, each holding a nested RecyclerView of artists
 * (item type 0), albums (1) or playlists (2). convert picks the row kind, calls buildItemTitle for
 * the title and its "more" click, then convertArtists or convertCols builds or reuses the inner
 * adapter. The inner adapter is stored in innerAdapterMap, so the tracking calls at the end of the
 * class can pass visibility checks and resets down to every nested list. The setters (groupType,
 * contentId, srList, contentType, contentName, sourceEvtData, discoveriesInfo) should be called
 * before rows are bound. The inner adapters copy these values at bind time, while the click
 * handlers read them when tapped.
 */
package com.obrerel.ui.genre.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.GenresDetail;
import com.obrerel.ui.genre.activity.GenresAlbumsOrPlaylistActivity;
import com.obrerel.ui.genre.activity.GenresArtistsActivity;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.galviza.obrerel.lite.R;

import app.recyclerview.EdgeSpacingDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;

import app.evl.tracking.EvlTracker;
import app.search.evt.SearchEventTracker;

public class DetailGenresAdapter extends TrackPointMultiAdapter<GenresDetail> {

    /**
     * The albums and playlists constants are sent as the "type" extra to
     * GenresAlbumsOrPlaylistActivity. convert passes the same words as string literals for its
     * tags.
     */
    public static String TYPE_ARTISTS = "ARTISTS";
    public static String TYPE_ALBUMS = "ALBUMS";
    public static String TYPE_PLAYLISTS = "PLAYLISTS";

    private Context context;
    private int categoryID;
    private String groupType;
    private int contentId;
    private String srList;
    private int contentType;
    private String contentName;
    private String categoryName;
    private SourceEvtData sourceEvtData;
    /**
     * Span count of the grid used for album and playlist rows.
     */
    public static final int COLUMNS = 3;
    private DiscoveriesInfo discoveriesInfo;
    /**
     * Maps each row's layout position to its inner adapter so the tracking overrides can reach the
     * nested lists. Binding a position again replaces its entry.
     */
    private WeakHashMap<Integer, TrackPointAdapter> innerAdapterMap = new WeakHashMap<>();

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * All three item types use the same horizontal-recycler layout. The type only decides what
     * convert puts inside it.
     */
    public DetailGenresAdapter(Context context, List<GenresDetail> data, String categoryName,
                               int categoryID, RecyclerView recyclerView) {
        super(data);

        this.context = context;
        this.categoryName = categoryName;
        this.categoryID = categoryID;
        addItemType(0, R.layout.recycler_horizontal);
        addItemType(1, R.layout.recycler_horizontal);
        addItemType(2, R.layout.recycler_horizontal);
    }

    public void setDiscoveriesInfo(DiscoveriesInfo discoveriesInfo) {
        this.discoveriesInfo = discoveriesInfo;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setSrList(String srList) {
        this.srList = srList;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, GenresDetail item) {
        mVisibilityTracker.trackItem(helper.itemView(), helper.layoutPosition(), item, 10, 2);
        // The row layout's nested list. It is reused across binds of the same holder, so the
        // convert helpers check for an existing adapter on it.
        RecyclerView recyclerView = (RecyclerView) helper.getViewOrNull(R.id.recycler);
        // Keeps the inner list from taking part in the outer list's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        int itemType = item.getItemType();
        TrackPointAdapter adapter = null;
        switch (itemType) {
            case 0:
                String title = context.getResources().getString(R.string.artists);
                buildItemTitle(helper, title, itemType, 0, item, "ARTISTS");
                // The artists row is always built, even for an empty or null list. convertArtists
                // copes with both.
                adapter = convertArtists(helper, recyclerView, item, title, "ARTISTS");
                break;
            case 1:
                String title2 = context.getResources().getString(R.string.albums);
                // The colType of the album list's items, read from its first item. An empty list
                // gives the row no new title, click handler or inner adapter.
                if (!item.getAlbums().isEmpty()) {
                    buildItemTitle(helper, title2, itemType,
                            item.getAlbums().get(0).getColType(), item, "ALBUMS");
                    adapter = convertCols(helper, recyclerView, itemType, item, title2, "ALBUMS");
                }
                break;
            case 2:
                String title3 = context.getResources().getString(R.string.playlists);
                // Same rule as for albums, for the playlist list.
                if (!item.getPlaylists().isEmpty()) {
                    buildItemTitle(helper, title3, itemType,
                            item.getPlaylists().get(0).getColType(), item, "PLAYLISTS");
                    adapter = convertCols(helper, recyclerView, itemType, item, title3, "PLAYLISTS");
                }
                break;
        }
        // A row that produced no inner adapter (an empty album or playlist list) leaves any
        // earlier map entry for that position in place.
        if (adapter != null) {
            innerAdapterMap.put(helper.layoutPosition(), adapter);
        }

    }


    /**
     * 构建每一行的标题等
     *
     * @param helper
     * @param title
     */
    private void buildItemTitle(BaseViewHolderEx helper, String title, int itemType, int colType, GenresDetail genresDetail, String tag) {
        TextView titleTxt = (TextView) helper.getViewOrNull(R.id.title_text);
        LinearLayout layoutMore = (LinearLayout) helper.getViewOrNull(R.id.layoutMore);
        titleTxt.setText(title);
        // Picks the list that matches the row kind. It is copied into a final local so the click
        // listener can test whether the list is non-empty before sending tracking events.
        List dataList = new ArrayList();
        if (itemType == 0) {
            dataList = genresDetail.getArtists();
        } else if (itemType == 1) {
            dataList = genresDetail.getAlbums();
        } else if (itemType == 2) {
            dataList = genresDetail.getPlaylists();
        }
        final List finalDataList = dataList;
        // Each bind replaces the listener. itemType, title, colType and genresDetail are captured
        // from this bind, while groupType, contentId and the other fields are read when the click
        // happens.
        layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                if (itemType == 0) {
                    intent = new Intent(context, GenresArtistsActivity.class);
                    // The source label joins the category name and the list kind. For example,
                    // categoryName "Rock" gives "Icon_Genres_Rock_ARTISTS" for both values.
                    intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Icon_Genres_" + categoryName + "_ARTISTS",
                            "Icon_Genres_" + categoryName + "_ARTISTS"));
                } else if (itemType == 1) {
                    intent = new Intent(context, GenresAlbumsOrPlaylistActivity.class);
                    intent.putExtra("type", TYPE_ALBUMS);
                    intent.putExtra("strTitle", title);
                    intent.putExtra("discovery_mix_col_type", colType);
                    intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Icon_Genres_" + categoryName + "_ALBUMS",
                            "Icon_Genres_" + categoryName + "_ALBUMS"));
                } else if (itemType == 2) {
                    intent = new Intent(context, GenresAlbumsOrPlaylistActivity.class);
                    intent.putExtra("type", TYPE_PLAYLISTS);
                    intent.putExtra("strTitle", title);
                    intent.putExtra("discovery_mix_col_type", colType);
                    intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Icon_Genres_" + categoryName + "_PLAYLISTS",
                            "Icon_Genres_" + categoryName + "_PLAYLISTS"));
                }
                // groupType decides the extra payload. Both discovery branches overwrite the
                // SOURCE_EVTDATA_KEY extra set above.
                if ("discovery_mix".equals(groupType)) {
                    intent.putExtra("groupType", groupType);
                    intent.putExtra("discovery_content_id", contentId);
                    intent.putExtra("discovery_data", genresDetail.getDiscoveriesInfo());
                    intent.putExtra("isMore", true);

                    if (finalDataList != null && finalDataList.size() > 0) {
                        // The click event is sent only when the row's list has items, and
                        // addTrackPointDataClick skips a null DiscoveriesInfo.
                        addTrackPointDataClick(genresDetail.getDiscoveriesInfo());
                    }
                    // Any exception, such as a non-numeric content id or a null sourceEvtData,
                    // leaves the parent source id at 0.
                    int parentSourceId = 0;
                    try {
                        parentSourceId = Integer.parseInt(sourceEvtData.getContentId());
                    } catch (Exception e) {
                    }
                    intent.putExtra("SOURCE_EVTDATA_KEY", SearchEventTracker.createDownloadSourceData
                            (parentSourceId, genresDetail.getDiscoveriesInfo() != null
                                    ? genresDetail.getDiscoveriesInfo().getContentName() : null));

                } else if ("discovery_Stations_by_genre".equals(groupType)) {

                    intent.putExtra("groupType", groupType);
                    intent.putExtra("discovery_content_id", contentId);
                    intent.putExtra("contentType", contentType);
                    intent.putExtra("contentName", contentName);
                    intent.putExtra("category", srList);


                    // The tag is "ARTISTS", "ALBUMS" or "PLAYLISTS", as passed in from convert.
                    intent.putExtra("type", tag);

                    intent.putExtra("isMore", true);
                    intent.putExtra("SOURCE_EVTDATA_KEY",
                            getSourceEvtDataBySearchGenres(sourceEvtData, groupType, tag));

                    if (finalDataList != null && finalDataList.size() > 0) {
                        SearchEventTracker.trackDetailMoreClick(contentType, contentName, contentId, srList, tag);
                    }
                } else {
                    // Any other group type sends an impression label, e.g. srList "X" and title
                    // "Albums" give "X_CAT_Albums".
                    intent.putExtra("impressData", srList + "_CAT_" + title);
                }
                // Every branch sends the category id before starting the chosen activity.
                intent.putExtra("categoryID", categoryID);
                context.startActivity(intent);
            }
        });
    }


    /**
     * 艺人
     *
     * @param helper
     * @param recyclerView
     * @param data
     * @param title
     */
    private GenresArtistsAdapter convertArtists(BaseViewHolderEx helper, RecyclerView recyclerView,
                                                GenresDetail data, String title, String tag) {

        // On a rebind the adapter created on the first bind is kept and only its list is swapped.
        // A fresh adapter also gets a horizontal linear layout manager.
        GenresArtistsAdapter adapter = (GenresArtistsAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new GenresArtistsAdapter(context, R.layout.genres_artists_item,
                    data.getArtists(), title);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setList(data.getArtists());
        }
        // Removes the edge-spacing decorations left by earlier binds, walking backwards so
        // removals don't shift the indexes still to visit. Without this, spacing would pile up on
        // each rebind.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof EdgeSpacingDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        // The decoration gets the item count, or 1 when the artists list is null.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(getContext(),
                data.getArtists() != null ? data.getArtists().size() : 1));

        // For the two discovery group types, the inner adapter gets its tracking settings only
        // when the list has items. An empty list leaves whatever settings it had before. Other
        // group types get a fixed "Icon_Genres_" source label.
        if ("discovery_mix".equals(groupType) || "discovery_Stations_by_genre".equals(groupType)) {

            if (data.getArtists() == null || data.getArtists().size() <= 0) {

            } else {

                // The stations group gets source data with srList and the tag appended. The mix
                // group gets this adapter's own sourceEvtData unchanged.
                if ("discovery_Stations_by_genre".equals(groupType)) {
                    adapter.setSourceEvtData(getSourceEvtDataBySearchGenres(sourceEvtData, groupType, tag));
                } else {
                    adapter.setSourceEvtData(getSourceEvtData());
                }
                adapter.setDiscoveriesInfo(discoveriesInfo);
                adapter.setGroupType(groupType);
                adapter.setType(tag);
                adapter.setCategory(srList);
                adapter.setContentType(contentType);
                adapter.setContentName(contentName);
                adapter.setMore(false);
                // Starts the inner adapter's tracking on the nested list with more-mode off.
                adapter.initTrackPointData(recyclerView, null, null, true);
            }
        } else {
            // For example, categoryName "Rock" and tag "ARTISTS" give "Icon_Genres_Rock_ARTISTS".
            adapter.setSourceEvtData(new SourceEvtData("Icon_Genres_" + categoryName + "_" + tag,
                    "Icon_Genres_" + categoryName + "_" + tag));
        }
        return adapter;
    }


    /**
     * 构建专辑、歌单
     *
     * @param helper
     * @param recyclerView
     * @param itemType
     * @param item
     * @param title
     */
    private ColAdapter convertCols(BaseViewHolderEx helper, RecyclerView recyclerView, int itemType,
                                   GenresDetail item, String title, String tag) {
        // Chooses the albums or playlists list. Any other item type leaves an empty list.
        List<Col> cloumns = new ArrayList<>();
        if (itemType == 1) {
            cloumns = item.getAlbums();
        } else if (itemType == 2) {
            cloumns = item.getPlaylists();
        }
        // Like convertArtists, this reuses the adapter already on the nested list. A first bind
        // creates a ColAdapter laid out as a vertical grid of COLUMNS columns, so 6 cols fill 2
        // rows of 3.
        ColAdapter homeAlbumAdapter = (ColAdapter) recyclerView.getAdapter();
        if (homeAlbumAdapter == null) {
            homeAlbumAdapter = new ColAdapter(context, cloumns, R.layout.col_item_small);
            homeAlbumAdapter.setItemSize(6);
            homeAlbumAdapter.setImageScene("_200_200.");
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, COLUMNS,
                    RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(homeAlbumAdapter);
        } else {
            homeAlbumAdapter.setList(cloumns);
        }
        // Sets a 14dp horizontal padding on the grid on every bind.
        recyclerView.setPadding(DensityUtils.dpToPx(context, 14.0F), 0,
                DensityUtils.dpToPx(context, 14.0F), 0);

        // The same tracking rules as convertArtists: discovery groups configure tracking only for
        // a non-empty list, and other groups get an "Icon_Genres_" label built from the category
        // and tag.
        if ("discovery_mix".equals(groupType) || "discovery_Stations_by_genre".equals(groupType)) {
            if (cloumns == null || cloumns.size() <= 0) {

            } else {

                if ("discovery_Stations_by_genre".equals(groupType)) {
                    homeAlbumAdapter.setSourceEvtData(getSourceEvtDataBySearchGenres(sourceEvtData, groupType, tag));
                } else {
                    homeAlbumAdapter.setSourceEvtData(getSourceEvtData());
                }
                homeAlbumAdapter.setDiscoveriesInfo(discoveriesInfo);
                homeAlbumAdapter.setGroupType(groupType);
                homeAlbumAdapter.setType(tag);
                homeAlbumAdapter.setCategory(srList);
                homeAlbumAdapter.setContentType(contentType);
                homeAlbumAdapter.setContentName(contentName);
                homeAlbumAdapter.setMore(false);
                homeAlbumAdapter.initTrackPointData(recyclerView, null, null, true);
            }
        } else {

            homeAlbumAdapter.setSourceEvtData(new SourceEvtData("Icon_Genres_" + categoryName + "_" + tag,
                    "Icon_Genres_" + categoryName + "_" + tag));
        }
        return homeAlbumAdapter;
    }


    /**
     * Sends a DISCOVERIES click event built from the row's DiscoveriesInfo. For example, content
     * name "Jazz" gives the event id "DEFAULTSEARCHCATEGORY_Jazz_DETAIL_MORE_CLICK".
     */
    private void addTrackPointDataClick(DiscoveriesInfo discoveriesInfo) {
        if (discoveriesInfo == null) return;
        EvtData evtData = new EvtData();
        evtData.setContentType(discoveriesInfo.getContentType());
        evtData.setContentName(discoveriesInfo.getContentName());
        evtData.setContentId(discoveriesInfo.getContentId());

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID("DEFAULTSEARCHCATEGORY" + "_" + discoveriesInfo.getContentName() + "_DETAIL_MORE_CLICK");
        evlEvent.setEvtCat("DISCOVERIES");
        evlEvent.setEvtTrigger("CLICK");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Always returns a new object. For the stations group it copies the download, sing, follow and
     * click sources, and appends "_" + srList + "_" + tag to the play and visit sources: play
     * source "P", srList "Rock" and tag "ALBUMS" give "P_Rock_ALBUMS". A null source or another
     * group type returns an empty SourceEvtData.
     */
    private SourceEvtData getSourceEvtDataBySearchGenres(SourceEvtData sourceEvtData, String groupType, String tag) {
        SourceEvtData sourceEvtData1 = new SourceEvtData();
        if (sourceEvtData != null) {
            if ("discovery_Stations_by_genre".equals(groupType)) {
                sourceEvtData1.setDownloadSource(sourceEvtData.getDownloadSource());
                sourceEvtData1.setSingSource(sourceEvtData.getSingSource());
                sourceEvtData1.setFollowSource(sourceEvtData.getFollowSource());
                sourceEvtData1.setClickSource(sourceEvtData.getClickSource());
                String eventString = "_" + srList+"_"+tag;
                String playSource = sourceEvtData.getPlaySource()+eventString;
                String visitSource = sourceEvtData.getVisitSource()+eventString;
                sourceEvtData1.setPlaySource(playSource);
                sourceEvtData1.setVisitSource(visitSource);
            }
        }
        return sourceEvtData1;
    }

    /**
     * Runs the outer list's own check first, then repeats it on every inner adapter still held in
     * the map.
     */
    @Override
    public void checkVisibility(boolean scrolled) {
        super.checkVisibility(scrolled);
        Collection<TrackPointAdapter> adapters = innerAdapterMap.values();
        for (TrackPointAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.checkVisibility(scrolled);
            }
        }
    }

    /**
     * Clears tracked views on the outer list and then on each stored inner adapter.
     */
    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        Collection<TrackPointAdapter> adapters = innerAdapterMap.values();
        for (TrackPointAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.clearTrackPointAllViewsData();
            }
        }
    }

    /**
     * Passes the reset down to each stored inner adapter after resetting the outer list.
     */
    @Override
    public void resetTrackView(boolean visible) {
        super.resetTrackView(visible);
        Collection<TrackPointAdapter> adapters = innerAdapterMap.values();
        for (TrackPointAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.resetTrackView(visible);
            }
        }
    }
}
