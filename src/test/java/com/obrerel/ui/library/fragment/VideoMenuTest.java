/*
 * Checks that the local videos tab deletes a video through the phone's confirmation until the list
 * is empty. The test places one video in a temporary media store, grants the media permissions and
 * reloads the local videos. It opens the library screen and polls until the tab lists that video.
 * It then ticks the only row in the edit menu and confirms the removal. Deleting a media-store
 * file raises an IntentSender request; the test deletes the file, delivers RESULT_OK for that
 * request and waits for the list to empty.
 */
package com.obrerel.ui.library.fragment;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.scan.DeviceMediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The edit menu of the local videos tab deletes a video through the phone's confirmation: gone from the list. */
@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {
    /**
     * Holds the media files; JUnit creates a fresh folder per test and removes it afterwards.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The first video fragment that has a view, or null while the pager has not yet created it.
     */
    private static LibVideoSubFragment videos(LibraryLocalMusicNewActivity library) {
        return (LibVideoSubFragment) library.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LibVideoSubFragment && f.getView() != null).findFirst().orElse(null);
    }

    /**
     * Returns -1 while the tab, list or adapter is missing, so "not ready" differs from a list
     * with no videos (0).
     */
    private static int shown(LibraryLocalMusicNewActivity library) {
        LibVideoSubFragment tab = videos(library);
        RecyclerView list = tab == null ? null : tab.getView().findViewById(R.id.recycler);
        return list == null || list.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void editMenuDeletesALocalVideo() throws Exception {
        DeviceMediaStore.install(media.getRoot());
        // The returned paths let the test remove the video's file itself later.
        List<String> paths = DeviceMediaStore.addVideos(media.getRoot(), "Beach Day");
        MusicApplication app = MusicApplication.getInstance();
        // Granted before the reload, so the reload runs with read access to the media.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        DownloadCacheManager.getInstance().reloadLocalVideos(); // what a scan runs

        LibraryLocalMusicNewActivity.start(app, 4);
        LibraryLocalMusicNewActivity library = Robolectric.buildActivity(LibraryLocalMusicNewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls up to 300 times until exactly one video shows; the assertion fails if it never
        // does.
        for (int i = 0; i < 300 && shown(library) != 1; i++) {
            idle(1);
        }
        assertEquals(1, shown(library));
        View select = videos(library).getView().findViewById(R.id.tov_video).findViewById(R.id.ib_right_first);
        // the pager slides to the videos tab as the phone draws its frames
        AccountFixture.waitUntil(() -> {
            AccountFixture.frames(library);
            return layOut(library) != null && select.getGlobalVisibleRect(new Rect());
        });
        tap(select);
        idle(5);
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView rows = layOut(menu.getWindow()).findViewById(R.id.recycler);
        // The only video gives the menu a single row at child 0.
        View row = rows.getChildAt(0).findViewById(R.id.item_layout);
        tap(row);
        tap(layOut(menu.getWindow()).findViewById(R.id.remove_tx));
        idle(5);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(menu, confirm);
        tap(layOut(confirm.getWindow()).findViewById(R.id.btn_done)); // Yes
        idle(5);

        // the phone asks its own confirmation for a media-store video; the user allows it and the system deletes the file
        ShadowActivity.IntentSenderRequest request = shadowOf(library).getLastIntentSenderRequest();
        assertNotNull(request);
        // The file must exist to be deleted, so the assertion also shows that the app left it in
        // place while waiting for consent.
        assertTrue(new File(paths.get(0)).delete());
        // Delivers the result with the recorded request code, so the activity treats it as the
        // answer to its own request.
        shadowOf(library).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        // Polls until the list is empty; -1 also keeps the loop running.
        for (int i = 0; i < 300 && shown(library) != 0; i++) {
            idle(1);
        }
        assertEquals(0, shown(library));
    }
}
