/*
 * Drives the Music tab's home groups under Robolectric and follows each tap to the screen it
 * starts. openMusicTab waits for the feed's MusicHomeAdapter to fill and drains intents already
 * started; row scrolls a group's row onto the screen by its value, and openMore taps that row's
 * "more" and builds the started activity through started. Each test then compares counts or names
 * on that screen against the same API request made directly through ApiClient, using waitUntil
 * because loading is asynchronous. Longer chains go several screens deep by calling started on the
 * last screen built.
 */
package com.obrerel.ui.home.fragment;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.scrolledTo;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.model.ChartGroup;
import com.obrerel.model.Col;
import com.obrerel.model.ColEntity;
import com.obrerel.model.Group;
import com.obrerel.model.MadeForYouData;
import com.obrerel.model.MadeForYouInfo;
import com.obrerel.model.Music;
import com.obrerel.model.Video;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.chart.activity.ChartArtistOrAlbumMoreActivity;
import com.obrerel.ui.chart.activity.ChartMoreActivity;
import com.obrerel.ui.chart.activity.ChartsActivity;
import com.obrerel.ui.chart.adapter.OtherChartsAdapter;
import com.obrerel.ui.follow.FollowerSearchActivity;
import com.obrerel.ui.home.VerifyInfoActivity;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.home.activity.NewSongOrReleaseMoreActivity;
import com.obrerel.ui.home.adapter.MusicHomeAdapter;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.search.activity.MadeForYouActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;

