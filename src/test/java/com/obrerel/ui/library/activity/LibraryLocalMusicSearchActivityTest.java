package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.scan.DeviceMediaStore;
import com.obrerel.ui.search.fragment.SearchLocalMusicFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The library search, opened from the local library, finds the phone's songs by name. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLocalMusicSearchActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** The names the songs tab lists, once they equal expected or after 3 s. */
    private static List<String> found(LibraryLocalMusicSearchActivity search, List<String> expected) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 300 && (i < 40 || !names.equals(expected)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            names.clear();
            SearchLocalMusicFragment songs = (SearchLocalMusicFragment) search.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof SearchLocalMusicFragment).findFirst().orElse(null);
            RecyclerView list = songs == null || songs.getView() == null ? null : songs.getView().findViewById(R.id.recycler);
            if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
                for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                    if (item instanceof MusicFile) {
                        names.add(((MusicFile) item).getName());
                    }
                }
            }
        }
        return names;
    }

    @Test
    public void searchFindsLocalSongsByName() throws Exception {
        DeviceMediaStore.install(music.getRoot(), "River Song", "Morning Light");
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        DownloadCacheManager.getInstance().reloadLocalCache(false, false); // what a scan runs

        LibraryLocalMusicNewActivity.start(app, 0);
        LibraryLocalMusicNewActivity library = Robolectric.buildActivity(LibraryLocalMusicNewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        library.findViewById(R.id.tv_library_search).performClick();
        LibraryLocalMusicSearchActivity search = Robolectric.buildActivity(LibraryLocalMusicSearchActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();

        ((EditText) search.findViewById(R.id.et_title)).setText("river");
        assertEquals(Collections.singletonList("River Song"), found(search, Collections.singletonList("River Song")));
        ((EditText) search.findViewById(R.id.et_title)).setText("nothing like it");
        assertEquals(Collections.emptyList(), found(search, Collections.emptyList()));
    }
}
