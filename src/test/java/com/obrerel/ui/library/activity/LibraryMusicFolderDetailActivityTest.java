/*
 * Seeds two songs in one temporary directory, runs the scan's cache reload, and asks the cache for
 * the folders under "All". It expects exactly one folder, then opens that folder's detail page
 * through the page's start method. The page's list is polled until it has rows, and it must hold
 * both songs and nothing else.
 */
package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.ui.scan.DeviceMediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A folder of the library's folders tab lists the songs in it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMusicFolderDetailActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void folderListsItsSongs() throws Exception {
        DeviceMediaStore.install(music.getRoot(), "River Song", "Morning Light");
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        DownloadCacheManager.getInstance().reloadLocalCache(false, false); // what a scan runs

        // Both songs were installed under the same root, which is why exactly one folder is
        // expected.
        List<OfflineColsInfo> folders = DownloadCacheManager.getInstance().getMusicFolders("All");
        assertEquals(1, folders.size());
        String folder = folders.get(0).name; // as the folders list hands it on
        // Passes the folder name as the cache reports it, together with the temporary directory's
        // own name.
        LibraryMusicFolderDetailActivity.start(app, folder, music.getRoot().getName(), "lib_music_folder");
        Intent started = shadowOf(app).getNextStartedActivity();
        LibraryMusicFolderDetailActivity activity = Robolectric.buildActivity(LibraryMusicFolderDetailActivity.class, started).setup().get();

        List<String> names = new ArrayList<>();
        // Polls up to 200 rounds of about 10 ms (2 s). The loop stops after the first round that
        // finds any rows, so names holds the rows of a single round and is never a sum of several
        // rounds.
        for (int i = 0; i < 200 && names.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // Every item is cast to MusicFile, so the list is expected to hold song rows only.
            for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).getData()) {
                names.add(((MusicFile) item).getName());
            }
        }
        // A count of exactly 2 also rules out a song being listed twice.
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("River Song", "Morning Light")));
    }
}
