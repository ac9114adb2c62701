package app.playback.notification;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.pressMediaKey;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.support.v4.media.MediaMetadataCompat;
import android.view.KeyEvent;

import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.util.MediaSessionManager;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.net.ApiClient;
import stubserver.StubServer;

/** The playing song shows in the service's media notification; its buttons and the media keys control it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationManagerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private PlayerService service;

    /** The service's foreground notification. */
    private Notification shown() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private static String title(Notification n) {
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void theNotificationShowsTheSongAndTheControlsDriveThePlayer() throws Exception {
        ApiClient.updateApiHost(server.baseUrl());
        // the app's own signature permission, granted at install
        shadowOf(MusicApplication.getInstance()).grantPermissions("com.galviza.obrerel.lite.permission.PlAYCONTROL");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        service = Robolectric.buildService(PlayerService.class).create().get();
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 3).blockingFirst().getData().data;
        playQueueAt(songs, 0);
        waitFor(() -> player().isPrepared() && songs.get(0).getName().equals(title(shown())));

        // the notification's next button (actions: download, previous, play/pause, next, like)
        Notification notification = shown();
        assertEquals(5, notification.actions.length);
        Thread.sleep(500);
        notification.actions[3].actionIntent.send();
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected())
                && songs.get(1).getName().equals(title(shown())));

        // a headset's next key, as the system hands it to the media button receiver
        Thread.sleep(500);
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> player().isPrepared() && songs.get(2).getItemID().equals(selected())
                && songs.get(2).getName().equals(title(shown())));

        // the media session tells the system's controllers (lock screen, car, watch) the same song
        // (the phone's controllers get it from the session; Robolectric hands controllers none, so it is read there)
        Object session = ReflectionHelpers.getField(MediaSessionManager.getInstance().getMediaSession(), "mImpl");
        waitFor(() -> {
            MediaMetadataCompat m = ReflectionHelpers.getField(session, "mMetadata");
            return m != null && songs.get(2).getName().equals(m.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        });
        MediaMetadataCompat meta = ReflectionHelpers.getField(session, "mMetadata");
        assertEquals(songs.get(2).getName(), meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(songs.get(2).getArtist(), meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
    }
}
