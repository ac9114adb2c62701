package com.galviza.obrerel.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.home.MediaButtonReceiver;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.MediaSessionManager;
import com.obrerel.biz.evl.model.SourceEvtData;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.net.ApiClient;
import stubserver.StubServer;

/** The playback service plays a queue of the stand-in server's songs on the device's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private static final int SONG_MS = 3000;
    private static StubServer server;
    private ServiceController<PlayerService> service;
    private List<MusicFile> songs;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startService() {
        ApiClient.updateApiHost(server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        service = Robolectric.buildService(PlayerService.class).create();
        songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 3).blockingFirst().getData().data;
        assertEquals(3, songs.size());
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** The fixture's wait, failing on the last answer: a condition such as LrcView.updateTime answers true once. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean[] reached = new boolean[1];
        AccountFixture.waitFor(() -> reached[0] = done.getAsBoolean());
        assertTrue(reached[0]);
    }

    /** Hands the service the commands that the app started it with, as the system does. */
    public static void deliverCommands(ServiceController<PlayerService> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service.withIntent(i).startCommand(0, 1);
        }
    }

    /** A media key (a headset's, a car's) as the system hands it to the media button receiver. */
    public static void pressMediaKey(int keyCode) {
        long now = SystemClock.uptimeMillis();
        MusicApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(MusicApplication.getInstance(), MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0)));
    }

    public static PlayerController2 player() {
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    public static String selected() {
        return player().getPlaylist().getSelectedTrack().getItemID();
    }

    private boolean playing(int index) {
        return player().isPrepared() && songs.get(index).getItemID().equals(selected());
    }

    private void playQueueAt(int index) throws InterruptedException {
        playQueueAt(songs, index);
        waitFor(() -> playing(index));
    }

    /** A tap on a song of a list, as the song screens hand it over. */
    public static void playQueueAt(List<MusicFile> songs, int index) {
        PlayParamBean params = new PlayParamBean();
        params.setSelected(index);
        params.setTrackListType(0);
        params.setSourceEvtData(new SourceEvtData("Trending", "Trending"));
        params.setOkResultHandler(-1);
        params.setOnlyForPremiumHanlder(-1);
        PalmMusicPlayer.getInstance().playWithParams(songs, params);
    }

    /** A button of the notification or the widget: an action for the service. */
    private void command(String action) throws InterruptedException {
        Thread.sleep(450); // the controller drops a skip that follows another within 400 ms
        service.withIntent(new Intent(action)).startCommand(0, 1);
    }

    @Test
    public void playsAQueueWithNextPreviousAndPause() throws Exception {
        playQueueAt(0);
        assertEquals(3, player().getPlaylist().size());

        command("next");
        waitFor(() -> playing(1));

        command("prev");
        waitFor(() -> playing(0));

        command("pause");
        waitFor(() -> !player().isPrepared());
        assertEquals(songs.get(0).getItemID(), selected());

        command("play");
        waitFor(() -> playing(0));
    }

    /** Cycling the mode goes loop, shuffle, order, single; at a song's end each mode picks the next one. */
    @Test
    public void playModesDecideWhatFollowsTheEndOfASong() throws Exception {
        playQueueAt(2);
        assertEquals(0, player().getPlaylist().getPlayMode());
        // loop: the end of the last song wraps to the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS + 500));
        waitFor(() -> playing(0));

        player().switchPlayMode();
        assertEquals(1, player().getPlaylist().getPlayMode());
        player().switchPlayMode();
        player().switchPlayMode();
        assertEquals(3, player().getPlaylist().getPlayMode());
        // single: the song starts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS + 500));
        waitFor(() -> playing(0));

        player().switchPlayMode();
        assertEquals(0, player().getPlaylist().getPlayMode());
        player().switchPlayMode();
        player().switchPlayMode();
        assertEquals(2, player().getPlaylist().getPlayMode());
        // order: playback stops after the last song and gives the audio focus back
        player().playAt(2);
        waitFor(() -> playing(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS + 500));
        waitFor(() -> !player().isPrepared());
        assertEquals(songs.get(2).getItemID(), selected());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class))
                .getLastAbandonedAudioFocusListener());
    }

    /** The player screen's seek bar hands the player a position: the playing song goes on from there. */
    @Test
    public void aSeekMovesThePlayingSong() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        playQueueAt(0);
        player().seekTo(42000);
        waitFor(() -> player().getPosition() == 42);
        assertTrue(player().isPrepared());
        assertEquals(songs.get(0).getItemID(), selected());
    }

    /** A call takes the audio focus: playback pauses, and comes back when the focus does; a permanent loss also waits for it. */
    @Test
    public void losingTheAudioFocusPausesUntilItComesBack() throws Exception {
        playQueueAt(1);
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> !player().isPrepared());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> playing(1));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> !player().isPrepared());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> playing(1));

        // a pause of the user's own is not undone by a focus gain
        command("pause");
        waitFor(() -> !player().isPrepared());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player().isPrepared());
    }

    private static List<String> ids(List<? extends Item> items) {
        return items.stream().map(Item::getItemID).collect(Collectors.toList());
    }

    /** A song taken out of the queue while shuffling stays out when shuffle ends, and the others stay. */
    @Test
    public void aSongRemovedWhileShufflingStaysOutAfterShuffle() throws Exception {
        playQueueAt(0);
        Playlist queue = player().getPlaylist();
        player().switchPlayMode(); // loop -> shuffle
        // a shuffle that kept the order is shuffled again, round the four modes
        while (ids(queue.getItemList()).equals(ids(songs))) {
            for (int i = 0; i < 4; i++) {
                player().switchPlayMode();
            }
        }
        int pos = 0;
        while (queue.getItemList().get(pos).getItemID().equals(songs.get(pos).getItemID())) {
            pos++;
        }
        String removed = queue.getItemList().get(pos).getItemID();
        PalmMusicPlayer.getInstance().removeItemAt(pos); // the queue popup's delete
        player().switchPlayMode(); // shuffle -> order
        List<String> rest = ids(songs);
        rest.remove(removed);
        assertEquals(rest, ids(queue.getItemList()));
    }

    @Test
    public void theQueueComesBackWhenTheServiceStartsAgain() throws Exception {
        playQueueAt(1);
        service.destroy();

        service = Robolectric.buildService(PlayerService.class).create();
        waitFor(() -> player().getPlaylist() != null && player().getPlaylist().size() == 3);
        assertEquals(songs.get(1).getItemID(), selected());
        assertFalse(player().isPrepared());
        // the media session for the system's controls comes back with the service
        assertNotNull(MediaSessionManager.getInstance().getMediaSession());
    }
}
