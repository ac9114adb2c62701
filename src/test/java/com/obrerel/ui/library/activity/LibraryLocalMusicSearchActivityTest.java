/*
 * Seeds two device songs as the local library test does, then reaches the search through the UI.
 * It goes from the main activity's library tab to the local music entry and then to the library's
 * search button, building each activity from the intent the previous one started. Text typed into
 * the title field drives the results. "river" finds one song, "1" finds a row in the artists tab
 * and a row in the albums tab, and an unmatched phrase empties the songs tab. found polls the
 * songs tab. row looks up a text row in the artists or albums fragment.
 */
package com.obrerel.ui.library.activity;

import static com.obrerel.ui.login.AccountFixture.findText;
import static com.obrerel.ui.login.AccountFixture.frames;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.library.fragment.LibLocalSearchAAFragment;
import com.obrerel.ui.main.MainActivity;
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

/** The library search, opened from the local library, finds the phone's songs, artists and albums by name. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLocalMusicSearchActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** The names the songs tab lists, once they equal expected or after 3 s. */
    private static List<String> found(LibraryLocalMusicSearchActivity search, List<String> expected) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // At least 40 rounds of about 10 ms (0.4 s) and at most 300 (3 s). The minimum gives the
        // search for the text just typed time to replace the previous results before a match,
        // including an empty one, can end the wait.
        for (int i = 0; i < 300 && (i < 40 || !names.equals(expected)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            names.clear();
            // The songs fragment is looked up again each round, and orElse(null) lets the loop
            // keep waiting while it does not exist yet.
            SearchLocalMusicFragment songs = (SearchLocalMusicFragment) search.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof SearchLocalMusicFragment).findFirst().orElse(null);
            // getView is null until the fragment's view is created, so a missing fragment or view
            // both read as no rows this round.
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

    /** The shown row of the artists or albums results that reads text, or null. */
    private static View row(LibraryLocalMusicSearchActivity search, boolean albums, String text) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // The artists and albums tabs are both LibLocalSearchAAFragment instances, told apart
            // only by their "isAlbum" argument. The first one with a view is searched, and
            // findText's result, which may be null, is returned as is.
            if (f instanceof LibLocalSearchAAFragment && f.getArguments().getBoolean("isAlbum") == albums && f.getView() != null) {
                return findText(f.getView(), text);
            }
        }
        return null;
    }

    @Test
    public void searchFindsLocalSongsByName() throws Exception {
        DeviceMediaStore.install(music.getRoot(), "River Song", "Morning Light");
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        DownloadCacheManager.getInstance().reloadLocalCache(false, false); // what a scan runs

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity.TAB_LIBRARY is used as the child index within the bottom tab layout.
        tap(((ViewGroup) layOut(main).findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_LIBRARY));
        // Lets the library page draw before its local music entry is looked up and tapped.
        frames(main);
        tap(layOut(main).findViewById(R.id.fl_local_music));
        // Each tap only records an intent, so every next screen is built from
        // getNextStartedActivity of the screen that was tapped.
        LibraryLocalMusicNewActivity library = Robolectric.buildActivity(LibraryLocalMusicNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tap(layOut(library).findViewById(R.id.tv_library_search));
        LibraryLocalMusicSearchActivity search = Robolectric.buildActivity(LibraryLocalMusicSearchActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();

        ((EditText) search.findViewById(R.id.et_title)).setText("river");
        // The songs tab lists only the name containing "river", which shows that matching ignores
        // case.
        assertEquals(Collections.singletonList("River Song"), found(search, Collections.singletonList("River Song")));
        ((EditText) search.findViewById(R.id.et_title)).setText("1"); // Artist 1, Album 1
        // Switches to the artists tab by tapping the view whose text is the artists label.
        tap(findText(layOut(search), search.getString(R.string.artists)));
        // Frames are run inside the wait so the tab's fragment gets a view and draws its rows
        // between checks.
        waitUntil(() -> {
            frames(search);
            return row(search, false, "Artist 1") != null;
        });
        tap(findText(layOut(search), search.getString(R.string.albums)));
        waitUntil(() -> {
            frames(search);
            return row(search, true, "Album 1") != null;
        });
        ((EditText) search.findViewById(R.id.et_title)).setText("nothing like it");
        // An empty result; found's 0.4 s minimum keeps the previous "River Song" result or the
        // initial empty list from deciding it too early.
        assertEquals(Collections.emptyList(), found(search, Collections.emptyList()));
    }
}
