package app.ads;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import app.net.ApiClient;
import stubserver.StubServer;

/**
 * The play-audio space's scene (an ad at the second change of song, skippable after 5 s) puts a
 * house audio ad into the service's queue between two songs; the queue goes on after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAdQueueTest {
    private static final int SONG_MS = 3000;
    private StubServer server;
    private ActivityController<MainActivity> main;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        AdTestApp.close(main);
        server.stop();
    }

    private static void endOfTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS + 500));
    }

    @Test
    public void anAudioAdPlaysBetweenSongsThenTheQueueGoesOn() throws Exception {
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 3).blockingFirst().getData().data;
        playQueueAt(songs, 0);
        waitFor(() -> player().isPrepared() && songs.get(0).getItemID().equals(selected()));

        // the first change of song brings no ad
        endOfTrack();
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));
        assertNull(AudioAdManager.getInstance().getAudioAd());

        // the second does: the server's ad plays, with the next song waiting behind it
        endOfTrack();
        waitFor(() -> player().isPrepared() && player().getPlaylist().getSelectedTrack() instanceof BPAudioAdBean);
        BPAudioAdBean ad = (BPAudioAdBean) player().getPlaylist().getSelectedTrack();
        assertEquals("ad-stub-lite-play-audio", ad.getAdID());
        assertEquals(SONG_MS, ad.getDuration());
        Playlist queue = player().getPlaylist();
        assertEquals(songs.get(2).getItemID(), queue.getItemList().get(queue.getSelectedIndex()).getItemID());
        // before its skip time the ad can't be skipped
        assertTrue(AudioAdManager.getInstance().canSkip(player().getCurrentIndex()));
        player().next();
        assertTrue(player().getPlaylist().getSelectedTrack() instanceof BPAudioAdBean);

        // at its end the queue goes on with the song after it
        endOfTrack();
        waitFor(() -> player().isPrepared() && songs.get(2).getItemID().equals(selected()));
        assertNull(AudioAdManager.getInstance().getAudioAd());
        assertNull(AudioAdManager.getInstance().getAdResponse());
    }
}
