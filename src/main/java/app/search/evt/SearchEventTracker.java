/*
 * Static helpers for the search and discovery screens. Most of them build an EvtData payload, wrap
 * it in an EvlEvent whose id is built from the category or content name, and send it through the
 * EvlTracker singleton. Others build SourceEvtData objects that travel with navigation intents,
 * open the activity that matches a discovery content type, load discoveries and hot searches with
 * RxJava, and store search history, timestamps and content ids in preferences. The loaders run the
 * request on the io scheduler, deliver to the main thread, and tie each subscription to the
 * caller's CompositeDisposable so that clearing it cancels the request.
 */
package app.search.evt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesBean;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.HotSearchData;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.AllArtistActivity;
import com.obrerel.ui.genre.activity.DetailGenresActivity;
import com.obrerel.ui.genre.activity.GenresActivity;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.activity.DiscoverPodcastActivity;
import com.obrerel.ui.search.activity.MadeForYouActivity;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;

import app.ads.InterstitialAdManager;
import app.evl.tracking.EvlTracker;
import app.net.ApiClient;
import app.net.ErrorObserver;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SearchEventTracker {

    /**
     * defalut must be 0 or 1, because only those values build an id. Example: contentName "Pop",
     * beanName "Song" and defalut 1 give "DEFAULTSEARCHCATEGORY_Pop_Song_MORE_IMPRESS".
     */
    public static void trackCategoryImpress(Col col, int contentId, int contentType, String contentName, String beanName, int defalut) {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setContentId(contentId);
        data.setContentType(contentType);
        data.setContentName(contentName);
        data.setItemID(col.getItemID());
        data.setItemType(col.getBeanType());
        data.setRcmdEngine(col.getRcmdEngine());
        data.setRcmdEngineVersion(col.getRcmdEngineVersion());
        EvlEvent evlEvent = new EvlEvent();
        String evtId = null;
        if (defalut == 0) {
            evtId = "DEFAULTSEARCHCATEGORY_" + contentName + "_" + beanName + "_IMPRESS";
        } else if (defalut == 1) {
            evtId = "DEFAULTSEARCHCATEGORY_" + contentName + "_" + beanName + "_MORE_IMPRESS";
        }

        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat("ITEM");
        // Both ids built above end in IMPRESS, so the trigger is IMPRESS whenever this line is
        // reached.
        if (evtId.contains("IMPRESS")) {
            evlEvent.setEvtTrigger("IMPRESS");
        } else {
            evlEvent.setEvtTrigger("CLICK");
        }
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }


    public static void trackEvent(String evtId) {
        EvtData data = new EvtData();
        data.setNetworkState();
        // The factory builds the click event, and the only payload is the network state.
        EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData(evtId, data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    public static void trackDetailImpress(Col col, int contentId, String contentName) {
        if (col == null) {
            return;
        }
        EvtData data = new EvtData();
        data.setNetworkState();
        // The contentId argument is stored as the content type, and the item and engine fields
        // come from col.
        data.setContentType(contentId);
        data.setContentName(contentName);
        data.setItemID(col.getItemID());
        data.setItemType(col.getBeanType());
        data.setRcmdEngine(col.getRcmdEngine());
        data.setRcmdEngineVersion(col.getRcmdEngineVersion()+"");
        EvlEvent evlEvent = new EvlEvent();
        // The id is a fixed string that ends in _DETAIL_IMPRESS, so the IMPRESS branch below is
        // the one taken.
        String evtId = "DEFAULTSEARCHCATEGORY_" + contentName + "_DETAIL_IMPRESS";
        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat("ITEM");
        if (evtId.contains("IMPRESS")) {
            evlEvent.setEvtTrigger("IMPRESS");
        } else {
            evlEvent.setEvtTrigger("CLICK");
        }
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    public static void trackDiscoveryDetailImpress(Col col, DiscoveriesInfo discoveriesData) {
        if (discoveriesData == null || col == null) {
            return;
        }
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setContentType(discoveriesData.getContentType());
        data.setContentName(discoveriesData.getContentName());
        data.setItemID(col.getItemID());
        data.setItemType(col.getBeanType());
        // The recommendation engine fields come from discoveriesData, not from col; col supplies
        // only the item id and type.
        data.setRcmdEngine(discoveriesData.getRcmdEngine());
        data.setRcmdEngineVersion(discoveriesData.getRcmdEngineVersion()+"");
        EvlEvent evlEvent = new EvlEvent();
        String evtId = "DEFAULTSEARCHCATEGORY_" + discoveriesData.getContentName() + "_DETAIL_IMPRESS";
        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat("ITEM");
        if (evtId.contains("IMPRESS")) {
            evlEvent.setEvtTrigger("IMPRESS");
        } else {
            evlEvent.setEvtTrigger("CLICK");
        }
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    public static void trackDetailMoreClick(int categoryContentId, String categoryName, int contentId, String beanName, String subItemName) {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setContentType(categoryContentId);
        // The content name joins three parts with underscores. Example: "Charts", "Song" and "Top"
        // give "Charts_Song_Top".
        data.setContentName(categoryName + "_" + beanName + "_" + subItemName);
        data.setContentId(contentId);
        EvlEvent evlEvent = new EvlEvent();
        String evtId = "DEFAULTSEARCHCATEGORY_" + categoryName + "_DETAIL_MORE_CLICK";
        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat("ITEM");
        evlEvent.setEvtTrigger("CLICK");
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }


    public static void trackCategoryDetailImpress(Col col, int contentId, String categoryName, String beanName, String subItemName, boolean isMore) {
        if (col == null) {
            return;
        }
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setContentType(contentId);
        data.setContentName(categoryName + "_" + beanName + "_" + subItemName);
        data.setItemID(col.getItemID());
        data.setItemType(col.getBeanType());
        data.setRcmdEngine(col.getRcmdEngine());
        data.setRcmdEngineVersion(col.getRcmdEngineVersion()+"");
        EvlEvent evlEvent = new EvlEvent();
        String evtId = null;
        // isMore chooses between the _DETAIL_MORE_IMPRESS and _DETAIL_IMPRESS ids, and the trigger
        // is IMPRESS in both cases.
        if (isMore) {
            evtId = "DEFAULTSEARCHCATEGORY_" + categoryName + "_DETAIL_MORE_IMPRESS";
        } else {
            evtId = "DEFAULTSEARCHCATEGORY_" + categoryName + "_DETAIL_IMPRESS";
        }
        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat("ITEM");
        evlEvent.setEvtTrigger("IMPRESS");
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    public static void trackDiscoveryImpress(Col col, DiscoveriesInfo
            discoveriesData, boolean isMore) {
        if (discoveriesData == null || col == null) {
            return;
        }
        // Unlike most events in this class, this payload is built without setNetworkState.
        EvtData data = new EvtData();
        data.setContentType(discoveriesData.getContentType());
        data.setContentName(discoveriesData.getContentName());
        data.setItemID(col.getItemID());
        data.setItemType(col.getBeanType());
        data.setRcmdEngine(col.getRcmdEngine());
        data.setRcmdEngineVersion(col.getRcmdEngineVersion()+"");
        EvlEvent evlEvent = new EvlEvent();
        String evtId = null;
        if (isMore) {
            evtId = "DEFAULTSEARCHCATEGORY_" + discoveriesData.getContentName() + "_DETAIL_MORE_IMPRESS";
        } else {
            evtId = "DEFAULTSEARCHCATEGORY_" + discoveriesData.getContentName() + "_DETAIL_IMPRESS";
        }
        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat("ITEM");
        evlEvent.setEvtTrigger("IMPRESS");
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }


    public static void openSearch(Context context, String text) {
        if (context == null) {
            return;
        }
        // The extras give the search screen its query, a from_main_recent_search origin and an
        // empty source record.
        Intent intent = new Intent(context, OnLineSearchMainActivity.class);
        intent.putExtra("searchContent", text);
        intent.putExtra("come_from", "from_main_recent_search");
        intent.putExtra("SOURCE_EVTDATA_KEY", createSourceData());
        context.startActivity(intent);
    }

    public static void loadDiscoveries(CompositeDisposable mCompositeDisposable, int
            cacheTime, int channelversion, ResultCallback callback) {
        // The request runs on the io scheduler and its result is delivered on the main thread. On
        // both success and failure the callback receives true, and a failure passes null data.
        ApiClient.getMainApi().getDiscoveries(cacheTime, channelversion)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<DiscoveriesBean>() {

                    // Holds this subscription from onSubscribe until data arrives, so that exactly
                    // this entry can be removed from the composite.
                    Disposable disposable;

                    // Once data arrives, the subscription is passed to mCompositeDisposable.remove and
                    // the field is cleared; the failure path skips this step.
                    @Override
                    protected void onData(@NonNull DiscoveriesBean discoveriesBean) {
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.remove(disposable);
                        }
                        disposable = null;
                        if (callback != null) {
                            callback.onResult(discoveriesBean, true);
                        }
                    }

                    @Override
                    protected void onFailure(@NonNull ResultException e) {
                        // On failure the subscription stays in the composite until its owner
                        // clears or disposes it.
                        if (callback != null) {
                            callback.onResult(null, true);
                        }
                    }

                    // When the subscription starts, it is passed to mCompositeDisposable.add if one
                    // was given.
                    @Override
                    public void onSubscribe(Disposable b) {
                        super.onSubscribe(b);
                        this.disposable = b;
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.add(b);
                        }
                    }
                });
    }


    public static void loadHotSearch(CompositeDisposable mCompositeDisposable, HotSearchCallback
            callback) {
        // The same subscribe-and-remove pattern as loadDiscoveries, with an extra step that caches
        // the result before it is delivered.
        ApiClient.getMainApi().getHotSearch()
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<HotSearchData>() {
                    @Override
                    public void accept(HotSearchData hotSearchData) throws Exception {
                        // This runs on the io thread before the switch to the main thread. Only
                        // responses with non-null data are saved to ItemCache, and the callback
                        // still receives every response.
                        if (hotSearchData != null && hotSearchData.getData() != null) {
                            ItemCache.getInstance().saveHotSearch(hotSearchData);
                        }
                    }
                })
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<HotSearchData>() {

                    Disposable disposable;

                    @Override
                    protected void onData(@NonNull HotSearchData HotSearchData) {
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.remove(disposable);
                        }
                        disposable = null;
                        if (callback != null) {
                            callback.onResult(HotSearchData, true);
                        }
                    }

                    @Override
                    protected void onFailure(@NonNull ResultException e) {
                        if (callback != null) {
                            callback.onResult(null, true);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable b) {
                        super.onSubscribe(b);
                        this.disposable = b;
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.add(b);
                        }
                    }
                });
    }

    public static SourceEvtData createSourceData() {
        // Returns an empty source record with no sources set.
        return new SourceEvtData();
    }

    public static SourceEvtData createDownloadSourceData(int discoveryId, String channnelName) {

        // Three of the four strings are built from the channel name. Example: id 12 and channel
        // "Mix" give "S_D_Mix", "S_D_Mix", "" and "S_D_Mix_DownloadAll", with content id "12".
        SourceEvtData data = new SourceEvtData("S_D_" + channnelName, "S_D_" + channnelName, "", "S_D_" + channnelName + "_DownloadAll");
        data.setContentId("" + discoveryId);
        return data;
    }

    public static SourceEvtData createPlaySourceData(String discoveryName) {
        return new SourceEvtData("S_D_" + discoveryName, "S_D_" + discoveryName);
    }

    //From Search charts Artist
    public static SourceEvtData searchChartsArtistSource() {
        SourceEvtData data = new SourceEvtData();
        // All four sources get the same label, so every action started from the artist chart is
        // attributed to it.
        data.setVisitSource("SearchCharts_Artist");
        data.setPlaySource("SearchCharts_Artist");
        data.setClickSource("SearchCharts_Artist");
        data.setDownloadSource("SearchCharts_Artist");
        return data;
    }

    //From Search charts Song
    public static SourceEvtData searchChartsSongSource() {
        SourceEvtData data = new SourceEvtData();
        data.setVisitSource("SearchCharts_Song");
        data.setPlaySource("SearchCharts_Song");
        data.setClickSource("SearchCharts_Song");
        data.setDownloadSource("SearchCharts_Song");
        return data;
    }


    /**
     * The content type chooses the screen to open, from 1 to 7. Every intent carries a download
     * source built from the content id and name.
     */
    public static void openDiscoveryContent(Activity activity, DiscoveriesInfo discoveriesData) {
        if (discoveriesData == null || activity == null) {
            return;
        }
        String contentName = discoveriesData.getContentName();
        int contentId = discoveriesData.getContentId();
        int contentType = discoveriesData.getContentType();

        switch (contentType) {
            case 1:
                // Type 1 opens a collection by its colId, converted to a string.
                DetailColActivity.startByColId(activity, discoveriesData.getColId() + "", createDownloadSourceData(contentId, contentName), true);
                break;
            case 2:
                Intent intent = new Intent(activity, ColsMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupValue", "discovery_playlist");
                bundle.putInt("discovery_content_id", contentId);
                bundle.putSerializable("SOURCE_EVTDATA_KEY", createDownloadSourceData(contentId, contentName));
                // Type 2 passes its extras inside a Bundle under "data", including the whole
                // DiscoveriesInfo, instead of placing them directly on the intent.
                bundle.putSerializable("discovery_data", discoveriesData);
                intent.putExtra("data", bundle);
                activity.startActivity(intent);
                break;
            case 3:
                Intent mixIntent = new Intent(activity, DetailGenresActivity.class);
                mixIntent.putExtra("groupType", "discovery_mix");
                mixIntent.putExtra("discovery_content_id", contentId);
                mixIntent.putExtra("contentName", contentName);
                mixIntent.putExtra("category", contentName);
                mixIntent.putExtra("SOURCE_EVTDATA_KEY", createDownloadSourceData(contentId, contentName));
                activity.startActivity(mixIntent);
                break;
            case 4:
                Intent stationIntent = new Intent(activity, GenresActivity.class);
                stationIntent.putExtra("groupType", "discovery_Stations_by_genre");
                stationIntent.putExtra("discovery_content_id", contentId);
                stationIntent.putExtra("contentType", contentType);
                stationIntent.putExtra("contentName", contentName);
                stationIntent.putExtra("SOURCE_EVTDATA_KEY", createDownloadSourceData(contentId, contentName));
                activity.startActivity(stationIntent);
                break;
            case 5:
                Intent artistIntent = new Intent(activity, AllArtistActivity.class);
                artistIntent.putExtra("groupType", "search_all_artists");
                artistIntent.putExtra("discovery_content_id", contentId);
                artistIntent.putExtra("contentType", contentType);
                artistIntent.putExtra("contentName", contentName);
                artistIntent.putExtra("SOURCE_EVTDATA_KEY", createDownloadSourceData(contentId, contentName));
                activity.startActivity(artistIntent);
                break;
            case 6:
                Intent madeIntent = new Intent(activity, MadeForYouActivity.class);
                madeIntent.putExtra("discovery_content_id", contentId);
                madeIntent.putExtra("contentType", contentType);
                madeIntent.putExtra("contentName", contentName);
                madeIntent.putExtra("SOURCE_EVTDATA_KEY", createDownloadSourceData(contentId, contentName));
                madeIntent.putExtra("col_group_id", 0);
                activity.startActivity(madeIntent);
                break;
            case 7:
                Intent podcastIntent = new Intent(activity, DiscoverPodcastActivity.class);
                podcastIntent.putExtra("discovery_content_id", contentId);
                podcastIntent.putExtra("contentType", contentType);
                podcastIntent.putExtra("contentName", contentName);
                podcastIntent.putExtra("SOURCE_EVTDATA_KEY", createDownloadSourceData(contentId, contentName));
                activity.startActivity(podcastIntent);
                break;
        }

        // This runs after the switch for any content type, including types outside 1 to 7 for
        // which nothing was opened.
        InterstitialAdManager.getInstance().triggerInterstitial(3);
    }

    public static void saveSearchHistory(List<String> list) {
        String newStr = "";
        // Joins the entries with commas and adds no separator after the last one. Example:
        // ["a","b","c"] gives "a,b,c", and an empty list stores "".
        for (int i = 0; i < list.size(); i++) {
            newStr += list.get(i);
            if (i != list.size() - 1) {
                newStr += ",";
            }
        }
        PreferenceUtils.putString("search_history", newStr);
    }

    public static void saveDiscoveriesContentId(SourceEvtData mSourceEvtData) {
        if (mSourceEvtData != null) {
            // Saves the content id of the source record, such as the one set by
            // createDownloadSourceData; a null record saves nothing.
            PreferenceUtils.putString("search_discoveries_content_id_key", mSourceEvtData.getContentId());
        }
    }

    public static void saveSearchCoolTime() {
        // Stores the current wall-clock time in milliseconds since the epoch.
        PreferenceUtils.putLong("search_main_cool_time_key", System.currentTimeMillis());
    }

    public static void trackDiscoveryVisit(DiscoveriesInfo data) {
        if (data == null) {
            return;
        }
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setContentId(data.getContentId());
        evtData.setContentType(data.getContentType());
        evtData.setContentName(data.getContentName());
        EvlEvent evlEvent = new EvlEvent();
        // The id, category and trigger are fixed, so visits differ only by the content fields in
        // the payload.
        evlEvent.setEvtID("DEFAULTSEARCHCATEGORY_VISIT");
        evlEvent.setEvtCat("DISCOVERIES");
        evlEvent.setEvtTrigger("VISIT");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
