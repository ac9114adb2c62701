/*
 * Deletes a song from the local music screen under Robolectric and checks that the screen's list
 * empties. A temporary folder holds one media-store song. After the read-media permission is
 * granted and the local cache reloaded, the screen opens; the song row's more menu, then delete,
 * then the app's confirmation are tapped. Deleting a media-store file needs the system's consent,
 * so the test plays the system's part. It takes the intent sender request the screen raised,
 * deletes the file itself and returns RESULT_OK. Every wait polls the main looper, since the list
 * loads and reloads asynchronously.
 */
package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicAdBean;
import com.obrerel.model.MusicFile;
import com.obrerel.model.RecommendMusicGroup;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A song of the local library is deleted through its menu and the phone's confirmation: gone from the list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteLocalSongTest {
    /**
     * A new folder for each test holds the songs; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Reads song names from the adapter's data rather than drawn rows, so it works before layout.
     * Recommendation groups and ad items are left out even where they are MusicFile instances.
     * Returns an empty list while the list or its adapter is not there.
     */
    private static List<String> names(LibraryLocalMusicNewActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler);
        if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
            for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                if (item instanceof MusicFile && !(item instanceof RecommendMusicGroup) && !(item instanceof MusicAdBean)) {
                    names.add(((MusicFile) item).getName());
                }
            }
        }
        return names;
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void deletedSongLeavesTheList() throws Exception {
        // install returns the created files' paths; paths.get(0) is River Song's file, deleted
        // later.
        List<String> paths = DeviceMediaStore.install(music.getRoot(), "River Song");
        MusicApplication app = MusicApplication.getInstance();
        // Granted before the cache reload, which reads the media store under this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        DownloadCacheManager.getInstance().reloadLocalCache(false, false); // what a scan runs

        LibraryLocalMusicNewActivity.start(app, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        LibraryLocalMusicNewActivity activity = Robolectric.buildActivity(LibraryLocalMusicNewActivity.class, started).setup().get();
        // Up to 300 idle rounds until the list holds a song.
        for (int i = 0; i < 300 && names(activity).isEmpty(); i++) {
            idle(1);
        }
        assertEquals(Collections.singletonList("River Song"), names(activity));

        RecyclerView list = activity.findViewById(R.id.recycler);
        View more = null;
        // Rows exist only after layout, so each round lays out the activity before looking for a
        // row's more button.
        for (int i = 0; i < 200 && more == null; i++) {
            idle(1);
            layOut(activity);
            for (int c = 0; c < list.getChildCount() && more == null; c++) {
                more = list.getChildAt(c).findViewById(R.id.imgMore);
            }
        }
        assertNotNull(more);
        tap(more);
        idle(5);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Scrolls the menu dialog to the delete entry and lays it out again, so the tap lands on a
        // view that is on screen.
        View delete = layOut(menu.getWindow()).findViewById(R.id.delete_layout);
        delete.requestRectangleOnScreen(new Rect(0, 0, delete.getWidth(), delete.getHeight()), true);
        layOut(menu.getWindow());
        tap(delete);
        idle(5);
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(layOut(confirm.getWindow()).findViewById(R.id.btn_done)); // Yes
        idle(5);
        // the phone asks its own confirmation for a media-store song; the user allows it and the system deletes the file
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        // The file is removed here as the system would remove it on consent, so the reload after
        // the result finds no song.
        assertTrue(new File(paths.get(0)).delete());
        // The result carries the request's own code so the screen matches it to its delete
        // request.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        // Polls up to 300 rounds until the list is empty.
        for (int i = 0; i < 300 && !names(activity).isEmpty(); i++) {
            idle(1);
        }
        assertEquals(Collections.emptyList(), names(activity));
    }
}
