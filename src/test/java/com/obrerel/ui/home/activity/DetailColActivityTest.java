/*
 * Robolectric tests of a playlist page for song listing and playback. Setup makes
 * ShadowMediaPlayer accept any source and creates PlayerService. It waits for the service's worker
 * thread, then clears the PalmMusicPlayer queue so each test starts empty. It opens the first home
 * playlist through startByColId, waits for its songs and lays the page out. The tests tap a song
 * or Play all and inspect the proxy player's playlist through the queued, selected and
 * queuedWholePlaylist helpers. Teardown destroys the service.
 */
package com.obrerel.ui.home.activity;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.Group;
import com.obrerel.model.Music;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.ui.login.AccountFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import app.net.ApiClient;

/** A playlist page opened as the app opens it: it lists the stand-in server's songs and plays them. */
@RunWith(RobolectricTestRunner.class)
public class DetailColActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    private ServiceController<PlayerService> playerService;
    private DetailColBean expected;
    private DetailColActivity activity;
    private RecyclerView list;

    @Before
    public void openPlaylistPage() throws Exception {
        // the device's media player plays whatever it is handed (3 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        playerService = Robolectric.buildService(PlayerService.class).create();
        // the service restores the last queue on its worker thread; then the queue starts empty
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("PlayerService".equals(t.getName())) {
                t.join(10000);
            }
        }
        PalmMusicPlayer.getInstance().clearPlaylist();

        Group trending = ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps().get(0);
        Col playlist = trending.getCols().get(0);
        expected = ApiClient.getMainApi()
                .getColDetail(0, 100, playlist.getColID(), null, 0, null, null).blockingFirst();

        DetailColActivity.startByColId(MusicApplication.getInstance(), playlist.getColID(), new SourceEvtData("Test", "Test"));
        Intent started = shadowOf(MusicApplication.getInstance()).getNextStartedActivity();
        activity = Robolectric.buildActivity(DetailColActivity.class, started).setup().get();
        waitUntil(() -> {
            // The lambda also assigns the list field, which the tests use afterwards.
            list = activity.findViewById(R.id.ryvCol);
            return list != null && list.getAdapter() instanceof BaseQuickAdapter
                    && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty();
        });
        // Lays the page out so the list has view holders to tap.
        AccountFixture.layOut(activity);
    }

    @After
    public void tearDown() {
        playerService.destroy();
    }

    private static String queued(int index) {
        // Item ID at the given index of the proxy player's queue; throws if the index is out of
        // range.
        return PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist().getItemList().get(index).getItemID();
    }

    private static String selected() {
        return PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist().getSelectedTrack().getItemID();
    }

    private boolean queuedWholePlaylist() {
        // The playlist can be null before anything has been played, so it is checked before its
        // size. Only the size is compared.
        return PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist() != null
                && PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist().size() == expected.getMusics().size();
    }

    @Test
    public void listsItsSongsAndPlaysTheTappedOne() throws Exception {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        List<?> shown = adapter.getData();
        assertEquals(expected.getMusics().size(), shown.size());
        assertEquals(expected.getMusics().get(0).getMusicID(), ((Music) shown.get(0)).getMusicID());

        // Adapter positions include header views: with one header, the second song sits at
        // position 2.
        list.scrollToPosition(adapter.getHeaderLayoutCount() + 1);
        AccountFixture.layOut(activity);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount() + 1);
        AccountFixture.tap(AccountFixture.scrolledTo(second.itemView.findViewById(R.id.layout)));
        // Tapping one song queues the whole playlist: the tapped second song is selected while the
        // first keeps index 0.
        waitUntil(this::queuedWholePlaylist);
        assertEquals(expected.getMusics().get(1).getMusicID(), selected());
        assertEquals(expected.getMusics().get(0).getMusicID(), queued(0));
    }

    @Test
    public void playAllQueuesThePlaylistInOrder() throws Exception {
        AccountFixture.tap(AccountFixture.scrolledTo(activity.findViewById(R.id.llPlayAll)));
        waitUntil(this::queuedWholePlaylist);
        // Play all must keep the server's order, checked index by index.
        for (int i = 0; i < expected.getMusics().size(); i++) {
            assertEquals(expected.getMusics().get(i).getMusicID(), queued(i));
        }
    }
}
