/*
 * Checks the local library's videos tab under Robolectric. One test lists a device video and taps
 * it into the video player; the other checks that a scan writes the scanned video into the
 * download database's video sort table. Both fill a temporary media store, grant the read-media
 * permissions and reload the local videos before reading anything. Waits poll the main looper or
 * frames, since the tab's list and the sort table fill asynchronously.
 */
package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.VideoFile;
import com.obrerel.ui.library.fragment.LibVideoSubFragment;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.scan.DeviceMediaStore;
import com.obrerel.vendor.video.BPJZVideoPlayer;

import app.db.schema.DownloadDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import prefs.PreferenceUtils;

/** The local library's videos tab lists the phone's videos, and a tap plays one in the video screen. */
@RunWith(RobolectricTestRunner.class)
public class LibVideoActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    @Test
    public void videosTabPlaysALocalVideo() throws Exception {
        // Sets up the media store in the folder with no songs; addVideos then adds one video and
        // returns its path.
        DeviceMediaStore.install(media.getRoot());
        String path = DeviceMediaStore.addVideos(media.getRoot(), "Beach Day").get(0);
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        DownloadCacheManager.getInstance().reloadLocalVideos(); // what a scan runs
        PreferenceUtils.putString("offline_saves_video_sort_select_result", "SELECT_ALPHABETICAL"); // sorted so earlier: the letter index shows

        // Started at tab 4; the video fragment is then looked up among the screen's fragments by
        // type.
        LibraryLocalMusicNewActivity.start(app, 4);
        LibraryLocalMusicNewActivity library = Robolectric.buildActivity(LibraryLocalMusicNewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = null;
        // Polls up to 300 rounds until the video fragment, its view and its list exist and the
        // list has a row; the fragment is searched again each round because it can appear late.
        for (int i = 0; i < 300 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            LibVideoSubFragment videos = (LibVideoSubFragment) library.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof LibVideoSubFragment).findFirst().orElse(null);
            list = videos == null || videos.getView() == null ? null : videos.getView().findViewById(R.id.recycler);
        }
        // Checks the adapter's data rather than drawn rows: exactly one video, the one added.
        List<?> shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        assertEquals(1, shown.size());
        assertEquals("Beach Day", ((VideoFile) shown.get(0)).getName());
        // Holds the first row's item layout; it is tapped only once it is visible on screen.
        View row = list.getChildAt(0).findViewById(R.id.item_layout);
        // the pager slides to the videos tab as the phone draws its frames
        AccountFixture.waitUntil(() -> {
            AccountFixture.frames(library);
            return AccountFixture.layOut(library) != null && row.getGlobalVisibleRect(new Rect());
        });
        AccountFixture.tap(row);

        // The tap records the player's intent, which Robolectric builds into the player activity
        // below.
        Intent play = shadowOf(library).getNextStartedActivity();
        assertEquals(LibVideoActivity.class.getName(), play.getComponent().getClassName());
        LibVideoActivity player = Robolectric.buildActivity(LibVideoActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BPJZVideoPlayer view = player.findViewById(R.id.video_player);
        // The player's data source must point at the added video's file path.
        assertNotNull(view.jzDataSource);
        assertEquals(path, view.jzDataSource.getCurrentUrl().toString());
    }

    @Test
    public void aScannedVideoKeepsItsSortDataForTheNextStart() throws Exception {
        DeviceMediaStore.install(media.getRoot());
        DeviceMediaStore.addVideos(media.getRoot(), "Harbour Walk");
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        DownloadCacheManager.getInstance().reloadLocalVideos(); // what a scan runs
        // Finds the scanned video by name among the status-0 videos under All, to get its video id
        // for the check below.
        VideoFile video = DownloadCacheManager.getInstance().getVideoByStatus0("All").stream()
                .filter(v -> "Harbour Walk".equals(v.getName())).findFirst().get();

        // the next start reads each video's date added and plays from this table
        AccountFixture.waitUntil(() -> DownloadDatabase.getInstance().getVideoSorts().stream()
                .anyMatch(info -> video.getVideoID().equals(info.getVideoID())));
    }
}
