package com.obrerel.ui.play;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.AppInitializer;
import app.net.HostConfig;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** Another app hands the player screen an audio file while the app is still starting; the screen plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = OpenAudioFileTest.SlowStartApp.class)
public class OpenAudioFileTest {
    /**
     * The app's background work runs on the main looper, in turn, and only once the test lets it go:
     * the screen comes up before the start is done.
     */
    public static class SlowStartApp extends MusicApplication {
        static final List<Runnable> held = new ArrayList<>();
        static boolean open;

        static void run(Runnable task) {
            synchronized (held) {
                if (!open) {
                    held.add(task);
                    return;
                }
            }
            new Handler(Looper.getMainLooper()).post(task);
        }

        static void letGo() {
            synchronized (held) {
                open = true;
            }
            for (Runnable task : held) {
                new Handler(Looper.getMainLooper()).post(task);
            }
        }

        @Override
        public void onCreate() {
            RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(SlowStartApp::run));
            super.onCreate();
        }
    }

    private static StubServer server;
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
    public void tearDown() {
        RxJavaPlugins.setIoSchedulerHandler(null);
        if (service != null) {
            service.destroy();
        }
    }

    /** The system creates the service the app starts, and hands it its commands. */
    private void runStartedServices() {
        for (Intent i; (i = shadowOf(MusicApplication.getInstance()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class).create();
            }
            service.withIntent(i).startCommand(0, 1);
        }
    }

    private static boolean playing(String name) {
        Playlist queue = player().getPlaylist();
        return player().isPrepared() && queue != null && queue.size() == 1
                && name.equals(((MusicFile) queue.getSelectedTrack()).getName());
    }

    @Test
    public void aContentUriFromAnotherAppPlaysWhenTheStartIsDone() throws Exception {
        String host = "\"http://127.0.0.1:" + server.port() + "\"";
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"msg\":[" + host
                + "],\"log\":[" + host + "],\"upload\":[" + host + "],\"source\":[" + host + "]}");
        HostConfig.initHosts();
        PreferenceUtils.putBoolean("private_policy_and_eula", true);
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Uri file = Uri.parse("content://com.example.files/shared/voice_note.mp3");
        shadowOf(MusicApplication.getInstance().getContentResolver())
                .registerInputStream(file, new ByteArrayInputStream(new byte[4096]));

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "audio/mpeg");
        Robolectric.buildActivity(MusicPlayerCoverActivity.class, view).setup();
        assertFalse(AppInitializer.getInstance().isStarted());
        SlowStartApp.letGo();

        // the provider names no file: the copy is called "unknown"
        String name = MusicApplication.getInstance().getString(R.string.unknown);
        for (int i = 0; i < 400 && !(service != null && playing(name)); i++) {
            // the screen starts playback 800 ms after its pages show, on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            Thread.sleep(10);
        }
        assertTrue(service != null && playing(name));
        assertEquals(7, player().getPlaylist().getPlayListType());
    }
}