/**
 * The Music tab's groups, from the stand-in server: each group's "more" opens its more-screen with
 * the group's items; the videos group lists its videos; a playlist's page suggests its artists.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicHomeMoreRoutesTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    /**
     * main, feed and adapter are set in openMusicTab and shared by row and openMore; feed and
     * adapter must be fields because the waitUntil lambda assigns them, which it cannot do to
     * locals.
     */
    private MainActivity main;
    private RecyclerView feed;
    private MusicHomeAdapter adapter;

    @Before
    public void openMusicTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicHomeFragment2 musicTab = (MusicHomeFragment2) main.getCurrentFragment();
        // Waits until the child MusicHomeFragment has a view and its adapter holds data, since row
        // looks groups up in that data.
        waitUntil(() -> {
            for (Fragment f : musicTab.getChildFragmentManager().getFragments()) {
                if (f instanceof MusicHomeFragment && f.getView() != null) {
                    feed = f.getView().findViewById(R.id.recycler_view);
                    adapter = (MusicHomeAdapter) feed.getAdapter();
                }
            }
            return adapter != null && !adapter.getData().isEmpty();
        });
        // Drains every intent queued during startup, so that started later returns the screen the
        // test's own tap opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started on its own (e.g. a permission request)
        }
    }

    /** The laid-out row of the group of the given value. */
    private View row(String groupValue) {
        // -1 means not found; adapter positions add the header count to the data index (one
        // header, group at index 3, position 4), and if two groups share a value the last one's
        // position is kept.
        int position = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (groupValue.equals(adapter.getData().get(i).getValue())) {
                position = adapter.getHeaderLayoutCount() + i;
            }
        }
        assertTrue(groupValue + " is on the Music tab", position >= 0);
        // Scrolls and then lays out so the row is bound; findViewHolderForAdapterPosition returns
        // null for a position with no bound holder.
        feed.scrollToPosition(position);
        AccountFixture.layOut(main);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps "more" on the group of the given value and returns the screen it starts. */
    private Activity openMore(String groupValue) {
        tap(scrolledTo(row(groupValue).findViewById(R.id.tvMore)));
        return started(main);
    }

    /** The screen the given one started, set up as the phone does it. */
    private static Activity started(Activity from) {
        // Takes the oldest intent still queued; assertNotNull fails the test when the tap started
        // nothing.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        try {
            // The class comes from the intent's component, so the screen is built as whatever
            // activity the app chose; asSubclass throws ClassCastException for a class that is not
            // an Activity.
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapping in AssertionError turns an unknown class into a test failure without a
            // throws clause on the helper.
            throw new AssertionError(e);
        }
    }

    /** The largest list a screen shows, once it has loaded. */
    private static int shown(Activity screen) throws InterruptedException {
        // The array carries the count out of the lambda; the helper returns the first positive
        // count measured.
        int[] most = new int[1];
        waitUntil(() -> (most[0] = largestList(screen.getWindow().getDecorView())) > 0);
        return most[0];
    }

    @Test
    public void popularArtistsMoreListsThePagedArtists() throws Exception {
        Activity screen = openMore("Artists");
        assertTrue(screen instanceof ColsMoreActivity);
        // The screen's largest list must hold exactly as many artists as this direct request
        // returns.
        assertEquals(ApiClient.getMainApi().getArtists("", 0, 12).blockingFirst().getArtists().size(), shown(screen));
        AccountFixture.assertShowsRows(screen, screen.findViewById(R.id.recycler_layout));
    }

    @Test
    public void newReleasesMoreListsTheNewAlbums() throws Exception {
        Activity screen = openMore("NewRelAlbum");
        assertTrue(screen instanceof NewSongOrReleaseMoreActivity);
        // This response is raw JSON, so the count is the size of its "data" array.
        int served = ApiClient.getMainApi().getNewItems(0, "ALBUM", 0, 12).blockingFirst().getAsJsonArray("data").size();
        assertEquals(served, shown(screen));
        // laid out as on a phone, the albums show in a list with no blank beside it
        RecyclerView albums = screen.findViewById(R.id.recyclerview);
        waitUntil(() -> !AccountFixture.rows(AccountFixture.layOut(screen), albums.getAdapter().getClass()).isEmpty());
        AccountFixture.assertShowsRows(screen, albums);
    }

    @Test
    public void chartCardsNameTheirSongsAndEachGroupsMoreListsItsOwnCollections() throws Exception {
        Activity charts = openMore("ChartsMusic");
        assertTrue(charts instanceof ChartsActivity);
        List<ChartGroup> served = ApiClient.getMainApi().getChartGroups().blockingFirst().getChartGrps();
        RecyclerView list = charts.findViewById(R.id.recycler_view);
        OtherChartsAdapter chartsAdapter = (OtherChartsAdapter) list.getAdapter();
        waitUntil(() -> !chartsAdapter.getData().isEmpty());
        AccountFixture.assertShowsRows(charts, list);
        // Added to data indexes below to turn them into adapter positions.
        int header = chartsAdapter.getHeaderLayoutCount();

        // the first chart card (layout 8) names the chart's first three songs
        List<Music> songs = served.get(0).getCols().get(0).getMusics();
        assertEquals(8, served.get(0).getLayout());
        // The card is read at data index 1 (adapter position header + 1) and must show the first
        // collection of the first served group.
        View card = list.findViewHolderForAdapterPosition(header + 1).itemView;
        assertEquals(songs.get(0).getName(), ((TextView) card.findViewById(R.id.title_1)).getText().toString());
        assertEquals(songs.get(2).getName(), ((TextView) card.findViewById(R.id.title_3)).getText().toString());
        tap(scrolledTo(card.findViewById(R.id.root_item))); // and opens that chart
        assertTrue(started(charts) instanceof DetailColActivity);

        // each group's "more" lists that group's collections; the top albums (10) and artists (11)
        // rank them, the first three above the list
        int groups = 0;
        // Entries of item type 0 are treated as group titles; each one takes the next served group
        // in turn, so titles must appear in the order getChartGroups returns the groups.
        for (int i = 0; i < chartsAdapter.getData().size(); i++) {
            ColEntity title = chartsAdapter.getData().get(i);
            if (title.getItemType() != 0) {
                continue;
            }
            list.scrollToPosition(header + i);
            AccountFixture.layOut(charts);
            // Each title is scrolled to and laid out before its layoutMore is tapped, since only
            // laid-out positions have holders.
            tap(scrolledTo(list.findViewHolderForAdapterPosition(header + i).itemView.findViewById(R.id.layoutMore)));
            Activity more = started(charts);
            ChartGroup group = served.get(groups++);
            boolean ranked = group.getLayout() == 10 || group.getLayout() == 11;
            assertEquals(ranked ? ChartArtistOrAlbumMoreActivity.class : ChartMoreActivity.class, more.getClass());
            int n = group.getCols().size();
            // Example: a ranked group with 7 collections expects 4 in the list, since 3 sit above
            // it; a ranked group with 3 keeps 3, as n > 3 is false; an unranked group with 7
            // expects 7.
            int expected = ranked && n > 3 ? n - 3 : n;
            waitUntil(() -> largestList(more.getWindow().getDecorView()) == expected);
            if (!ranked) { // the ranked ones show their first three above the list: on the small test screen, it has no room left
                AccountFixture.assertShowsRows(more, more.findViewById(R.id.recycler_layout));
            } else { // their names and plays read on the head's colour
                View head = AccountFixture.layOut(more).findViewById(R.id.task_head);
                assertTrue(head.findViewById(R.id.play_count_1).isShown());
                AccountFixture.assertTextsRead(head);
            }
        }
        // Exactly 4 titles must be found; any other number fails even if every one of them opened
        // correctly.
        assertEquals(4, groups);
    }

    @Test
    public void peopleMoreListsThePeopleAndSearchesThemByName() throws Exception {
        Activity people = openMore(Group.GRP_VALUE_PEOPLES);
        assertTrue(people instanceof ColsMoreActivity);
        int listed = ApiClient.getMainApi().getMoreCols(0, 12, Group.GRP_VALUE_PEOPLES, null, null).blockingFirst().getPeoples().size();
        // A positive count keeps the wait below from passing on an empty list.
        assertTrue(listed > 0);
        RecyclerView peopleList = people.findViewById(R.id.recycler_layout);
        // Waits on the adapter's data size rather than the largest list, matching it exactly to
        // the direct count.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) peopleList.getAdapter()).getData().size() == listed);
        AccountFixture.assertShowsRows(people, peopleList);

        tap(people.findViewById(R.id.ib_search_follower));
        Activity search = started(people);
        assertTrue(search instanceof FollowerSearchActivity);
        EditText box = search.findViewById(R.id.et_title);
        box.setText("Kofi");
        // Firing IME_ACTION_SEARCH on the box calls its editor-action listener, the same path a
        // keyboard's search key takes, after the text has been set.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The expected result count is the size of the "users" array in the raw JSON response, and
        // it must be positive for the wait to mean anything.
        int served = ApiClient.getMainApi().searchUsers("Kofi", 0, 12).blockingFirst().getAsJsonArray("users").size();
        assertTrue(served > 0);
        BaseQuickAdapter<?, ?> found = (BaseQuickAdapter<?, ?>) ((RecyclerView) search.findViewById(R.id.recycler)).getAdapter();
        waitUntil(() -> found.getData().size() == served);
        AccountFixture.assertShowsRows(search, search.findViewById(R.id.recycler));
    }

    @Test
    public void madeForYouMoreListsTheMixes() throws Exception {
        Activity screen = openMore(Group.GRP_VALUE_MFY);
        assertTrue(screen instanceof MadeForYouActivity);
        MadeForYouData served = ApiClient.getMainApi().getMadeForYouData(0).blockingFirst();
        assertTrue(served.getData().size() > 0);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter();
        waitUntil(() -> list.getData().size() == served.getData().size());
        AccountFixture.assertShowsRows(screen, screen.findViewById(R.id.recyclerview));
        // Only the first mix's name is compared; the adapter's data is untyped, so the item is
        // cast to MadeForYouInfo.
        assertEquals(served.getData().get(0).getName(), ((MadeForYouInfo) list.getData().get(0)).getName());
    }

    @Test
    public void videosGroupListsItsVideos() throws Exception {
        List<Video> served = null;
        // If several groups carry the video value, the last one's videos are kept.
        for (Group g : ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps()) {
            if (Group.GRP_VALUE_VIDEO.equals(g.getValue())) {
                served = g.getVideos();
            }
        }
        RecyclerView strip = row(Group.GRP_VALUE_VIDEO).findViewById(R.id.innerRecyclerView);
        // The strip is expected to show at most 12 videos: 20 served gives 12, 5 served gives 5.
        assertEquals(Math.min(12, served.size()), strip.getAdapter().getItemCount());
        TextView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtVideoName);
        assertEquals(served.get(0).getName(), first.getText().toString());
    }

    @Test
    public void playlistPageSuggestsItsArtistsAndAVerifiedArtistsBadgeOpensTheVerifiedPage() throws Exception {
        RecyclerView strip = row(Group.GRP_VALUE_PLAY_LIST).findViewById(R.id.innerRecyclerView);
        // The strip's first playlist is kept so its colID can key the related request below.
        Col playlist = (Col) ((BaseQuickAdapter<?, ?>) strip.getAdapter()).getData().get(0);
        tap(scrolledTo(strip.findViewHolderForAdapterPosition(0).itemView));
        Activity page = started(main);
        assertTrue(page instanceof DetailColActivity);

        List<Col> suggested = ApiClient.getMainApi().fetchRelatedCols(12, 0, "COL", playlist.getColID(), "").blockingFirst().getCols();
        assertTrue(suggested.size() > 0);
        // The page's list, its adapter and the footer's inner list appear in stages, so every
        // round re-finds each by id and the wait ends only once the footer lists as many artists
        // as were suggested.
        waitUntil(() -> page.findViewById(R.id.ryvCol) != null && ((RecyclerView) page.findViewById(R.id.ryvCol)).getAdapter() instanceof BaseQuickAdapter
                && ((RecyclerView) ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.ryvCol)).getAdapter()).getFooterLayout()
                .findViewById(R.id.lib_myfavorites_recycler)).getAdapter().getItemCount() == suggested.size());
        RecyclerView list = page.findViewById(R.id.ryvCol);
        View footer = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getFooterLayout();
        assertEquals(page.getString(R.string.suggested_artists), ((TextView) footer.findViewById(R.id.title_text)).getText().toString());
        // Scrolling to the last adapter position lays out the footer before its first artist is
        // tapped.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AccountFixture.layOut(page);
        tap(scrolledTo(((RecyclerView) footer.findViewById(R.id.lib_myfavorites_recycler)).findViewHolderForAdapterPosition(0).itemView));
        Activity artist = started(page);
        assertTrue(artist instanceof ArtistsDetailActivity);

        // the artist's page shows the suggested artist; this one is verified, and its badge opens the verified page
        PeopleInfoBean served = ApiClient.getMainApi().getPeopleInfo(null, Integer.parseInt(suggested.get(0).getColID()), 0, 12, null, null).blockingFirst();
        assertEquals("P", served.getUser().getVipType());
        TextView name = artist.findViewById(R.id.artist_name);
        // The wait is on the artist's name, since the page's header fills in asynchronously.
        waitUntil(() -> served.getUser().getName().equals(name.getText().toString()));
        AccountFixture.layOut(artist);
        tap(artist.findViewById(R.id.vip_type));
        Activity verified = started(artist);
        assertTrue(verified instanceof VerifyInfoActivity);
        assertEquals(verified.getString(R.string.boom_verified), ((TextView) verified.findViewById(R.id.tv_title)).getText().toString());
        AccountFixture.layOut(verified);
        tap(verified.findViewById(R.id.btn_back));
        // finish() sets isFinishing straight away, so this holds even though the test never drives
        // the activity's later lifecycle.
        assertTrue(verified.isFinishing());
    }
}
