/*
 * Robolectric tests of a server playlist's page for a user logged in through the StandInServer
 * credentials. Setup takes the first playlist of the first home group and fetches its detail (up
 * to 100 songs) as the expected data. It starts DetailColActivity through startByColId, rebuilds
 * the recorded intent into a live activity, and waits until the song list has data. Each test then
 * taps through the tap helper and checks the favourite cache, the download queue, shown dialogs or
 * the latest toast.
 */
package com.obrerel.ui.home.activity;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.adapter.DownloadMusicSelectAdapter;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiClient;

/** A server playlist's page, for a logged-in user: favourite, download all, share and report. */
@RunWith(RobolectricTestRunner.class)
public class DetailColActionsTest {
    /**
     * Built with an email and password, so the page runs for a logged-in user.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("fan@example.org", "secret12");
    private Col playlist;
    private DetailColBean expected;
    private DetailColActivity activity;

    @Before
    public void openPlaylistPage() throws Exception {
        playlist = ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps().get(0).getCols().get(0);
        expected = ApiClient.getMainApi().getColDetail(0, 100, playlist.getColID(), null, 0, null, null).blockingFirst();

        DetailColActivity.startByColId(MusicApplication.getInstance(), playlist.getColID(), new SourceEvtData("Test", "Test"));
        // startByColId only records a start on the application, so the activity is built from the
        // recorded intent.
        Intent started = shadowOf(MusicApplication.getInstance()).getNextStartedActivity();
        activity = Robolectric.buildActivity(DetailColActivity.class, started).setup().get();
        // Songs load asynchronously; the list and its adapter may not exist yet, hence the null
        // and type checks.
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.ryvCol);
            return list != null && list.getAdapter() instanceof BaseQuickAdapter
                    && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty();
        });
    }

    /** Taps as a user does (AccountFixture.tap, on the laid-out screen): after the screen's guard against quick repeated taps. */
    static void tap(View view) throws InterruptedException {
        // Waits 750 ms of real time before every tap so the screen does not ignore it as a quick
        // repeat. The helper is static so other test classes can reuse it.
        Thread.sleep(750);
        AccountFixture.tap(AccountFixture.scrolledTo(view));
        // Runs the work the click posted, so callers can inspect dialogs or state right after the
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteAddsThePlaylistToMyFavourites() throws Exception {
        // The page starts with the playlist not favourited; each tap on lavFavourite flips it, so
        // two taps return it to the start.
        assertFalse(UserManager.getInstance().getFavoriteCache().isFavorite(playlist.getColID(), "COL"));
        tap(activity.findViewById(R.id.lavFavourite));
        assertTrue(UserManager.getInstance().getFavoriteCache().isFavorite(playlist.getColID(), "COL"));
        tap(activity.findViewById(R.id.lavFavourite));
        assertFalse(UserManager.getInstance().getFavoriteCache().isFavorite(playlist.getColID(), "COL"));
    }

    @Test
    public void downloadAllQueuesTheChosenSongs() throws Exception {
        // the phone's storage has room for the songs; downloads go there (not to an earlier test's folder)
        String storage = StorageUtils.getExternalStoragePathsSafe(activity).get(0);
        // Registers 1,000,000 blocks as the total, free and available counts for the first storage
        // path, so the free-space check passes.
        ShadowStatFs.registerStats(storage, 1_000_000, 1_000_000, 1_000_000);
        // Points downloads at that path, so they do not land in a folder left by an earlier test.
        CacheFiles.setDownloadRoot(storage);
        tap(activity.findViewById(R.id.llDownloadAll));
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        // laid out as on a phone, the dialog shows the songs to choose from
        assertFalse(AccountFixture.rows(AccountFixture.layOut(choose.getWindow()), DownloadMusicSelectAdapter.class).isEmpty());
        tap(choose.findViewById(R.id.fl_download));
        // Queueing is asynchronous; the test waits until every expected song is queued as "MUSIC".
        waitUntil(() -> expected.getMusics().stream()
                .allMatch(song -> DownloadManager.getInstance().isInQueue(song.getMusicID(), "MUSIC")));
    }

    @Test
    public void shareOpensTheShareDialog() throws Exception {
        tap(activity.findViewById(R.id.ivShare));
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        assertTrue(share.isShowing());
    }

    @Test
    public void reportFromTheMoreMenuIsSent() throws Exception {
        tap(activity.findViewById(R.id.ivMore));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // Report is two steps: the More menu's report entry opens a confirmation dialog, whose
        // btn_done sends it.
        tap(menu.findViewById(R.id.report_layout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.btn_done));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast's view is a ViewGroup whose first child is the TextView carrying the message.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.reported), toast.getText().toString());
    }
}
