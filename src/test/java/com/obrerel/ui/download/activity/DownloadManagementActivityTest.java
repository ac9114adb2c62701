package com.obrerel.ui.download.activity;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadFixture;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadTaskManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.AppStorageBean;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.DownloadHistoryBean;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.ui.login.AccountFixture;
import com.chad.library.adapter.base.BaseQuickAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.AppInitializer;
import app.net.ApiClient;

/** The downloads screen's history page and the storage choice for downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagementActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    @Rule
    public final DownloadFixture.MediaHost mediaHost = new DownloadFixture.MediaHost();
    /**
     * The download root at test start, restored after each test.
     */
    private String downloadRoot;

    @Before
    public void setUp() throws Exception {
        mediaHost.pointAt(server.get().baseUrl());
        waitUntil(AppInitializer.getInstance()::isStarted);
        // Read after start-up, so the saved value is the one the app settled on.
        downloadRoot = CacheFiles.getDownloadRoot();
        // as on a phone, a view animation advances when its view is drawn and then tells the view it ended
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        CacheFiles.setDownloadRoot(downloadRoot); // the stored choice outlives the test's app
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Idles the clock and draws the window, which runs the views' running animations. */
    private static void drawFrames(View root, int frames) {
        // At least 1×1 pixels, since createBitmap rejects a zero size when the window is not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            // Each frame advances the main looper's clock by 50 ms, so four frames move animations
            // 200 ms on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // the frame's time, which the view root sets before each draw on a phone
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void historyListsTheSongsThisAccountDownloaded() throws Exception {
        AccountFixture.createAccount(server.get(), "hist@example.com", "secret12");
        AccountFixture.logIn("hist@example.com", "secret12");

        // the Library tab's downloads entry, then the history tab: nothing downloaded yet
        DownloadQueueActivity downloads = Robolectric.buildActivity(DownloadQueueActivity.class,
                new Intent(MusicApplication.getInstance(), DownloadQueueActivity.class)).setup().get();
        MagicIndicator tabs = downloads.findViewById(R.id.mi_downloads);
        layOut(downloads);
        // Index 1 of the navigator's titles is the history tab.
        tap((View) ((CommonNavigator) tabs.getNavigator()).getPagerTitleView(1));
        View window = downloads.getWindow().getDecorView();
        // Frames are drawn on every check so the page switch's animation can run to its end.
        waitUntil(() -> {
            drawFrames(window, 4);
            View empty = window.findViewById(R.id.empty_layout);
            return empty != null && empty.getVisibility() == View.VISIBLE;
        });
        // With nothing downloaded, the hint text and the bottom operations bar stay hidden.
        assertEquals(View.GONE, window.findViewById(R.id.tv_history_hint).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.ll_bottom_operation).getVisibility());

        // A copy-on-write list, because statuses are added while the test's wait reads it.
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadStatusNotifier.observeForever(s -> events.add(s.getAction()));
        // Built locally with id 1001; the download is started with no further arguments.
        MusicFile song = new MusicFile("1001", "Morning Light");
        song.setArtist("Ada Sun");
        DownloadTaskManager.getInstance().downloadItem(song, null, null);
        waitUntil(() -> events.contains("BROADCAST_DOWNLOAD_FIN_ACTION"));
        // the app reports the finished download to the server from its message queue
        waitUntil(() -> {
            // Polls the server's history until it holds a song; the data or its list may be null
            // before that.
            DownloadHistoryBean.HistoryData data = ApiClient.getMainApi().getDownloadHistory().blockingFirst().getData();
            return data != null && data.getMusics() != null && !data.getMusics().isEmpty();
        });

        // the empty page's refresh
        tap(layOut(downloads).findViewById(R.id.bt_empty_tx));
        RecyclerView history = window.findViewById(R.id.rv_download_history);
        // Frames are drawn again so the list can replace the empty page.
        waitUntil(() -> {
            drawFrames(window, 4);
            return ((BaseQuickAdapter<?, ?>) history.getAdapter()).getData().size() == 1;
        });
        Music shown = (Music) ((BaseQuickAdapter<?, ?>) history.getAdapter()).getData().get(0);
        // The shown row is the downloaded song, matched by its id.
        assertEquals("1001", shown.getItemID());
        assertEquals(View.VISIBLE, window.findViewById(R.id.tv_history_hint).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.empty_layout).getVisibility());
    }

    /** A phone with a memory card: the app gets a files folder on each. */
    public static class PhoneWithCard extends MusicApplication {
        /**
         * A folder inside the app's private "card" directory, laid out like an external files
         * path; getDir creates the directory if it is missing.
         */
        File card() {
            return new File(getDir("card", MODE_PRIVATE), "Android/data/" + getPackageName() + "/files");
        }

        @Override
        public File[] getExternalFilesDirs(String type) {
            // A null type asks for the files root; any other type names a subfolder.
            File onCard = type == null ? card() : new File(card(), type);
            // Created so the folder exists, as a mounted card's would.
            onCard.mkdirs();
            // Index 0 is the device's own external files folder, index 1 the card.
            return new File[]{getExternalFilesDir(type), onCard};
        }
    }

    @Test
    @Config(application = PhoneWithCard.class)
    public void aChosenCardStaysTheDownloadsPlace() throws Exception {
        // @Config makes the application a PhoneWithCard, so the cast holds.
        File card = ((PhoneWithCard) MusicApplication.getInstance()).card();
        // Registers 1,000,000 blocks with 500,000 free and 500,000 available for the card path, so
        // it reports space.
        ShadowStatFs.registerStats(card.getPath(), 1_000_000, 500_000, 500_000);
        AccountFixture.createAccount(server.get(), "where@example.com", "secret12");
        AccountFixture.logIn("where@example.com", "secret12");

        DownloadManagementActivity manage = Robolectric.buildActivity(DownloadManagementActivity.class,
                new Intent(MusicApplication.getInstance(), DownloadManagementActivity.class)).setup().get();
        RecyclerView storages = manage.findViewById(R.id.rv_storage_choose);
        TextView location = manage.findViewById(R.id.tv_footer_location);
        // The footer location fills in once the storages are read.
        waitUntil(() -> location.getText().length() > 0);
        List<?> rows = ((BaseQuickAdapter<?, ?>) storages.getAdapter()).getData();
        // Two rows: the device's folder and the card.
        assertEquals(2, rows.size());
        // The card's row is found by comparing paths, not assumed to be first.
        int cardRow = card.getPath().equals(((AppStorageBean) rows.get(0)).getPath()) ? 0 : 1;
        layOut(manage);
        tap(storages.findViewHolderForAdapterPosition(cardRow).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        // the first change to a card asks to confirm
        List<Fragment> shown = manage.getSupportFragmentManager().getFragments();
        // The confirm dialog is the last fragment added; its window is laid out before its texts
        // are checked.
        View confirm = layOut(((DialogFragment) shown.get(shown.size() - 1)).getDialog().getWindow());
        AccountFixture.assertTextsRead(confirm);
        // tv_right confirms the change.
        tap(confirm.findViewById(R.id.tv_right));
        shadowOf(Looper.getMainLooper()).idle();

        // The app's download root is now the card's path.
        assertEquals(card.getPath(), CacheFiles.getDownloadRoot());
        assertTrue(location.getText().toString().contains(card.getPath()));
        manage.finish();

        // on a new start the app reads the kept choice: the card is the chosen row
        CacheFiles.setDownloadRoot(null);
        DownloadManagementActivity again = Robolectric.buildActivity(DownloadManagementActivity.class,
                new Intent(MusicApplication.getInstance(), DownloadManagementActivity.class)).setup().get();
        List<?> listed = ((BaseQuickAdapter<?, ?>) ((RecyclerView) again.findViewById(R.id.rv_storage_choose)).getAdapter()).getData();
        // cardRow is reused, so the rows must come in the same order as in the first screen.
        assertTrue(((AppStorageBean) listed.get(cardRow)).isChoose());
        assertFalse(((AppStorageBean) listed.get(1 - cardRow)).isChoose());
    }
}
