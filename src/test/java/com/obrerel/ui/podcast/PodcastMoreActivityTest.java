/*
 * Checks that the podcast "more" screen for group "1" lists exactly the shows the server returns
 * for that group. The test first fetches the list itself with arguments 0, 12 and "1". It then
 * starts PodcastMoreActivity through its own start method from a plain caller activity, and polls
 * recycler_layout until the adapter has data. The count, the row layout and the first show ID must
 * all match.
 */
package com.obrerel.ui.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;

/** The podcast list behind a Music tab group's "more" shows the server's shows of that group. */
@RunWith(RobolectricTestRunner.class)
public class PodcastMoreActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void listsThePodcastShows() throws Exception {
        List<ShowDTO> served = ApiClient.getMainApi().getMorePodcasts(0, 12, "1").blockingFirst().getData();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PodcastMoreActivity.start(caller, "1", "Podcasts", new SourceEvtData("MusicHomeMore_Podcasts", "MusicHomeMore_Podcasts"));
        PodcastMoreActivity activity = Robolectric.buildActivity(PodcastMoreActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_layout);
        List<?> shown = null;
        // Polls up to 200 rounds of an idle plus a 25 ms sleep; shown stays null while no adapter
        // is set, and in that case the size comparison below throws.
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = list.getAdapter() == null ? null : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
            Thread.sleep(25);
        }
        assertTrue(served.size() > 1);
        assertEquals(served.size(), shown.size());
        AccountFixture.assertShowsRows(activity, list);
        // Compares show IDs rather than objects, because the expected and shown lists come from
        // two separate server replies.
        assertEquals(served.get(0).getShowID(), ((ShowDTO) shown.get(0)).getShowID());
    }
}
