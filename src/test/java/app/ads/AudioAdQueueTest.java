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
import com.obrerel.biz.download.utils.DownloadFixture;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

import app.net.ApiClient;
import stubserver.StubServer;

/**
 * The play-audio space's scene (an ad at the second change of song, skippable after 5 s) puts the
 * server's house audio ad (8 s) into the service's queue between two songs; after its skip time a
 * skip goes on with the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAdQueueTest {
    @Rule
    public final DownloadFixture.MediaHost mediaHost = new DownloadFixture.MediaHost();
    private StubServer server;
    private ActivityController<MainActivity> main;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
        mediaHost.pointAt(server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(AudioAdQueueTest::servedLength);
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        AdTestApp.close(main);
        server.stop();
    }

    /** The length the phone reads from the served file: its size over the byte rate its header names. */
    private static ShadowMediaPlayer.MediaInfo servedLength(DataSource source) {
        try {
            HttpURLConnection file = (HttpURLConnection) new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openConnection();
            file.setRequestProperty("Range", "bytes=28-31");
            int byteRate = ByteBuffer.wrap(file.getInputStream().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).getInt();
            long size = Long.parseLong(file.getHeaderField("Content-Range").replaceAll(".*/", ""));
            return new ShadowMediaPlayer.MediaInfo((int) ((size - 44) * 1000 / byteRate), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void playFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void anAudioAdPlaysBetweenSongsAndIsSkippableAfterItsSkipTime() throws Exception {
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 3).blockingFirst().getData().data;
        playQueueAt(songs, 0);
        waitFor(() -> player().isPrepared() && songs.get(0).getItemID().equals(selected()));

        // the first change of song brings no ad
        playFor(songs.get(0).getDuration() + 500);
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));
        assertNull(AudioAdManager.getInstance().getAudioAd());

        // the second does: the server's ad plays, with the next song waiting behind it
        playFor(songs.get(1).getDuration() + 500);
        waitFor(() -> player().isPrepared() && player().getPlaylist().getSelectedTrack() instanceof BPAudioAdBean);
        BPAudioAdBean ad = (BPAudioAdBean) player().getPlaylist().getSelectedTrack();
        assertEquals("ad-stub-lite-play-audio", ad.getAdID());
        assertEquals(8000, ad.getDuration());
        Playlist queue = player().getPlaylist();
        assertEquals(songs.get(2).getItemID(), queue.getItemList().get(queue.getSelectedIndex()).getItemID());
        // before its skip time the ad can't be skipped
        playFor(3000);
        assertTrue(AudioAdManager.getInstance().canSkip(player().getPlayedSeconds()));
        player().next();
        assertTrue(player().getPlaylist().getSelectedTrack() instanceof BPAudioAdBean);

        // after it, a skip goes on with the song after it
        playFor(2500);
        Thread.sleep(450); // the controller drops a skip that follows another within 400 ms
        player().next();
        waitFor(() -> player().isPrepared() && songs.get(2).getItemID().equals(selected()));
    }
}
