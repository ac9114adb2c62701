package com.obrerel.ui.lock;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static com.obrerel.ui.login.AccountFixture.assertTextsRead;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.main.StartFlowTest;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.play.OpenAudioFileTest;
import com.obrerel.ui.scan.DeviceMediaStore;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.net.ApiClient;
import stubserver.StubServer;

/** Turning the screen off while a song plays brings up the lock-screen player, which controls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    /**
     * Started on port 0, so any free port, once for the class; each test points ApiClient or its
     * start flow at it.
     */
    private static StubServer server;
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    /**
     * Kept so that stopService can destroy whichever service a test created; it stays null when
     * none was made.
     */
    private ServiceController<PlayerService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The phone turns its screen off: the screen the app starts then, set up as the phone does it. */
    private static Activity turnScreenOff() throws Exception {
        MusicApplication app = MusicApplication.getInstance();
        // The idle lets the receiver run, and its start request is then read from the
        // application's shadow; either lock screen is accepted.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        String screen = started.getComponent().getClassName();
        assertTrue(screen, Arrays.asList(LockActivity.class.getName(), LockRecommendActivity.class.getName()).contains(screen));

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen);
        Activity lock = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return lock;
    }

    /**
     * Once the track's colour is laid over the background, each word (time, date, song, artist, the controls' words)
     * reads on the pixel that the screen draws behind it.
     */
    private static void assertWordsRead(Activity lock) throws InterruptedException {
        View background = lock.findViewById(R.id.playpage_bg_image);
        // The background's foreground is the track colour laid over it; the sampling waits for it,
        // though waitFor does not fail if it never appears.
        waitFor(() -> background.getForeground() != null);
        View root = layOut(lock);
        // The parents of the time and the song name, that is the groups that hold the words.
        View[] words = {(View) lock.findViewById(R.id.lock_time).getParent(), (View) lock.findViewById(R.id.lock_music_name).getParent()};
        Bitmap behind = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The words are hidden while the screen is drawn, so the bitmap holds only what lies
        // behind them; each group is shown again before it is checked.
        for (View v : words) {
            v.setVisibility(View.INVISIBLE);
        }
        root.draw(new Canvas(behind));
        int[] at = new int[2];
        for (View v : words) {
            v.setVisibility(View.VISIBLE);
            v.getLocationInWindow(at);
            // Samples the pixel at the group's horizontal centre on its bottom row: a group at (0,
            // 400) sized 1080 by 200 is sampled at (540, 599). Each text must then reach a
            // contrast of 3 on that colour under the one-colour backgrounds of the views in
            // between.
            assertTextsRead(v, behind.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() - 1));
        }
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenPlayer() throws Exception {
        ApiClient.updateApiHost(server.baseUrl());
        // Every source reports a 4000 ms duration with a preparation delay of 0, so prepare
        // completes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        service = Robolectric.buildService(PlayerService.class).create();
        // The first two served songs form the queue; the first plays, and the second is the target
        // of next.
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        playQueueAt(songs, 0);
        waitFor(() -> player().isPrepared());

        Activity lock = turnScreenOff();
        assertEquals(songs.get(0).getName(), ((TextView) lock.findViewById(R.id.lock_music_name)).getText().toString());
        assertWordsRead(lock); // on the served song's colour

        deliverCommands(service);
        tap(layOut(lock).findViewById(R.id.lock_music_next));
        // Waits until the player is prepared on the second song's id; the title is polled
        // separately because the lock screen updates after the player does.
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));
        waitFor(() -> songs.get(1).getName().equals(((TextView) lock.findViewById(R.id.lock_music_name)).getText().toString()));
    }

    @Test
    public void aLocalFileReadsOnTheLockScreen() throws Exception {
        StartFlowTest.launch(server, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Registers one audio file titled "Kettle Song demo" in the media store, which the lock
        // screen must later show.
        DeviceMediaStore.install(music.getRoot(), "Kettle Song demo");
        // a file manager hands the player the song of the phone's media store
        Uri song = Uri.parse("content://media/external/audio/media/100");
        Robolectric.buildActivity(MusicPlayerCoverActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(song, "audio/*")).setup();
        for (int i = 0; i < 400 && !(service != null && player().isPrepared()); i++) {
            // the screen starts playback 800 ms after its pages show; the system runs the service the app starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Keeps the controller returned on each pass, so the later checks and stopService use
            // the service the app started.
            service = OpenAudioFileTest.runStartedServices(service);
            Thread.sleep(10);
        }
        assertTrue(service != null && player().isPrepared());
        // The selected track must be local, which shows the file from the Intent is the one that
        // plays.
        assertTrue(((MusicFile) player().getPlaylist().getSelectedTrack()).isLocal());

        Activity lock = turnScreenOff();
        assertEquals("Kettle Song demo", ((TextView) lock.findViewById(R.id.lock_music_name)).getText().toString());
        assertWordsRead(lock);
    }
}
