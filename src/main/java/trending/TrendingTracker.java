/*
 * Sends analytics events for the Trending home categories. trackCategoryClick builds the event
 * name from the category title and picks the item id, recommender engine, engine version and item
 * type from the first element of the list that matches the category type. It then sends an item
 * click event through EvlTracker. trackMoreVisit sends a visit event carrying only the category id
 * and the network state.
 */
package trending;

import android.text.TextUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.home.adapter.NewMusicHomeTrendingAdapter;

import app.evl.tracking.EvlTracker;

public class TrendingTracker {

    public static void trackCategoryClick(TrendingHomeBean trendingHomeBean, String itemPageName, boolean more) {
        // A null bean sends nothing.
        if (trendingHomeBean == null) return;
        // Any exception thrown while building or sending, such as an empty list for the chosen
        // type, is caught, and no event is sent.
        try {
            // For example, mainTitle "Hot" gives "MH_TRENDING_CAT_Hot_CLICK", or
            // "MH_TRENDING_CAT_Hot_MORE_CLICK" when more is true.
            String name = "MH_TRENDING_CAT_" + trendingHomeBean.mainTitle + "_CLICK";
            if (more) {
                name = "MH_TRENDING_CAT_" + trendingHomeBean.mainTitle + "_MORE_CLICK";
            }

            EvtData evtData = new EvtData();
            evtData.setNetworkState();
            // Concatenating with an empty string turns the category id into its decimal text.
            evtData.setColGrpID(trendingHomeBean.categoryId + "");

            String itemID = null;
            String rcmdEngine = null;
            String rcmdEngineVersion = null;
            switch (trendingHomeBean.type) {
                case NewMusicHomeTrendingAdapter.ITEM_TYPE_SONGS:
                    // A label is only set for song categories, and only when a page name is given.
                    // With page name "Home" and more true, the label is
                    // "Trending_TrendingSongs_More_Home".
                    if (!TextUtils.isEmpty(itemPageName)) {
                        evtData.setLabel("Trending_TrendingSongs" + "_" + itemPageName);
                        if (more) {
                            evtData.setLabel("Trending_TrendingSongs" + "_More_" + itemPageName);
                        }
                    }

                    // Only the first item of the list is reported, and it needs the list to be
                    // non-empty.
                    itemID = trendingHomeBean.musics.get(0).getItemID();
                    rcmdEngine = trendingHomeBean.musics.get(0).getRcmdEngine();
                    rcmdEngineVersion = trendingHomeBean.musics.get(0).getRcmdEngineVersion();
                    evtData.setItemType(trendingHomeBean.musics.get(0).getBeanType() + "");
                    break;

                case NewMusicHomeTrendingAdapter.ITEM_TYPE_ARTISTS:
                    itemID = trendingHomeBean.artists.get(0).getItemID();
                    rcmdEngine = trendingHomeBean.artists.get(0).getRcmdEngine();
                    rcmdEngineVersion = trendingHomeBean.artists.get(0).getRcmdEngineVersion();
                    evtData.setItemType(trendingHomeBean.artists.get(0).getBeanType() + "");
                    break;

                case NewMusicHomeTrendingAdapter.ITEM_TYPE_RELEASES:
                // Releases share the album list, and updated playlists share the playlist list.
                case NewMusicHomeTrendingAdapter.ITEM_TYPE_ALBUMS:
                    itemID = trendingHomeBean.albums.get(0).getItemID();
                    rcmdEngine = trendingHomeBean.albums.get(0).getRcmdEngine();
                    rcmdEngineVersion = trendingHomeBean.albums.get(0).getRcmdEngineVersion();
                    evtData.setItemType(trendingHomeBean.albums.get(0).getBeanType() + "");
                    break;
                case NewMusicHomeTrendingAdapter.ITEM_TYPE_PLAYLISTS:
                case NewMusicHomeTrendingAdapter.ITEM_TYPE_UPDATED:
                    itemID = trendingHomeBean.playlists.get(0).getItemID();
                    rcmdEngine = trendingHomeBean.playlists.get(0).getRcmdEngine();
                    rcmdEngineVersion = trendingHomeBean.playlists.get(0).getRcmdEngineVersion();
                    evtData.setItemType(trendingHomeBean.playlists.get(0).getBeanType() + "");
                    break;
                case NewMusicHomeTrendingAdapter.ITEM_TYPE_SHOWS:
                    itemID = trendingHomeBean.shows.get(0).getItemID();
                    rcmdEngine = trendingHomeBean.shows.get(0).getRcmdEngine();
                    rcmdEngineVersion = trendingHomeBean.shows.get(0).getRcmdEngineVersion();
                    evtData.setItemType(trendingHomeBean.shows.get(0).getBeanType() + "");
                    break;
                case NewMusicHomeTrendingAdapter.ITEM_TYPE_EPISODES:
                    itemID = trendingHomeBean.episodes.get(0).getItemID();
                    rcmdEngine = trendingHomeBean.episodes.get(0).getRcmdEngine();
                    rcmdEngineVersion = trendingHomeBean.episodes.get(0).getRcmdEngineVersion();
                    evtData.setItemType(trendingHomeBean.episodes.get(0).getBeanType() + "");
                    break;

            }

            // For a type that matches no case, the id and engine fields stay null and the item
            // type is not set, but the event is still sent.
            evtData.setItemID(itemID);
            evtData.setRcmdEngine(rcmdEngine);
            evtData.setRcmdEngineVersion(rcmdEngineVersion);

            EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(name, evtData);

            EvlTracker.getInstance().sendEvent(evlEvent);

        } catch (Exception exception) {

        }
    }

    /**
     * Unlike the click tracker, this has no try block, so an exception from building or sending
     * reaches the caller.
     */
    public static void trackMoreVisit(int categoryId) {

        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(categoryId + "");

        EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData("MH_TRENDING_CAT_MORE_VISIT", evtData);

        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
