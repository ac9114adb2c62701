/*
 * Checks that the artist video list for artist 2001 shows the videos the server returns for the
 * VIDEO type. The test fetches the first page directly, builds the activity from an intent
 * carrying the colID and source data, and polls the main looper until the list's adapter has
 * items. It then checks the count, the first video's ID and that rows are drawn.
 */
package com.obrerel.ui.artist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Video;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;

import static org.robolectric.Shadows.shadowOf;

/** An artist's videos, opened as the artist page's "more" tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailVideoMoreActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void listsTheArtistsVideos() throws Exception {
        // Offset 0 and size 12 with type VIDEO; the expected count below is capped at the same 12.
        PeopleInfoBean served = ApiClient.getMainApi().getPeopleInfo(null, 2001, 0, 12, "VIDEO", null).blockingFirst();
        assertTrue(served.getVideos().size() > 0);

        Intent intent = new Intent(MusicApplication.getInstance(), ArtistDetailVideoMoreActivity.class);
        intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("ArtistDetail", "ArtistDetail"));
        intent.putExtra("colID", 2001);
        ArtistDetailVideoMoreActivity activity = Robolectric.buildActivity(ArtistDetailVideoMoreActivity.class, intent).setup().get();

        List<?> shown = null;
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.recycler_layout);
            // If setup has not attached an adapter, getData is called on null and throws, so the
            // list must get its adapter during setup.
            shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
            Thread.sleep(25);
        }
        // Example: 20 served videos expect 12 shown rows; 5 served videos expect 5.
        int expected = Math.min(12, served.getVideos().size());
        assertEquals(expected, shown.size());
        assertEquals(served.getVideos().get(0).getVideoID(), ((Video) shown.get(0)).getVideoID());
        AccountFixture.assertShowsRows(activity, activity.findViewById(R.id.recycler_layout));
    }
}
