package com.obrerel.ui.search.fragment;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.SearchMainMultipleItem;
import com.obrerel.model.HotSearchArtistInfo;
import com.obrerel.model.HotSearchInfo;
import com.obrerel.model.HotSearchMusicInfo;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.artist.activity.AllArtistActivity;
import com.obrerel.ui.genre.activity.GenresActivity;
import com.obrerel.ui.search.activity.DiscoverPodcastActivity;
import com.obrerel.ui.search.activity.DiscoverPodcastTabEditActivity;
import com.obrerel.ui.search.activity.MadeForYouActivity;
import com.obrerel.ui.search.activity.TopSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.ApiClient;

/**
 * The Search tab shows the hot searches and discoveries of the server; the songs chart opens the
 * top searches; the discoveries open their lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMainFragmentTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Searches depth first, checking a view before its children, for the first view whose tag is
     * an instance of type. It returns null when none matches, and callers treat that as not yet
     * laid out.
     */
    private static View withTag(View view, Class<?> type) {
        if (type.isInstance(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Search tab's list, after tapping the tab on the main screen. */
    private static RecyclerView searchTab(MainActivity main) {
        AccountFixture.layOut(main);
        // The bottom tab layout's children are taken by tab index, so child TAB_SEARCH is the
        // Search tab's button.
        AccountFixture.tap(((ViewGroup) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_SEARCH));
        // Idling lets the work the tap posted run, so getCurrentFragment reflects the tap.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getCurrentFragment();
        assertTrue(tab instanceof SearchMainFragment);
        return tab.getView().findViewById(R.id.search_main_recyclerview);
    }

    /** The search tab's "More to explore" cards, once the row has arrived and is scrolled into view. */
    public static RecyclerView discoveryCards(MainActivity main) throws InterruptedException {
        RecyclerView list = searchTab(main);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int[] position = {-1};
        waitUntil(() -> {
            for (int i = 0; i < rows.getData().size(); i++) {
                // The last matching row wins. Adapter positions count the header views first, so a
                // discoveries item at data index 2 below one header sits at position 3.
                if (((SearchMainMultipleItem) rows.getData().get(i)).getItemType() == SearchMainMultipleItem.LAYOUT_ITEM_TYPE_DISCOVERIES) {
                    position[0] = rows.getHeaderLayoutCount() + i;
                }
            }
            // The position stays -1 until a discoveries row exists, which keeps the wait going.
            return position[0] >= 0;
        });
        // Scrolling and laying out again come first because findViewHolderForAdapterPosition only
        // finds holders for rows that are laid out.
        list.scrollToPosition(position[0]);
        AccountFixture.layOut(main);
        return list.findViewHolderForAdapterPosition(position[0]).itemView.findViewById(R.id.recycler);
    }

    /** The screen the given one started, set up as the phone does it. */
    private static Activity started(Activity from) throws ClassNotFoundException {
        // Fails if the given screen started nothing. The intent's component class name is loaded
        // by reflection and must be an Activity subclass.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        // Building with the captured intent gives the new screen the same extras the app passed.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    @Test
    public void searchTabShowsHotSearchesAndDiscoveries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = searchTab(main);
        List<Integer> rows = new ArrayList<>();
        waitUntil(() -> {
            // The list is cleared on each poll, so item types from an earlier, shorter data set
            // don't linger.
            rows.clear();
            for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                rows.add(((SearchMainMultipleItem) item).getItemType());
            }
            return rows.contains(SearchMainMultipleItem.LAYOUT_ITEM_TYPE_DISCOVERIES)
                    && rows.contains(SearchMainMultipleItem.LAYOUT_ITEM_TYPE_HOT_SEARCH_SONG_AND_ARTIST);
        });

        // laid out as on a phone: the songs chart's title, in the chart pager, opens the chart
        View[] songsChart = new View[1];
        // The assignment inside the condition keeps the last head found, and each poll lays the
        // main window out again before searching.
        waitUntil(() -> (songsChart[0] = withTag(AccountFixture.layOut(main), HotSearchMusicInfo.class)) != null);
        AccountFixture.tap(AccountFixture.scrolledTo(songsChart[0]));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TopSearchActivity.class.getName(), started.getComponent().getClassName());
        // The songs chart is page 0 of the top searches; -1 is what a missing extra would give.
        assertEquals(0, started.getIntExtra("position", -1));
        TopSearchActivity top = Robolectric.buildActivity(TopSearchActivity.class, started).setup().get();
        int served = ApiClient.getMainApi().getTopSearchSongs().blockingFirst().getData().getMusics().size();
        RecyclerView[] songs = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : top.getSupportFragmentManager().getFragments()) {
                if (f instanceof TopSearchSongFragment && f.getView() != null) {
                    songs[0] = f.getView().findViewById(R.id.recycler_layout);
                    // Returns on the first song fragment that has a view, and succeeds only once
                    // its adapter holds exactly the served number of songs.
                    return songs[0].getAdapter() != null && ((BaseQuickAdapter<?, ?>) songs[0].getAdapter()).getData().size() == served;
                }
            }
            return false;
        });
        // the rows' ranks, the top three in their own colour, read on the page
        AccountFixture.layOut(top);
        AccountFixture.assertTextsRead(songs[0]);
    }

    @Test
    public void chartsShowTheirTitlesAndTheirRowsRead() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        searchTab(main);
        HotSearchInfo served = ApiClient.getMainApi().getHotSearch().blockingFirst().getData();
        // the songs and the artists chart, the pager's two pages, each with its rows laid out
        View[] heads = new View[2];
        RecyclerView[] lists = new RecyclerView[2];
        waitUntil(() -> {
            View root = AccountFixture.layOut(main);
            heads[0] = withTag(root, HotSearchMusicInfo.class);
            heads[1] = withTag(root, HotSearchArtistInfo.class);
            for (int i = 0; i < 2; i++) {
                // Each chart's list is looked up under its head's parent, the page, because both
                // pages use the same list id.
                lists[i] = heads[i] == null ? null : ((View) heads[i].getParent()).findViewById(R.id.hot_search_song_and_artist_list);
            }
            // Both lists need laid-out children, not just data, before their titles and text
            // colours are compared.
            return lists[0] != null && lists[0].getChildCount() > 0 && lists[1] != null && lists[1].getChildCount() > 0;
        });
        assertEquals(served.getMusicInfo().getTitle(), ((TextView) heads[0].findViewById(R.id.title_text)).getText().toString());
        assertEquals(served.getArtistInfo().getTitle(), ((TextView) heads[1].findViewById(R.id.title_text)).getText().toString());
        for (int i = 0; i < 2; i++) {
            View page = (View) heads[i].getParent();
            // the title, update time and More on the cover placeholder drawn behind them
            int cover = ((ColorDrawable) ((ImageView) page.findViewById(R.id.cover_iv)).getDrawable()).getColor();
            for (int id : new int[]{R.id.title_text, R.id.update_time_tv, R.id.title_more_tt}) {
                TextView text = page.findViewById(id);
                // Each text must be non-empty, because an empty text would pass a readability
                // check trivially.
                assertTrue(text.getText().length() > 0);
                AccountFixture.assertTextsRead(text, cover);
            }
            AccountFixture.assertTextsRead(lists[i]);
        }
    }

    @Test
    public void moreToExploreOpensGenresArtistsMadeForYouAndPodcastsWithTheirTabEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = discoveryCards(main);
        List<?> discoveries = ((BaseQuickAdapter<?, ?>) cards.getAdapter()).getData();

        // content types 4-7 open the genres, all artists, made for you and discover podcasts, each listing the server's items
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < discoveries.size(); i++) {
            // Cards below type 4 are skipped. On this inner list the loop index i is used directly
            // as the adapter position.
            if (((DiscoveriesInfo) discoveries.get(i)).getContentType() < 4) {
                continue;
            }
            cards.scrollToPosition(i);
            AccountFixture.layOut(main);
            AccountFixture.tap(AccountFixture.scrolledTo(cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.discoveries_item_layout)));
            // started fails if the tap launched nothing, so every card counted here must open a
            // screen.
            Activity screen = started(main);
            opened.add(screen.getClass());
            // the podcast tabs show their first tab 300 ms after they arrive
            waitUntil(() -> {
                // Each poll advances the clock by 25 ms so delayed posts, such as the podcast
                // tabs' 300 ms, come due. The wait ends once largestList reports more than zero
                // for the screen.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                return largestList(screen.getWindow().getDecorView()) > 0;
            });
            if (screen instanceof DiscoverPodcastActivity) {
                AccountFixture.assertShowsRows(screen, screen.findViewById(R.id.pull_to_refresh_listview));
                AccountFixture.assertTextsRead(screen);
                // The tab count is the size of the data array in the server's podcast-tabs reply.
                int tabs = ApiClient.getMainApi().getPodcastTabs().blockingFirst().getAsJsonArray("data").size();
                AccountFixture.tap(screen.findViewById(R.id.iv_discover_podcast_tab_edit));
                Activity editor = started(screen);
                assertTrue(editor instanceof DiscoverPodcastTabEditActivity);
                // The editor's largest list must hold one entry per served tab.
                assertEquals(tabs, largestList(editor.getWindow().getDecorView()));
            }
        }
        // The expected order follows the card order, so a reordered or missing card fails here.
        assertEquals(Arrays.asList(GenresActivity.class, AllArtistActivity.class, MadeForYouActivity.class,
                DiscoverPodcastActivity.class), opened);
    }
}
