package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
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
import java.util.Collections;
import java.util.List;

/** A local artist, opened from the library's artists tab, lists that artist's songs on the phone. */
@RunWith(RobolectricTestRunner.class)
public class LibraryArtistAlbumSongsActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void localArtistListsItsSongs() throws Exception {
        DeviceMediaStore.install(music.getRoot(), "River Song", "Morning Light"); // by Artist 0 and Artist 1
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        DownloadCacheManager.getInstance().reloadLocalCache(false, false); // what a scan runs

        OfflineColsInfo artist = null;
        for (OfflineColsInfo info : DownloadCacheManager.getInstance().getOfflineArtists("SELECT_ALPHABETICAL")) {
            if ("Artist 1".equals(info.getName())) {
                artist = info;
            }
        }
        assertNotNull(artist);
        LibraryArtistAlbumSongsActivity.start(app, artist, false, new SourceEvtData("Library", "Library"), 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        LibraryArtistAlbumSongsActivity activity = Robolectric.buildActivity(LibraryArtistAlbumSongsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).getData()) {
            names.add(((MusicFile) item).getName());
        }
        assertEquals(Collections.singletonList("Morning Light"), names);
    }
}
