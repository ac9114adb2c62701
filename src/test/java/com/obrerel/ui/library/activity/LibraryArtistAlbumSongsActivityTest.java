/*
 * Opens the local music screen from the main screen's library tab under Robolectric and checks the
 * albums and artists tabs and an artist's songs screen. Two songs by different artists on
 * different albums are installed and scanned. The test opens the albums tab and waits for an album
 * row, then opens the artists tab, waits for the artist row and taps it. The started songs screen
 * must list only that artist's song, draw exactly one row and leave no blank beside its list.
 */
package com.obrerel.ui.library.activity;

import static com.obrerel.ui.login.AccountFixture.clickRow;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.library.fragment.LibLocalArtistAlbumFragment;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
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

import prefs.PreferenceUtils;

/** Library -> local music: the albums and artists tabs list the phone's albums and artists; an artist's row lists its songs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryArtistAlbumSongsActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** The shown row of the albums or artists tab that reads text, or null. */
    private static View row(LibraryLocalMusicNewActivity local, boolean albums, String text) {
        // Both tabs are LibLocalArtistAlbumFragment instances, told apart by isAlbum; fragments
        // with no view yet are skipped, and the first matching fragment that has a view decides
        // the result.
        for (Fragment f : local.getSupportFragmentManager().getFragments()) {
            if (f instanceof LibLocalArtistAlbumFragment && ((LibLocalArtistAlbumFragment) f).isAlbum() == albums && f.getView() != null) {
                return findText(f.getView(), text);
            }
        }
        return null;
    }

    @Test
    public void localArtistListsItsSongs() throws Exception {
        DeviceMediaStore.install(music.getRoot(), "River Song", "Morning Light"); // by Artist 0 and Artist 1, on Album 0 and Album 1
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        DownloadCacheManager.getInstance().reloadLocalCache(false, false); // what a scan runs
        PreferenceUtils.putString("offline_saves_artist_sort_select_result", "SELECT_ALPHABETICAL"); // sorted so earlier: the letter index shows

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the bottom bar to the library tab by tapping the bar's child at index
        // TAB_LIBRARY.
        tap(((ViewGroup) layOut(main).findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_LIBRARY));
        frames(main);
        // fl_local_music starts the local music screen; its recorded intent is built into an
        // activity next.
        tap(layOut(main).findViewById(R.id.fl_local_music));
        LibraryLocalMusicNewActivity local = Robolectric.buildActivity(LibraryLocalMusicNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The albums tab must show Album 1 before the artists tab is tapped.
        tap(findText(layOut(local), local.getString(R.string.albums)));
        waitUntil(() -> {
            frames(local);
            return row(local, true, "Album 1") != null;
        });
        tap(findText(layOut(local), local.getString(R.string.artists)));
        waitUntil(() -> {
            frames(local);
            return row(local, false, "Artist 1") != null;
        });
        // Artist 1 is Morning Light's artist per the install comment; its row starts the songs
        // screen.
        clickRow(row(local, false, "Artist 1"));

        LibraryArtistAlbumSongsActivity activity = Robolectric.buildActivity(LibraryArtistAlbumSongsActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Each item is cast to MusicFile, so an item of another type fails the test with a
        // ClassCastException.
        for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).getData()) {
            names.add(((MusicFile) item).getName());
        }
        assertEquals(Collections.singletonList("Morning Light"), names);
        // laid out as on a phone, the song's row shows, with no blank beside the list
        assertEquals(1, AccountFixture.rows(AccountFixture.layOut(activity), LocalMusicCommonAdapter.class).size());
        assertEquals(0, AccountFixture.blankBeside(activity.findViewById(R.id.recycler)));
    }
}
