package com.obrerel.ui.scan;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The scan screen finds the songs the phone's media store holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaStore.Scanner.class)
public class ScanLocalMusicActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** Opens the scan screen, taps its start button and waits for the result line. */
    private static TextView scan() throws InterruptedException {
        MusicApplication app = MusicApplication.getInstance();
        // Granted before launch so the screen can read the audio store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);

        ScanLocalMusicActivity.launch(app);
        // launch only starts an intent; the screen is built from that intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        ScanLocalMusicActivity activity = Robolectric.buildActivity(ScanLocalMusicActivity.class, started).setup().get();
        tap(layOut(activity).findViewById(R.id.btn_start_scan));
        TextView result = activity.findViewById(R.id.tv_scan_result_tip);
        // Runs up to 200 rounds of main-thread tasks, each followed by 10 ms of real sleep, about
        // two seconds in all, so the background scan can post its result. The assert below fails
        // if the line never shows.
        for (int i = 0; i < 200 && result.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        return result;
    }

    @Test
    public void scanFindsTheDevicesSongs() throws Exception {
        List<String> paths = DeviceMediaStore.install(music.getRoot(), "Morning Light", "River Song");
        TextView result = scan();

        // containsAll rather than equality, since the cache may hold songs beyond these two.
        assertEquals(result.getContext().getString(R.string.library_scan_music_result, 2, 0), result.getText().toString());
        List<String> found = new ArrayList<>();
        for (MusicFile song : DownloadCacheManager.getInstance().getAllLocalMusic()) {
            found.add(song.getFilePath());
        }
        assertTrue(found.containsAll(paths));
    }

    @Test
    public void scanLeavesOutWmaFiles() throws Exception {
        // The .wma title keeps its extension, yet the expected text is the one for two songs, so
        // its row must not count.
        DeviceMediaStore.install(music.getRoot(), "Morning Light", "River Song", "Old Tape.wma");
        TextView result = scan();

        assertEquals(result.getContext().getString(R.string.library_scan_music_result, 2, 0), result.getText().toString());
    }
}
