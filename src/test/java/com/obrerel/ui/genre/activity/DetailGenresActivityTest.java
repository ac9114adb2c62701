/*
 * Walks from the genres screen into a genre's detail and its section lists, comparing what each
 * screen shows with what the rule's server returns for the same query. open builds whichever
 * activity the previous screen last started, from the captured intent. rowOf scrolls a list to a
 * picked item and returns its bound row, so taps land on laid-out views. openFirstGenre is shared
 * by the first two tests; the third reaches a genre from the main screen's Search tab.
 */
package com.obrerel.ui.genre.activity;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.GenresDetail;
import com.obrerel.model.SearchMainMultipleItem;
import com.obrerel.model.net.GenresNewBean;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import app.net.ApiClient;

/** A genre tapped on the genres screen opens its detail, which shows the genre's sections from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailGenresActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Takes the intent the screen last started, fails if there is none, and builds the named
     * class; a class that cannot be loaded becomes an assertion failure.
     */
    private static Activity open(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        try {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the first genre of the genres screen and returns its loaded detail screen. */
    private DetailGenresActivity openFirstGenre() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), GenresActivity.class)
                .putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Test", "Test"));
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class, intent).setup().get();
        RecyclerView list = genres.findViewById(R.id.recycler_view);
        waitUntil(() -> !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
        Object first = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        // Picks by identity (==), so the row tapped holds exactly the first data item.
        AccountFixture.tap(rowOf(genres, list, genre -> genre == first));
        Activity detail = open(genres);
        assertTrue(detail instanceof DetailGenresActivity);
        RecyclerView sections = detail.findViewById(R.id.recycler_view);
        waitUntil(() -> !((BaseQuickAdapter<?, ?>) sections.getAdapter()).getData().isEmpty());
        // Beyond having data, the section list must show its rows on screen.
        AccountFixture.assertShowsRows(detail, sections);
        return (DetailGenresActivity) detail;
    }

    @Test
    public void genreDetailShowsItsSections() throws Exception {
        DetailGenresActivity detail = openFirstGenre();
        assertTrue(largestList(detail.getWindow().getDecorView()) > 0);
    }

    /** Each section's "more" opens its full list: artists, albums and playlists of the genre. */
    @Test
    public void sectionMoreOpensTheGenresFullList() throws Exception {
        DetailGenresActivity detail = openFirstGenre();
        RecyclerView sections = detail.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) sections.getAdapter();
        int opened = 0;
        for (Object section : adapter.getData()) {
            int type = ((GenresDetail) section).getItemType();
            AccountFixture.tap(AccountFixture.scrolledTo(rowOf(detail, sections, item -> item == section).findViewById(R.id.layoutMore)));
            // peek reads the intent without taking it, so open below still finds it; its
            // categoryID extra (-1 if absent) feeds the same server query.
            Intent started = shadowOf(detail).peekNextStartedActivity();
            Activity more = open(detail);
            // Item type picks the query: 0 asks for ARTISTS, 1 for ALBUMS, any other for
            // PLAYLISTS; that list's size is what the opened screen must reach.
            GenresNewBean served = ApiClient.getMainApi().getGenresDetail(started.getIntExtra("categoryID", -1), 0, 12,
                    type == 0 ? "ARTISTS" : type == 1 ? "ALBUMS" : "PLAYLISTS").blockingFirst();
            int expected = type == 0 ? served.getArtists().size() : type == 1 ? served.getAlbums().size() : served.getPlaylists().size();
            // Artists open GenresArtistsActivity; albums and playlists both open
            // GenresAlbumsOrPlaylistActivity.
            assertEquals(type == 0 ? GenresArtistsActivity.class : GenresAlbumsOrPlaylistActivity.class, more.getClass());
            RecyclerView list = more.findViewById(R.id.recycler_view);
            waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == expected);
            AccountFixture.assertShowsRows(more, list);
            assertTrue(expected > 0);
            opened++;
        }
        // Exactly three sections must have been opened.
        assertEquals(3, opened);
    }

    /** The laid-out list scrolled to the item of the adapter's data that the test picks: that item's row. */
    private static View rowOf(Activity screen, RecyclerView list, Predicate<Object> pick) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int at = -1;
        // Keeps the last matching index and adds the header count to turn it into an adapter
        // position: with one header, data item 2 is position 3. If nothing matches, at stays -1.
        for (int i = 0; i < adapter.getData().size(); i++) {
            at = pick.test(adapter.getData().get(i)) ? adapter.getHeaderLayoutCount() + i : at;
        }
        list.scrollToPosition(at);
        // Laying out after the scroll binds the holder that findViewHolderForAdapterPosition then
        // returns.
        AccountFixture.layOut(screen);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /** From the main screen, Search, Genres, then a genre with one album: its Albums row shows the album and its "more". */
    @Test
    public void aGenreWithOneAlbumShowsItsAlbumsRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountFixture.layOut(main);
        AccountFixture.tap(((ViewGroup) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_SEARCH));
        RecyclerView search = main.getCurrentFragment().getView().findViewById(R.id.search_main_recyclerview);
        // Waits until Search's data holds a discoveries item, whose row carries a nested list of
        // cards.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) search.getAdapter()).getData().stream()
                .anyMatch(item -> ((SearchMainMultipleItem) item).getItemType() == SearchMainMultipleItem.LAYOUT_ITEM_TYPE_DISCOVERIES));
        RecyclerView cards = rowOf(main, search, item -> ((SearchMainMultipleItem) item).getItemType()
                == SearchMainMultipleItem.LAYOUT_ITEM_TYPE_DISCOVERIES).findViewById(R.id.recycler);
        // Taps the card whose content type is 4; the screen it starts must list the genre
        // Highlife.
        AccountFixture.tap(AccountFixture.scrolledTo(rowOf(main, cards, card -> ((DiscoveriesInfo) card).getContentType() == 4).findViewById(R.id.discoveries_item_layout)));
        Activity genres = open(main);
        View[] genre = new View[1];
        waitUntil(() -> (genre[0] = AccountFixture.findText(AccountFixture.layOut(genres), "Highlife")) != null);
        AccountFixture.clickRow(genre[0]);
        Activity detail = open(genres);
        // The server must hold exactly one album for this category before the row is checked.
        assertEquals(1, ApiClient.getMainApi().getGenresDetail(detail.getIntent().getIntExtra("categoryID", -1), 0, 12, "ALBUMS")
                .blockingFirst().getAlbums().size());
        RecyclerView sections = detail.findViewById(R.id.recycler_view);
        waitUntil(() -> !((BaseQuickAdapter<?, ?>) sections.getAdapter()).getData().isEmpty());
        // Item type 1 is the albums section, the same mapping the test above uses.
        View albums = rowOf(detail, sections, section -> ((GenresDetail) section).getItemType() == 1);
        assertEquals(detail.getString(R.string.albums), ((TextView) albums.findViewById(R.id.title_text)).getText().toString());
        // The row's nested list shows one item, and its more button has a click listener.
        assertEquals(1, largestList(albums));
        assertTrue(albums.findViewById(R.id.layoutMore).hasOnClickListeners());
    }
}
