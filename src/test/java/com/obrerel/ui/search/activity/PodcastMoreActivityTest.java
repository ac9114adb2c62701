package com.obrerel.ui.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.google.gson.JsonArray;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import app.net.ApiClient;

/** The podcast lists of search: all matching shows of a search. */
@RunWith(RobolectricTestRunner.class)
public class PodcastMoreActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    private static List<?> waitForItems(Callable<RecyclerView> list) throws Exception {
        List<?> shown = null;
        // Up to 200 rounds of 25 ms clock moves and 25 ms of real sleep, about five seconds in
        // all; it stops at the first non-empty data.
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            // the clock moves on too: the first tab is shown 300 ms after the tabs arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // Calls the supplier each round, since the list view may not exist yet.
            RecyclerView l = list.call();
            // Null while the view or its adapter is missing; on timeout the last value is returned
            // as is.
            shown = l == null || l.getAdapter() == null ? null : ((BaseQuickAdapter<?, ?>) l.getAdapter()).getData();
            Thread.sleep(25);
        }
        return shown;
    }

    @Test
    public void searchMoreListsAllMatchingShows() throws Exception {
        JsonArray groups = ApiClient.getMainApi().searchItemsBasic(0, 12, "Talk", "SHOW", "PODCAST", "F")
                .blockingFirst().getAsJsonArray("items");
        // The number of shows in the first group is what the screen must list.
        int served = groups.get(0).getAsJsonObject().getAsJsonArray("items").size();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PodcastMoreActivity.launchFromSearch(caller, "SHOW", "SEARCH_PODCAST", "Talk");
        PodcastMoreActivity activity = Robolectric.buildActivity(PodcastMoreActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        List<?> shown = waitForItems(() -> activity.findViewById(R.id.recyclerView));
        // Checked so the size comparison is not between two empty lists.
        assertTrue(served > 0);
        assertEquals(served, shown.size());
        AccountFixture.assertShowsRows(activity, activity.findViewById(R.id.recyclerView));
    }
}
