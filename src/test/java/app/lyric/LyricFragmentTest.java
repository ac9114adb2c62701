package app.lyric;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.kit.widget.LrcView;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.play.MusicPlayerCoverActivity;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.net.ApiClient;
import app.net.HostConfig;
import stubserver.StubServer;

/** The lyric page of the player fetches the playing song's lyric file from the server and shows its timed lines. */
@RunWith(RobolectricTestRunner.class)
public class LyricFragmentTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The stand-in server's lyric of song 1001 has four lines, one a second over its four seconds. */
    @Test
    public void theLyricPageShowsTheTimedLinesOfThePlayingSong() throws Exception {
        ApiClient.updateApiHost(server.baseUrl());
        HostConfig.sourceHost = HostConfig.sourceHostAlt = server.baseUrl();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Robolectric.buildService(PlayerService.class).create();
        MusicFile song = null;
        for (MusicFile s : ApiClient.getMainApi().getTrendingSongs(0, 0, 50).blockingFirst().getData().data) {
            if ("1001".equals(s.getItemID())) song = s;
        }
        playQueueAt(Collections.singletonList(song), 0);
        waitFor(() -> player().isPrepared());

        MusicPlayerCoverActivity activity = Robolectric.buildActivity(MusicPlayerCoverActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(layOut(activity).findViewById(R.id.tv_title_lyrics));
        LrcView lyrics = activity.findViewById(R.id.music_player_lcrview_layout);
        // the lines replace the loading text; the last one starts at 3 s
        waitFor(() -> lyrics.getText().length() == 0 && lyrics.updateTime(3500));

        assertEquals(0, lyrics.getDisplayMode());
        assertTrue(lyrics.updateTime(0));
        assertFalse(lyrics.updateTime(900));
        assertTrue(lyrics.updateTime(1000));
        assertFalse(lyrics.updateTime(1990));
    }

    /** The server marks the lyric as timed (syncStatus 1): the current line follows the playing position. */
    @Test
    public void timedLinesFollowPlayback() throws Exception {
        ApiClient.updateApiHost(server.baseUrl());
        HostConfig.sourceHost = HostConfig.sourceHostAlt = server.baseUrl();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        MusicFile song = null;
        for (MusicFile s : ApiClient.getMainApi().getTrendingSongs(0, 0, 50).blockingFirst().getData().data) {
            if ("1001".equals(s.getItemID())) song = s;
        }
        playQueueAt(Collections.singletonList(song), 0);
        waitFor(() -> player().isPrepared());

        MusicPlayerCoverActivity activity = Robolectric.buildActivity(MusicPlayerCoverActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(layOut(activity).findViewById(R.id.tv_title_lyrics));
        LrcView lyrics = activity.findViewById(R.id.music_player_lcrview_layout);
        waitFor(() -> lyrics.getText().length() == 0 && lyrics.updateTime(3500));
        lyrics.updateTime(0);
        deliverCommands(service); // the lyric page asked the service to hand it the progress
        // two and a bit seconds of playback: the page has moved the view to the line at 2 s
        for (int i = 0; i < 22; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertFalse(lyrics.updateTime(2500));
        assertTrue(lyrics.updateTime(0));
    }
}
