/*
 * Starts one download from MainActivity and checks two effects: the downloading bar's title on the
 * decor view right after the start, and the finished notice's content intent once the song is
 * downloaded. The trampoline is then built from that saved intent and must forward to
 * ControllerActivity with a toActivity extra and finish itself. Both waits go through
 * waitWithClock, and the first makes the stored download queue load before the new download is
 * added.
 */
package com.obrerel.ui.dialog.download;

import static com.obrerel.biz.download.utils.DownloadFixture.waitWithClock;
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
import com.obrerel.biz.download.utils.DownloadFixture;
import com.obrerel.biz.download.utils.DownloadHelper;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.download.activity.TrampolineActivity;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** Starting a download shows the downloading bar on top of the screen; the finished notice opens the app through the trampoline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTipTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    @Rule
    public final DownloadFixture.MediaHost mediaHost = new DownloadFixture.MediaHost();

    @Before
    public void setUp() throws Exception {
        mediaHost.pointAt(server.get().baseUrl());
        // Without this grant, posting the finished notice is denied on Android 13 and later.
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void downloadShowsTheBarAndItsNoticeOpensTheApp() throws Exception {
        waitWithClock(DownloadFixture.storedQueueLoaded());
        MusicFile song = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        DownloadHelper.downloadItem(main, song, null, new SourceEvtData("Trending", "Trending"));
        // Runs the queued main-looper work that puts the bar up before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = main.getWindow().getDecorView().findViewById(R.id.bp_down_loading_view).findViewById(R.id.tv_tip_title);
        assertEquals(main.getString(R.string.library_toast_downloading_tip), title.getText().toString());

        // Downloaded once the cache manager lists the song.
        waitWithClock(() -> DownloadCacheManager.getInstance().isMusicDownloaded(song.getMusicID()));
        NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice stored under that id is fetched, and its pending intent's saved intent is
        // read without sending it.
        Intent open = shadowOf(shadowOf(notices).getNotification(667678).contentIntent).getSavedIntent();
        assertEquals(TrampolineActivity.class.getName(), open.getComponent().getClassName());
        TrampolineActivity trampoline = Robolectric.buildActivity(TrampolineActivity.class, open).setup().get();
        // The trampoline starts the next screen during its own setup; Robolectric records it.
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ControllerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("download_local_music_activity", next.getStringExtra("toActivity"));
        // It finishes after forwarding, so no screen of its own stays open.
        assertTrue(trampoline.isFinishing());
    }
}
