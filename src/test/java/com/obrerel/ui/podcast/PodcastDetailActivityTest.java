package com.obrerel.ui.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;

/** A podcast show's page, opened as the podcast lists open it, lists the show's episodes. */
@RunWith(RobolectricTestRunner.class)
public class PodcastDetailActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void showPageListsItsEpisodes() throws Exception {
        List<Episode> served = ApiClient.getMainApi().getShowDetail("5001", 0, -1, null).blockingFirst().getData().getEpisodeList();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PodcastDetailActivity.start(caller, "5001", new SourceEvtData("Podcast", "Podcast"));
        Intent started = shadowOf(caller).getNextStartedActivity();
        PodcastDetailActivity activity = Robolectric.buildActivity(PodcastDetailActivity.class, started).setup().get();

        List<?> shown = null;
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.ryvShow);
            if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
                shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
            }
            Thread.sleep(25);
        }
        assertNotNull(shown);
        assertTrue(served.size() > 1);
        assertEquals(served.size(), shown.size());
        assertEquals(served.get(0).getTitle(), ((Episode) shown.get(0)).getTitle());
        // the followers count reads on its skin fill
        AccountFixture.assertTextsRead(AccountFixture.layOut(activity).findViewById(R.id.tv_follower_count));
    }
}
