/*
 * Checks that the Music tab's For-You and Trending feeds show what the server behind the rule
 * returns: group names, the first chart song, trending artists and updated-playlist dates. Each
 * test builds MainActivity, polls the UI until the asynchronous load fills an adapter, then
 * requests the same data directly through ApiClient and compares the two. trendingSection is
 * public so other tests can reuse it: it switches to the Trending tab, finds the section of a
 * given type and scrolls its row onto the screen, ready for a tap on its "more". Views are read
 * after AccountFixture.layOut, because RecyclerView rows only exist once laid out.
 */
package com.obrerel.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.model.Col;
import com.obrerel.model.Group;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.home.adapter.MusicHomeAdapter;
import com.obrerel.ui.home.activity.TrendingArtistsActivity;
import com.obrerel.ui.home.adapter.NewMusicHomeTrendingAdapter;
import com.obrerel.ui.home.adapter.TrendingArtistRecyclerAdapter;
import com.obrerel.ui.home.adapter.TrendingItemAdapter;
import com.obrerel.ui.home.adapter.TrendingSongRecyclerAdapter;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.TimeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiClient;

/** The For-You feed of the Music tab fills its groups from the stand-in server; its rows read words, not their views' names. */
@RunWith(RobolectricTestRunner.class)
public class MusicHomeFeedTest {
    /**
     * Each test compares what a screen shows with an ApiClient call made in the test body, so both
     * must reach the server this rule sets up.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void forYouFeedShowsTheServersGroups() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicHomeFragment2 musicTab = (MusicHomeFragment2) main.getCurrentFragment();
        MusicHomeAdapter adapter = null;
        // Polls up to 200 rounds about 25 ms apart, roughly five seconds, idling the main looper
        // each round so posted work runs, and stops as soon as the inner feed's adapter holds
        // data; if it never fills, the loop just ends and the comparisons below fail.
        for (int i = 0; i < 200 && (adapter == null || adapter.getData().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The feed fragment is a child of MusicHomeFragment2 whose view may not exist yet, so
            // every round rescans the child fragments and reads the list only once getView is
            // non-null.
            for (Fragment f : musicTab.getChildFragmentManager().getFragments()) {
                if (f instanceof MusicHomeFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                    adapter = (MusicHomeAdapter) list.getAdapter();
                }
            }
            Thread.sleep(25);
        }
        List<String> shown = new ArrayList<>();
        for (Group group : adapter.getData()) {
            shown.add(group.getName());
        }
        List<String> served = new ArrayList<>();
        // Blocks for the first emission of the home request; assertEquals below then needs the
        // same names in the same order, not merely the same set.
        for (Group group : ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps()) {
            served.add(group.getName());
        }
        assertTrue(shown.contains("Trending Playlists"));
        assertEquals(served, shown);
        // laid out as on a phone, the rows read their words: a group's more button "More", no view its own id's name
        int groups = 0;
        // Rows without a tvMore are not counted but are still scanned for id-named text; the count
        // must end above zero, so at least one row has to carry the More button.
        for (View row : AccountFixture.rows(AccountFixture.layOut(main), MusicHomeAdapter.class)) {
            TextView more = row.findViewById(R.id.tvMore);
            if (more != null) {
                assertEquals(main.getString(R.string.more), more.getText().toString());
                groups++;
            }
            assertShowsNoViewNames(row);
        }
        assertTrue(groups > 0);
    }

    /** Fails where a shown text under the view is that view's id in words ("Txt duration" on txtDuration). */
    private static void assertShowsNoViewNames(View view) {
        // The unsigned shift keeps the top byte of the id, the package part of a resource id, so
        // views with generated ids (below 0x01000000) are skipped, since getResourceEntryName
        // would find no name for them.
        if (view instanceof TextView && view.isShown() && view.getId() >>> 24 != 0) {
            String text = ((TextView) view).getText().toString();
            // Example: text "Txt duration" strips to "Txtduration", entry name "txt_duration"
            // becomes "txtduration", they match ignoring case, and the assertion fails with the
            // shown text as its message.
            assertFalse(text, text.replaceAll("[^A-Za-z0-9]", "")
                    .equalsIgnoreCase(view.getResources().getResourceEntryName(view.getId()).replace("_", "")));
        }
        // Recurses depth-first into every child, hidden ones included; the isShown test is applied
        // to each TextView on its own.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertShowsNoViewNames(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void trendingTabShowsItsSectionsAndTheChartsRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountFixture.layOut(main);
        AccountFixture.tap(main.findViewById(R.id.tab_right));
        // laid out as on a phone: the feed's sections, and in the songs chart's pager the songs
        List<?>[] chart = new List<?>[1];
        AccountFixture.waitUntil(() -> !(chart[0] = AccountFixture.rows(AccountFixture.layOut(main),
                TrendingSongRecyclerAdapter.class)).isEmpty());
        assertFalse(AccountFixture.rows(main.getWindow().getDecorView(), NewMusicHomeTrendingAdapter.class).isEmpty());
        String first = null;
        // The loop does not break, so if several sections have the songs type, the first song of
        // the last such section is expected.
        for (TrendingHomeBean section : ApiClient.getMainApi().getTrendingHome().blockingFirst().getData()) {
            if (section.type == NewMusicHomeTrendingAdapter.ITEM_TYPE_SONGS) {
                first = section.musics.get(0).getName();
            }
        }
        // chart[0] is a List<?>, so its first row is cast to View before the song name is read.
        assertEquals(first, ((TextView) ((View) chart[0].get(0)).findViewById(R.id.tv_song_name)).getText().toString());
        // the genre chips above the chart read on their skin fill
        AccountFixture.assertTextsRead(AccountFixture.layOut(main).findViewById(R.id.rvTags));
    }

