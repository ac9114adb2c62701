package com.obrerel.ui.dialog.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadHelper;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.download.activity.TrampolineActivity;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.core.AppInitializer;
import app.net.ApiClient;
import app.net.HostConfig;
import stubserver.StubServer;

/** Starting a download shows the downloading bar on top of the screen; the finished notice opens the app through the trampoline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTipTest {
    private StubServer server;
    private String sourceHost, sourceHostAlt;

    @Before
    public void setUp() throws Exception {
        server = AccountFixture.startServer();
        sourceHost = HostConfig.sourceHost;
        sourceHostAlt = HostConfig.sourceHostAlt;
        HostConfig.sourceHost = HostConfig.sourceHostAlt = server.baseUrl();
        for (String root : StorageUtils.getExternalStoragePathsSafe(MusicApplication.getInstance())) {
            ShadowStatFs.registerStats(root, 1_000_000, 1_000_000, 1_000_000);
        }
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        HostConfig.sourceHost = sourceHost;
        HostConfig.sourceHostAlt = sourceHostAlt;
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadShowsTheBarAndItsNoticeOpensTheApp() throws Exception {
        Field started = AppInitializer.class.getDeclaredField("postInitDone"); // the start loads the stored queue first
        started.setAccessible(true);
        waitFor(((AtomicBoolean) started.get(AppInitializer.getInstance()))::get);
        MusicFile song = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        DownloadHelper.downloadItem(main, song, null, new SourceEvtData("Trending", "Trending"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = main.getWindow().getDecorView().findViewById(R.id.bp_down_loading_view).findViewById(R.id.tv_tip_title);
        assertEquals(main.getString(R.string.library_toast_downloading_tip), title.getText().toString());

        waitFor(() -> DownloadCacheManager.getInstance().isMusicDownloaded(song.getMusicID()));
        NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(notices).getNotification(667678).contentIntent).getSavedIntent();
        assertEquals(TrampolineActivity.class.getName(), open.getComponent().getClassName());
        TrampolineActivity trampoline = Robolectric.buildActivity(TrampolineActivity.class, open).setup().get();
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ControllerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("download_local_music_activity", next.getStringExtra("toActivity"));
        assertTrue(trampoline.isFinishing());
    }
}
