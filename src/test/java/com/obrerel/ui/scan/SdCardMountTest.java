package com.obrerel.ui.scan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.core.AppInitializer;

/** A storage card mounted while the app runs: the player service's receiver reloads the local songs. */
@RunWith(RobolectricTestRunner.class)
public class SdCardMountTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each moving the main looper's clock by 100 ms and sleeping 20 ms. On
        // timeout it returns quietly and the caller's assert reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static List<String> localPaths() {
        List<String> paths = new ArrayList<>();
        for (MusicFile song : DownloadCacheManager.getInstance().getAllLocalMusic()) {
            paths.add(song.getFilePath());
        }
        return paths;
    }

    @Test
    public void mountReloadsLocalSongs() throws Exception {
        Field started = AppInitializer.class.getDeclaredField("postInitDone"); // the start reads the media store first
        started.setAccessible(true);
        // Reads the private AtomicBoolean by reflection and waits until it is set.
        waitFor(((AtomicBoolean) started.get(AppInitializer.getInstance()))::get);
        assertTrue(AppInitializer.getInstance().isStarted());
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        // Installed after start-up, so the song is not in the cache yet; the assertFalse checks
        // that only the broadcast can bring it in.
        List<String> onCard = DeviceMediaStore.install(card.getRoot(), "Card Song");
        assertFalse(localPaths().containsAll(onCard));

        // The mount intent carries a file uri for the card folder.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + card.getRoot())));
        waitFor(() -> localPaths().containsAll(onCard));
        assertTrue(localPaths().containsAll(onCard));
        // Destroyed at the end so the service does not outlive the test.
        service.destroy();
    }
}
