/*
 * Drives the app from the main screen to one podcast show's page the way a finger would, then
 * checks that page against the server's own reply for the same show. openFromDiscoverPodcasts
 * walks three screens: MainActivity's discovery cards, the show list, and the show row. It builds
 * each next activity from the intent the previous tap started, and asserts that the tapped row's
 * show ID is the one passed on. showPageListsItsEpisodes then fetches that show directly through
 * ApiClient and compares the page's episode count, first title, head colour, title and author with
 * the served data. It also checks that several groups of text read on their backgrounds.
 */
package com.obrerel.ui.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.search.activity.DiscoverPodcastActivity;
import com.obrerel.ui.search.adapter.SearchShowItemAdapter;
import com.obrerel.ui.search.fragment.SearchMainFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;

/** A podcast show's page, opened from Search > Discover podcasts, lists the show's episodes under a head in its colour. */
@RunWith(RobolectricTestRunner.class)
public class PodcastDetailActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** The first show of Search > Discover podcasts tapped as a finger does; the show's page the tap starts. */
    private static PodcastDetailActivity openFromDiscoverPodcasts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = SearchMainFragmentTest.discoveryCards(main);
        List<?> discoveries = ((BaseQuickAdapter<?, ?>) cards.getAdapter()).getData();
        int podcasts = 0;
        // Finds the index of the first discovery card whose content type is 7; if no card matches,
        // the index runs past the list and get fails.
        while (((DiscoveriesInfo) discoveries.get(podcasts)).getContentType() != 7) {
            podcasts++;
        }
        // Scrolls and lays out before looking up the holder, because
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out view.
        cards.scrollToPosition(podcasts);
        AccountFixture.layOut(main);
        AccountFixture.tap(AccountFixture.scrolledTo(cards.findViewHolderForAdapterPosition(podcasts).itemView.findViewById(R.id.discoveries_item_layout)));
        Intent discover = AccountFixture.waitForStart(main);
        DiscoverPodcastActivity shows = Robolectric.buildActivity(DiscoverPodcastActivity.class, discover).setup().get();
        // A one-slot array lets the waitUntil lambda hand the found row out, since a lambda can
        // only capture effectively final locals.
        View[] show = new View[1];
        AccountFixture.waitUntil(() -> {
            List<View> shown = AccountFixture.rows(AccountFixture.layOut(shows), SearchShowItemAdapter.class);
            // Stores the first shown row, or null while none is shown yet, and ends the wait once
            // the slot is non-null.
            return (show[0] = shown.isEmpty() ? null : shown.get(0)) != null;
        });
        AccountFixture.tap(AccountFixture.scrolledTo(show[0].findViewById(R.id.llRoot)));
        Intent started = AccountFixture.waitForStart(shows);
        // The row's llRoot carries its ShowDTO as the view tag, and the started intent must carry
        // that same show's ID under the extra "showID".
        assertEquals(((ShowDTO) show[0].findViewById(R.id.llRoot).getTag()).getShowID(), started.getStringExtra("showID"));
        return Robolectric.buildActivity(PodcastDetailActivity.class, started).setup().get();
    }

    @Test
    public void showPageListsItsEpisodes() throws Exception {
        PodcastDetailActivity activity = openFromDiscoverPodcasts();
        String showID = activity.getIntent().getStringExtra("showID");
        // Asks the server for the same show directly, blocking on the first emission, so that the
        // page can be compared with exactly what was served.
        ShowDTO served = ApiClient.getMainApi().getShowDetail(showID, 0, -1, null).blockingFirst().getData();
        List<Episode> episodes = served.getEpisodeList();

        List<?> shown = null;
        // Polls up to 200 rounds of a main-looper idle plus a 25 ms sleep, so at least five
        // seconds, until ryvShow has a BaseQuickAdapter holding data; shown stays null if the
        // adapter never appears.
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.ryvShow);
            if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
                shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
            }
            Thread.sleep(25);
        }
        assertNotNull(shown);
        // The show must serve more than one episode, and the page must show the same count with
        // the same first title.
        assertTrue(episodes.size() > 1);
        assertEquals(episodes.size(), shown.size());
        assertEquals(episodes.get(0).getTitle(), ((Episode) shown.get(0)).getTitle());
        View root = AccountFixture.layOut(activity);
        // the followers count reads on its skin fill
        AccountFixture.assertTextsRead(root.findViewById(R.id.tv_follower_count));

        // the head takes the show's colour, and its title, author and the words Back and Share read on it
        View head = root.findViewById(R.id.rlTitleBg);
        // The head's background must be a ColorDrawable holding exactly the colour parsed from the
        // show's bgc string; any other drawable type makes the cast throw.
        assertEquals(Color.parseColor(served.getBgc()), ((ColorDrawable) head.getBackground()).getColor());
        TextView title = root.findViewById(R.id.tvTitle);
        TextView author = root.findViewById(R.id.tvAuthor);
        assertEquals(served.getTitle(), title.getText().toString());
        assertEquals(served.getBeAuthor().getName(), author.getText().toString());
        // Each of the four texts, including Back and Share found by their string resources, must
        // be shown and have a positive width after layout.
        for (View text : new View[]{title, author, AccountFixture.findText(head, activity.getString(R.string.back)),
                AccountFixture.findText(head, activity.getString(R.string.share))}) {
            assertTrue(text.isShown() && text.getWidth() > 0);
        }
        AccountFixture.assertTextsRead(head);
        // the episodes bar's words, Play all's under its skin-filled button among them, read on the page
        View bar = root.findViewById(R.id.rl_all);
        assertTrue(AccountFixture.findText(bar, activity.getString(R.string.play_all)).isShown());
        AccountFixture.assertTextsRead(bar);
    }
}
