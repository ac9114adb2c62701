/*
 * Checks the favourite podcasts screen under Robolectric against a server run by a JUnit rule.
 * Each test signs in a user who follows a show or an episode taken from the server's API. It then
 * navigates from the main screen's library tab or launches the screen directly at a tab index, and
 * draws frames until the expected title, row or button appears. The four tests cover the followed
 * shows tab, a tab first opened after the activity is recreated, the updates tab's date header,
 * and reordering followed shows by dragging in the edit dialog. The new order is read back from
 * the favourite cache.
 */
package com.obrerel.ui.library.activity;

import static com.obrerel.ui.login.AccountFixture.clickRow;
import static com.obrerel.ui.login.AccountFixture.findText;
import static com.obrerel.ui.login.AccountFixture.frames;
import static com.obrerel.ui.login.AccountFixture.holdAndDrag;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.fragment.LibShowFragment;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.podcast.adapter.EpisodeAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Library -> Podcasts -> followed shows opens the favourite podcasts screen, whose rows show the followed shows. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFavouritePodcastActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void followedTabListsTheFollowedShows() throws Exception {
        // Fetches 12 podcasts starting at index 0; the first show is the one followed.
        ShowDTO show = ApiClient.getMainApi().getMorePodcasts(0, 12, null).blockingFirst().getData().get(0);
        // Signs in with the show as a favourite so the followed tab has a row to show.
        AccountFixture.signedInFavouring(show);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(((ViewGroup) layOut(main).findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_LIBRARY));
        frames(main);
        View screen = main.getWindow().getDecorView();
        tap(findText(layOut(main), main.getString(R.string.library_title_my_Podcasts)));
        frames(main);
        clickRow(findText(screen, main.getString(R.string.tab_podcasts_followed)));
        // Robolectric only records the intent; its class is checked before it is built into an
        // activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LibraryFavouritePodcastActivity.class.getName(), started.getComponent().getClassName());

        LibraryFavouritePodcastActivity podcasts = Robolectric.buildActivity(LibraryFavouritePodcastActivity.class, started).setup().get();
        waitUntil(() -> {
            frames(podcasts);
            return findText(podcasts.getWindow().getDecorView(), show.getTitle()) != null;
        });
        // Checks the rows of the followed shows fragment's list, found among the screen's
        // fragments by type.
        AccountFixture.assertShowsRows(podcasts, podcasts.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LibShowFragment).findFirst().get().getView().findViewById(R.id.recycler));
    }

    /** Turned on its side the screen is rebuilt; the favourite episodes tab, opened after that, still lists its episode. */
    @Test
    public void aTabOpenedAfterRotationLoads() throws Exception {
        Episode episode = ApiClient.getMainApi().getEpisodeDetail("", "6001", null).blockingFirst().getData();
        AccountFixture.signedInFavouring(episode);

        MusicApplication app = MusicApplication.getInstance();
        // Launched on tab 2, the followed shows tab per the drag test, so the favourite episodes
        // tab is still unopened when the activity is rebuilt.
        LibraryFavouritePodcastActivity.launch(app, 2);
        ActivityController<LibraryFavouritePodcastActivity> controller =
                Robolectric.buildActivity(LibraryFavouritePodcastActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        frames(controller.get());
        // recreate destroys and rebuilds the activity as a rotation does; only the new instance is
        // used from here.
        LibraryFavouritePodcastActivity podcasts = controller.recreate().get();
        frames(podcasts);
        tap(findText(layOut(podcasts), podcasts.getString(R.string.tab_favourite_episodes)));
        waitUntil(() -> {
            frames(podcasts);
            return findText(podcasts.getWindow().getDecorView(), episode.getTitle()) != null;
        });
    }

    /** Library -> Podcasts -> Updates lists the followed show's new episodes under a date header row. */
    @Test
    public void updatesTabShowsDateHeaders() throws Exception {
        AccountFixture.createAccount(server.get(), "fan@example.org", "secret1");
        AccountFixture.logIn("fan@example.org", "secret1");
        ShowDTO show = ApiClient.getMainApi().getMorePodcasts(0, 12, null).blockingFirst().getData().get(0);
        assertTrue(UserManager.getInstance().getFavoriteCache().toggleItem(show));
        // A one-element array lets the lambda store the fetched list, since a lambda can only read
        // effectively final locals.
        List<Episode>[] updates = new List[]{Collections.emptyList()};
        // Polls until the updates API returns episodes for the new follow; the first episode's
        // date sets the header text.
        waitUntil(() -> !(updates[0] = ApiClient.getMainApi().getPodcastUpdates(Collections.singletonMap("pageIndex", "0"))
                .blockingFirst().getData()).isEmpty());
        // The header text is the month and day, each two digits, joined by a dot, in the default
        // locale.
        String date = new SimpleDateFormat("MM.dd", Locale.getDefault()).format(updates[0].get(0).getPubDate());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(((ViewGroup) layOut(main).findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_LIBRARY));
        frames(main);
        tap(findText(layOut(main), main.getString(R.string.library_title_my_Podcasts)));
        frames(main);
        clickRow(findText(main.getWindow().getDecorView(), main.getString(R.string.library_title_updates)));
        LibraryFavouritePodcastActivity podcasts = Robolectric.buildActivity(LibraryFavouritePodcastActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView[] header = new TextView[1];
        waitUntil(() -> {
            frames(podcasts);
            for (View row : AccountFixture.rows(layOut(podcasts), EpisodeAdapter.class)) {
                // A header is a row that is itself the text match, not a row holding the date
                // somewhere inside; the first one found is kept.
                header[0] = header[0] == null && findText(row, date) == row ? (TextView) row : header[0];
            }
            return header[0] != null;
        });
        // Shown with a height above zero, so the header is actually drawn, not just bound.
        assertTrue(header[0].isShown() && header[0].getHeight() > 0);
        AccountFixture.assertTextsRead(header[0]);
    }

    /** Dragging the top followed show one row down in the edit menu stores each show once, in the new order. */
    @Test
    public void draggingAShowStoresEachShowOnce() throws Exception {
        List<ShowDTO> shows = ApiClient.getMainApi().getMorePodcasts(0, 12, null).blockingFirst().getData();
        // not show 0: the stored favourites outlive a test, and followedTabListsTheFollowedShows favours show 0
        AccountFixture.signedInFavouring(shows.get(1));
        // toggleItem must return true, meaning show 2 was added, so there are two stored shows to
        // reorder.
        assertTrue(UserManager.getInstance().getFavoriteCache().toggleItem(shows.get(2)));
        // The expected order is the stored order with the first two ids swapped.
        List<String> moved = storedShowIDs();
        Collections.swap(moved, 0, 1);

        MusicApplication app = MusicApplication.getInstance();
        LibraryFavouritePodcastActivity.launch(app, 2); // the followed shows tab
        LibraryFavouritePodcastActivity podcasts = Robolectric.buildActivity(LibraryFavouritePodcastActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View[] edit = new View[1];
        waitUntil(() -> {
            frames(podcasts);
            // The edit button is the first right button of tov_shows; it counts only once laid out
            // and visible on screen.
            View button = podcasts.findViewById(R.id.tov_shows).findViewById(R.id.ib_right_first);
            edit[0] = layOut(podcasts) != null && button.getGlobalVisibleRect(new Rect()) ? button : null;
            return edit[0] != null;
        });
        tap(edit[0]);
        frames(podcasts);
        // The edit menu is the latest dialog; the row at adapter position 0 of its list is the top
        // show.
        RecyclerView rows = layOut(ShadowDialog.getLatestDialog().getWindow()).findViewById(R.id.recycler);
        View top = rows.findViewHolderForAdapterPosition(0).itemView;

        // a finger holds the top row until the long press picks it up, then moves it one and a half rows down
        holdAndDrag(rows, top, top.getHeight() * 1.5f);

        // Equality needs each show exactly once in the swapped order, so a duplicated or lost show
        // fails it.
        assertEquals(moved, storedShowIDs());
    }

    /**
     * Show ids in the favourite cache's stored order.
     */
    private static List<String> storedShowIDs() {
        List<String> ids = new ArrayList<>();
        for (ShowDTO show : UserManager.getInstance().getFavoriteCache().getShows()) {
            ids.add(show.getShowID());
        }
        return ids;
    }
}
