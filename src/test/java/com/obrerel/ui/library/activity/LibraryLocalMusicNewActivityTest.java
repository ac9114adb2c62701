/*
 * Installs two songs into a device media store rooted in a temporary folder, grants audio
 * permission, and runs the same cache reload a scan runs. It then opens the local library and
 * polls its list until both names show. Next it asks the songs fragment for alphabetical order and
 * expects the exact order, checks that the rows render, and switches the Downloads chip (empty)
 * and the Local chip (both songs) in turn. shownNames is the shared poller; it counts only plain
 * song rows.
 */
package com.obrerel.ui.library.activity;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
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
import com.obrerel.model.MusicAdBean;
import com.obrerel.model.MusicFile;
import com.obrerel.model.RecommendMusicGroup;
import com.obrerel.ui.library.fragment.LibLocalMusicSubFragment;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.scan.DeviceMediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The local library lists the songs found on the phone. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLocalMusicNewActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** The song names the list shows, once they equal expected (after at least 0.3 s) or after 3 s. */
    private static List<String> shownNames(LibraryLocalMusicNewActivity activity, List<String> expected) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // The loop runs at least 30 rounds of about 10 ms (0.3 s), even when names already equals
        // expected, and at most 300 rounds (3 s). The minimum matters for an expected empty list,
        // because names starts empty and would otherwise match at round 0 before the list reloads.
        // If the lists match at round 5, the loop still runs to round 30. If they never match, the
        // last snapshot is returned after 300 rounds.
        for (int i = 0; i < 300 && (i < 30 || !names.equals(expected)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // Rebuilt each round, so the result is the latest state of the list and not an
            // accumulation of rounds.
            names.clear();
            RecyclerView list = activity.findViewById(R.id.recycler);
            // Early on, the list may not be inflated yet or may have no quick adapter, and that
            // round then reads as empty.
            if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
                for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                    // Recommendation groups and ad entries are skipped so only song rows are
                    // counted.
                    if (item instanceof MusicFile && !(item instanceof RecommendMusicGroup) && !(item instanceof MusicAdBean)) {
                        names.add(((MusicFile) item).getName());
                    }
                }
            }
        }
        return names;
    }

    @Test
    public void localLibraryListsTheDevicesSongs() throws Exception {
        DeviceMediaStore.install(music.getRoot(), "River Song", "Morning Light");
        MusicApplication app = MusicApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        DownloadCacheManager.getInstance().reloadLocalCache(false, false); // what a scan runs

        LibraryLocalMusicNewActivity.start(app, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        LibraryLocalMusicNewActivity activity = Robolectric.buildActivity(LibraryLocalMusicNewActivity.class, started).setup().get();

        // Alphabetical order puts "Morning Light" before "River Song"; the first check below
        // ignores order because no sort has been chosen yet.
        List<String> both = Arrays.asList("Morning Light", "River Song");
        List<String> names = shownNames(activity, both);
        // The message prints the names actually shown when the count is wrong.
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.containsAll(both));

        LibLocalMusicSubFragment songs = (LibLocalMusicSubFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LibLocalMusicSubFragment).findFirst().get();
        songs.clearLoadingFlag();
        songs.loadSelection(2, "SELECT_ALPHABETICAL"); // what the sort dialog hands on
        // Exact list equality, so the order after the alphabetical selection is checked too.
        assertEquals(both, shownNames(activity, both));
        // laid out as on a phone, the rows show beside the letter index of the alphabetical order
        AccountFixture.assertShowsRows(activity, activity.findViewById(R.id.recycler));

        // The activity is laid out before each chip lookup so the tapped view has bounds.
        tap(layOut(activity).findViewById(R.id.tv_cate_downloads));
        // Expects no rows, because the installed songs are device files and not downloads; the 0.3
        // s minimum in shownNames keeps this from passing on the poller's initial empty list.
        assertEquals(Collections.emptyList(), shownNames(activity, Collections.emptyList()));
        tap(layOut(activity).findViewById(R.id.tv_cate_local));
        assertEquals(both, shownNames(activity, both));
        // the chips not chosen (All, Downloads) read on their skin fill, Local on the accent
        AccountFixture.assertTextsRead(layOut(activity).findViewById(R.id.horizon_scroll_view));
    }
}
