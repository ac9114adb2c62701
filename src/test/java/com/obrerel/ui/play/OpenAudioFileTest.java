package com.obrerel.ui.play;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.main.StartFlowTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/** Another app hands the running app's player screen an audio file; the screen plays it. */
@RunWith(RobolectricTestRunner.class)
public class OpenAudioFileTest {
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
        if (service != null) {
            service.destroy();
        }
    }

    /** The system creates the service the app starts, unless it runs, and hands it its commands. */
    public static ServiceController<PlayerService> runStartedServices(ServiceController<PlayerService> service) {
        for (Intent i; (i = shadowOf(MusicApplication.getInstance()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class).create();
            }
            service.withIntent(i).startCommand(0, 1);
        }
        return service;
    }

    private static boolean playing(String name) {
        Playlist queue = player().getPlaylist();
        return player().isPrepared() && queue != null && queue.size() == 1
                && name.equals(((MusicFile) queue.getSelectedTrack()).getName());
    }

    /**
     * The shared file plays, and the player's words read before its colour comes and on the colour it then gets, the
     * fallback of a file that has none of its own.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aContentUriFromAnotherAppPlaysInTheRunningApp() throws Exception {
        StartFlowTest.launch(server, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SharingApp.shared = File.createTempFile("voice_note", ".mp3");
        SharingApp.shared.deleteOnExit();
        Files.write(SharingApp.shared.toPath(), new byte[4096]);
        Robolectric.buildContentProvider(SharingApp.class).create("com.example.files");
        Uri file = Uri.parse("content://com.example.files/shared/voice_note.mp3");

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "audio/mpeg");
        MusicPlayerCoverActivity screen = Robolectric.buildActivity(MusicPlayerCoverActivity.class, view).setup().get();
        MusicPlayerCoverActivityTest.assertWordsRead(screen);

        // the provider names no file: the copy is called "unknown"
        String name = MusicApplication.getInstance().getString(R.string.unknown);
        for (int i = 0; i < 400 && !(service != null && playing(name)); i++) {
            // the screen starts playback 800 ms after its pages show, on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            service = runStartedServices(service);
            Thread.sleep(10);
        }
        assertTrue(service != null && playing(name));
        assertEquals(7, player().getPlaylist().getPlayListType());
        assertEquals(4096, new File(((MusicFile) player().getPlaylist().getSelectedTrack()).getFilePath()).length());
        int fallback = ContextCompat.getColor(screen, R.color.color_00FFFF);
        View ground = screen.findViewById(R.id.playpage_bg_image);
        // the colour comes once the screen has tried the file's cover
        waitFor(() -> ground.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) ground.getBackground()).getColor() == fallback);
        assertEquals(fallback, ((ColorDrawable) ground.getBackground()).getColor());
        MusicPlayerCoverActivityTest.assertWordsRead(screen);
    }

    /** The other app's provider: it names no file and hands a descriptor of the one it shares, as on a phone. */
    public static class SharingApp extends ContentProvider {
        static File shared;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