    /** The Music tab's Trending feed, laid out with the section of the given type on screen: that section's row. */
    public static View trendingSection(MainActivity main, int type) throws InterruptedException {
        AccountFixture.layOut(main);
        AccountFixture.tap(main.findViewById(R.id.tab_right));
        RecyclerView[] feed = new RecyclerView[1];
        int[] at = {-1};
        // Each round lays the screen out again, takes the feed as the parent of any laid-out
        // trending row, and searches that feed's adapter for the requested section type; the wait
        // ends once a match is found.
        AccountFixture.waitUntil(() -> {
            for (View row : AccountFixture.rows(AccountFixture.layOut(main), NewMusicHomeTrendingAdapter.class)) {
                feed[0] = (RecyclerView) row.getParent();
            }
            NewMusicHomeTrendingAdapter adapter = feed[0] == null ? null : (NewMusicHomeTrendingAdapter) feed[0].getAdapter();
            for (int i = 0; adapter != null && i < adapter.getData().size(); i++) {
                // Adapter positions count header rows, so data index i sits at header count plus
                // i: with one header and the type at index 2, at becomes 3; later matches
                // overwrite earlier ones, and -1 stays until one is found.
                at[0] = adapter.getData().get(i).type == type ? adapter.getHeaderLayoutCount() + i : at[0];
            }
            return at[0] >= 0;
        });
        // Scrolling and then laying out binds the row, since findViewHolderForAdapterPosition
        // returns null for a position that has no bound holder.
        feed[0].scrollToPosition(at[0]);
        AccountFixture.layOut(main);
        return feed[0].findViewHolderForAdapterPosition(at[0]).itemView;
    }

    /** Trending Artists' "more" lists the trending artists. */
    @Test
    public void trendingArtistsMoreListsTheTrendingArtists() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountFixture.tap(AccountFixture.scrolledTo(trendingSection(main, NewMusicHomeTrendingAdapter.ITEM_TYPE_ARTISTS).findViewById(R.id.tvMore)));
        Intent started = AccountFixture.waitForStart(main);
        assertEquals(TrendingArtistsActivity.class.getName(), started.getComponent().getClassName());
        TrendingArtistsActivity screen = Robolectric.buildActivity(TrendingArtistsActivity.class, started).setup().get();
        List<String> shown = new ArrayList<>();
        // shown is cleared every round so a retry does not append the names of rows already read.
        AccountFixture.waitUntil(() -> {
            shown.clear();
            for (View row : AccountFixture.rows(AccountFixture.layOut(screen), TrendingArtistRecyclerAdapter.class)) {
                TextView name = row.findViewById(R.id.tv_artist_name);
                if (name != null) {
                    shown.add(name.getText().toString());
                }
            }
            return !shown.isEmpty();
        });
        List<String> served = new ArrayList<>();
        // Requests with the categoryId extra of the intent that started the screen, 0 when it is
        // absent.
        for (Col artist : ApiClient.getMainApi().getTrendingArtists(started.getIntExtra("categoryId", 0)).blockingFirst().getData().data) {
            served.add(artist.getName());
        }
        // Only the prefix that fits on screen is compared: the shown names must equal the first
        // shown.size() served names in order, and subList throws if more rows were shown than
        // served.
        assertEquals(served.subList(0, shown.size()), shown);
    }

    /** Updated Playlists read when each playlist was last updated, the latest first. */
    @Test
    public void updatedPlaylistsReadTheirUpdateTimesLatestFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        // Rows are gathered only under the updated section's row, as laid out once trendingSection
        // has scrolled it onto the screen.
        for (View row : AccountFixture.rows(trendingSection(main, NewMusicHomeTrendingAdapter.ITEM_TYPE_UPDATED), TrendingItemAdapter.class)) {
            shown.add(((TextView) row.findViewById(R.id.txtName)).getText().toString());
        }
        List<String> served = new ArrayList<>();
        // Starting at Long.MAX_VALUE lets the first time pass; each following time must be
        // positive and not later than the one before, so equal times are allowed.
        long later = Long.MAX_VALUE;
        for (TrendingHomeBean section : ApiClient.getMainApi().getTrendingHome().blockingFirst().getData()) {
            for (int i = 0; section.type == NewMusicHomeTrendingAdapter.ITEM_TYPE_UPDATED && i < section.playlists.size(); i++) {
                long updated = section.playlists.get(i).getUpdateTime();
                assertTrue(updated > 0 && updated <= later);
                later = updated;
                // The expected text is the last_updated string followed directly by
                // TimeUtils.formatDate, with no separator added here.
                served.add(main.getString(R.string.last_updated) + TimeUtils.formatDate(updated));
            }
        }
        assertFalse(shown.isEmpty());
        assertEquals(served.subList(0, shown.size()), shown);
    }
}
