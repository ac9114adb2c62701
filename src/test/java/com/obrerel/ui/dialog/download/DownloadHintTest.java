/*
 * Downloads trending songs as a guest and checks the log-in hint that a finished download attaches
 * to the screen's decor view. Absence is asserted through hint() returning null, since the hint
 * view is removed rather than hidden. The first test opens log-in from the hint's button. The
 * second holds the download back behind the downloads queue screen and a paused main screen, then
 * shows it on resume and checks that a logged-in user gets none. song() picks a different
 * downloadable song per call, so each download is new.
 */
package com.obrerel.ui.dialog.download;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadFixture;
import com.obrerel.biz.download.utils.DownloadHelper;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.LoginSignupDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.core.AppInitializer;
import app.net.ApiClient;

/** A guest's finished download shows the log-in hint over a screen with the play bar. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // one process: the second test leaves a logged-in user
public class DownloadHintTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    @Rule
    public final DownloadFixture.MediaHost mediaHost = new DownloadFixture.MediaHost();

    @Before
    public void setUp() throws Exception {
        mediaHost.pointAt(server.get().baseUrl());
        // Without this grant, posting notices is denied on Android 13 and later.
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Waits for app start-up before any test downloads.
        AccountFixture.waitUntil(AppInitializer.getInstance()::isStarted);
    }

    /** The index-th trending song that a guest may download. */
    private static MusicFile song(int index) {
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 20).blockingFirst().getData().data;
        // skip(index) picks the index-th downloadable song; get() throws if fewer than index + 1
        // are allowed.
        return songs.stream().filter(MusicFile::isAbleFreeDownload).skip(index).findFirst().get();
    }

    private static void download(Activity from, MusicFile song) throws InterruptedException {
        DownloadHelper.downloadItem(from, song, null, new SourceEvtData("Trending", "Trending"));
        // The download counts as done once the cache manager lists the song.
        AccountFixture.waitUntil(() -> DownloadCacheManager.getInstance().isMusicDownloaded(song.getMusicID()));
        AccountFixture.waitFor(() -> false); // lets the finished download's prompt run
    }

    private static View hint(Activity activity) {
        // Searched from the decor view, so the hint is found wherever it was attached; null when
        // there is none.
        return activity.getWindow().getDecorView().findViewById(R.id.down_load_hint);
    }

    @Test
    public void aGuestsFinishedDownloadShowsTheHintWhoseButtonOpensLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        download(main, song(0));
        View hint = hint(main);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // layOut gives the hint a size before its log-in button is tapped.
        tap(layOut(main).findViewById(R.id.down_load_hint).findViewById(R.id.tv_login_or_register));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof LoginSignupDialog && asked.isShowing());
        // The hint is gone once the log-in dialog opens.
        assertNull(hint(main));
    }

    @Test
    public void theHintWaitsForAScreenWithThePlayBarAndSkipsLoggedInUsers() throws Exception {
        // main is paused and the queue screen resumed, so the download finishes while the queue
        // screen is in front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        ActivityController<DownloadQueueActivity> queue = Robolectric.buildActivity(DownloadQueueActivity.class).setup();

        download(main.get(), song(1));
        // The hint is held back on both screens while the queue is in front and main is paused.
        assertNull(hint(queue.get()));
        assertNull(hint(main.get()));
        queue.pause().stop().destroy();
        // Resuming main after the queue is destroyed lets the held hint appear there.
        main.resume();
        assertEquals(View.VISIBLE, hint(main.get()).getVisibility());

        // the hint on the resumed screen shows with a size: a finger closes it
        View close = layOut(main.get()).findViewById(R.id.down_load_hint).findViewById(R.id.tv_close);
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getHeight() > 0 && close.getGlobalVisibleRect(new Rect()));
        // The hint is closed before the user logs in.
        close.performClick();
        AccountFixture.createAccount(server.get(), "hint@example.com", "secret123");
        AccountFixture.logIn("hint@example.com", "secret123");
        // A logged-in user's finished download adds no hint.
        download(main.get(), song(2));
        assertNull(hint(main.get()));
    }
}
