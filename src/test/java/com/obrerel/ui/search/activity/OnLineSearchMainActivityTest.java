package com.obrerel.ui.search.activity;

import static com.obrerel.ui.login.AccountFixture.frames;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.artist.activity.ArtistDetailVideoMoreActivity;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.adapter.TopSongAdapter;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.search.adapter.GroupDetailItemAdapter;
import com.obrerel.ui.search.adapter.GroupListAdapter;
import com.obrerel.ui.search.adapter.SearchArtistsAdapter;
import com.obrerel.ui.search.adapter.SearchUserAdapter;
import com.obrerel.ui.search.fragment.OnLineSearchChildFragment;
import com.obrerel.ui.search.fragment.OnLineSearchMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.ApiClient;

/** The online search screen, opened by the Search tab's bar: suggestions while typing, result tabs after submitting. */
@RunWith(RobolectricTestRunner.class)
public class OnLineSearchMainActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** Types the query into the search screen's field and submits it, as the keyboard's search key does. */
    public static void submit(OnLineSearchMainActivity screen, String query) {
        EditText field = screen.findViewById(R.id.et_title);
        field.setText(query);
        // This is the call the keyboard's search key makes, so the screen's own editor-action
        // handling runs.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** From the main screen: the Search tab, a tap on its search bar, the query submitted there; the search screen. */
    public static OnLineSearchMainActivity searchFromTheSearchTab(MainActivity main, String query) throws InterruptedException {
        AccountFixture.layOut(main);
        AccountFixture.tap(((ViewGroup) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_SEARCH));
        AccountFixture.tap(AccountFixture.layOut(main).findViewById(R.id.rlSearch));
        // Unlike open, it waits for the screen's start through waitForStart rather than taking the
        // next started activity at once.
        OnLineSearchMainActivity search = Robolectric.buildActivity(OnLineSearchMainActivity.class, AccountFixture.waitForStart(main)).setup().get();
        submit(search, query);
        return search;
    }

    private OnLineSearchMainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountFixture.layOut(main);
        // The tab is the tab layout's child at index TAB_SEARCH.
        AccountFixture.tap(((ViewGroup) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_SEARCH));
        // After frames and a second layout, the Search tab's bar can be found and tapped.
        frames(main);
        AccountFixture.layOut(main);
        AccountFixture.tap(main.findViewById(R.id.rlSearch));
        // The search screen is built from the intent the tap started.
        return Robolectric.buildActivity(OnLineSearchMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void typingSuggestsAndSubmittingShowsResultTabs() throws Exception {
        OnLineSearchMainActivity activity = open();
        EditText field = activity.findViewById(R.id.et_title);
        field.setText("Morning");
        // The same keywords call the screen makes, giving the number of suggestions to expect.
        int served = ApiClient.getMainApi().getSearchKeywords("Morning").blockingFirst().getKeywords().size();
        // Suggestions appear in a popup window; the wait holds until the latest one exists and is
        // showing.
        waitUntil(() -> shadowOf(MusicApplication.getInstance()).getLatestPopupWindow() != null
                && shadowOf(MusicApplication.getInstance()).getLatestPopupWindow().isShowing());
        RecyclerView suggestions = shadowOf(MusicApplication.getInstance()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.search_list_lv);
        // The typed text comes first, then each suggestion of the server.
        assertEquals(1 + served, suggestions.getAdapter().getItemCount());
        // Checked so the count above compares a real list, not only the typed text.
        assertTrue(served > 0);

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs the pending main-thread work so the results fragment is attached.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment results = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSearch);
        assertTrue(results instanceof OnLineSearchMainFragment);
        // The first tab (all music) shows one group a kind: songs, artists, releases, playlists.
        JsonArray found = ApiClient.getMainApi().searchOnline(0, 20, "Morning", "", "MUSIC", "F", true, "Search_E")
                .blockingFirst().getAsJsonArray("items");
        // The first tab has one group per kind, so groups is the number of rows the first list
        // must show.
        int groups = found.size();
        ViewPager pager = results.getView().findViewById(R.id.pagerSearch);
        // Eight result tabs, with the first one selected.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // A one-element array lets the lambda hand its list out.
        List<?>[] shown = new List<?>[1];
        waitUntil(() -> {
            for (Fragment f : results.getChildFragmentManager().getFragments()) {
                // Only a child fragment whose view exists and whose list has a BaseQuickAdapter
                // counts; the wait ends once that list is not empty.
                if (f instanceof OnLineSearchChildFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.pull_to_refresh_listview);
                    if (list.getAdapter() instanceof BaseQuickAdapter) {
                        shown[0] = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
                        return !shown[0].isEmpty();
                    }
                }
            }
            return false;
        });
        // More than one group keeps the size check from passing on a single row.
        assertTrue(groups > 1);
        assertEquals(groups, shown[0].size());
        // laid out as on a phone, the songs group shows a row for each matching song
        List<String> songs = new ArrayList<>();
        // Names of the first group's items, in served order.
        for (JsonElement song : found.get(0).getAsJsonObject().getAsJsonArray("items")) {
            songs.add(song.getAsJsonObject().get("name").getAsString());
        }
        List<String> rows = new ArrayList<>();
        waitUntil(() -> {
            // Cleared each round so only the last pass is compared.
            rows.clear();
            for (View row : AccountFixture.rows(AccountFixture.layOut(activity), TopSongAdapter.class)) {
                rows.add(((TextView) row.findViewById(R.id.list_music_name)).getText().toString());
            }
            return !rows.isEmpty();
        });
        assertTrue(songs.contains("Morning Light"));
        // Rows must match the served songs one for one and in order.
        assertEquals(songs, rows);
    }

    @Test
    public void anEmptyQueryDoesNothing() throws Exception {
        OnLineSearchMainActivity activity = open();
        EditText field = activity.findViewById(R.id.et_title);
        // Only spaces, so the query is blank.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // No results fragment replaces the search fragment.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSearch) instanceof OnLineSearchMainFragment);
        // The toast's text is read from the first child of its view.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.tip_search_key_can_not_empty), toast.getText().toString());
    }

    /**
     * Results that hold an artist show the artist's row and the releases' rows in the Music tab; the artist's row
     * opens the artist's page, whose More tab shows the artist's videos.
     */
    @Test
    public void resultsWithAnArtistShowItsRowAndTheReleases() throws Exception {
        OnLineSearchMainActivity activity = open();
        submit(activity, "Kofi");
        RecyclerView[] results = new RecyclerView[1];
        waitUntil(() -> {
            for (View row : AccountFixture.rows(AccountFixture.layOut(activity), GroupListAdapter.class)) {
                // The list holding the group rows is the parent of any group row.
                results[0] = (RecyclerView) row.getParent();
            }
            return results[0] != null;
        });
        List<String> shown = new ArrayList<>();
        // Index of the group in which the artist row was seen, -1 until then.
        int[] artists = {-1};
        // each group's own list shows its rows once laid out
        AccountFixture.waitFor(() -> {
            shown.clear();
            // Each group is scrolled into view in turn, since only laid-out rows are found.
            for (int i = 0; i < results[0].getAdapter().getItemCount(); i++) {
                results[0].scrollToPosition(i);
                for (View row : AccountFixture.rows(AccountFixture.layOut(activity), GroupDetailItemAdapter.class)) {
                    // Artist rows carry artist_name and other rows carry txtName; whichever the
                    // row has gives its name.
                    TextView name = row.findViewById(R.id.artist_name) != null ? row.findViewById(R.id.artist_name) : row.findViewById(R.id.txtName);
                    shown.add(name.getText().toString());
                    artists[0] = name.getId() == R.id.artist_name ? i : artists[0];
                }
            }
            // The wait ends once both the expected artist name and the expected release name have
            // appeared.
            return shown.containsAll(Arrays.asList("Kofi Mensah", "Palm Wine Roads"));
        });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Kofi Mensah", "Palm Wine Roads")));

        // the artist's row opens the artist, whose More tab shows the artist's videos
        results[0].scrollToPosition(artists[0]);
        // Scrolled back to the artist's group, the last laid-out row with an artist name is the
        // one tapped.
        View artist = null;
        for (View row : AccountFixture.rows(AccountFixture.layOut(activity), GroupDetailItemAdapter.class)) {
            artist = row.findViewById(R.id.artist_name) != null && row.isLaidOut() ? row : artist;
        }
        AccountFixture.tap(artist);
        // The artist's page is built from the intent the tap started.
        ArtistsDetailActivity page = Robolectric.buildActivity(ArtistsDetailActivity.class, AccountFixture.waitForStart(activity)).setup().get();
        View[] more = new View[1];
        // Polls until the More tab's text is found on the laid-out page.
        waitUntil(() -> (more[0] = AccountFixture.findText(AccountFixture.layOut(page), page.getString(R.string.share_more))) != null);
        AccountFixture.tap(more[0]);
        View[] video = new View[1];
        waitUntil(() -> {
            for (View row : AccountFixture.rows(AccountFixture.layOut(page), GroupDetailItemAdapter.class)) {
                // Keeps the last row whose title is the expected live video.
                video[0] = "Palm Wine Road (Live)".contentEquals(((TextView) row.findViewById(R.id.title)).getText()) ? row : video[0];
            }
            return video[0] != null;
        });
        // the videos' title above them opens all the artist's videos
        AccountFixture.tap(AccountFixture.scrolledTo(((View) video[0].getParent().getParent()).findViewById(R.id.title_top_layout)));
        // The tap must start the screen that lists all of the artist's videos.
        assertEquals(ArtistDetailVideoMoreActivity.class.getName(), AccountFixture.waitForStart(page).getComponent().getClassName());
    }

    /** The rows of the search results as laid out on the screen, of the given adapter. */
    private static List<View> shownRows(Activity screen, Class<?> adapter) throws InterruptedException {
        List<View> rows = new ArrayList<>();
        // addAll returns true only when it adds rows, so the wait ends on the first pass that
        // finds any, and the list holds that pass alone.
        waitUntil(() -> rows.addAll(AccountFixture.rows(AccountFixture.layOut(screen), adapter)));
        return rows;
    }

    /** The Artists group's More shows the Artists tab, whose row opens the artist; a user's row in the Users tab opens the user's page. */
    @Test
    public void theArtistsAndUsersTabsRowsOpenTheirPages() throws Exception {
        OnLineSearchMainActivity activity = open();
        submit(activity, "Kofi");
        // The first group row's parent is the list of groups.
        RecyclerView results = (RecyclerView) shownRows(activity, GroupListAdapter.class).get(0).getParent();
        View artistsMore = null;
        // Scrolls group by group until the group titled with the artists string is found, keeping
        // its More view.
        for (int i = 0; artistsMore == null; i++) {
            results.scrollToPosition(i);
            for (View group : AccountFixture.rows(AccountFixture.layOut(activity), GroupListAdapter.class)) {
                TextView title = group.findViewById(R.id.title_text);
                artistsMore = title != null && activity.getString(R.string.artists).contentEquals(title.getText()) ? group.findViewById(R.id.layoutMore) : artistsMore;
            }
        }
        // scrolledTo brings the More view into sight before the tap.
        AccountFixture.tap(AccountFixture.scrolledTo(artistsMore));
        // The first row of the Artists tab.
        AccountFixture.tap(shownRows(activity, SearchArtistsAdapter.class).get(0).findViewById(R.id.layout_search_atists));
        assertEquals(ArtistsDetailActivity.class.getName(), AccountFixture.waitForStart(activity).getComponent().getClassName());

        // a user's name: the Users tab lists the account, its row opens the user's page
        AccountFixture.createAccount(server.get(), "kofi@example.org", "secret1");
        // This search must find the account just created on the server.
        submit(activity, "User");
        View[] usersTab = new View[1];
        // The Users tab counts only once its label is found and shown.
        waitUntil(() -> (usersTab[0] = AccountFixture.findText(AccountFixture.layOut(activity), activity.getString(R.string.users))) != null && usersTab[0].isShown());
        AccountFixture.tap(AccountFixture.scrolledTo(usersTab[0]));
        AccountFixture.tap(shownRows(activity, SearchUserAdapter.class).get(0).findViewById(R.id.recomment_layout));
        // A user's page opens the same artist detail screen.
        assertEquals(ArtistsDetailActivity.class.getName(), AccountFixture.waitForStart(activity).getComponent().getClassName());
    }
}
