package com.obrerel.ui.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obrerel.common.base.MusicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeLibTest {
    @Test
    public void smoke() throws Exception {
        com.obrerel.model.User user = new com.obrerel.model.User();
        user.setAfid(4242);
        com.obrerel.storage.cache.UserManager.getInstance().onLoginSuccess(new com.obrerel.model.net.TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);
        for (int p = 0; p < 2; p++) {
            try {
                Intent in = new Intent(MusicApplication.getInstance(), com.obrerel.ui.download.activity.DownloadQueueActivity.class).putExtra("page", p);
                Robolectric.buildActivity(com.obrerel.ui.download.activity.DownloadQueueActivity.class, in).setup();
                for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
                System.out.println("SMOKE OK queue " + p);
            } catch (Throwable e) {
                Throwable r = e;
                while (r.getCause() != null) r = r.getCause();
                StackTraceElement at = null;
                for (StackTraceElement el : r.getStackTrace()) if (el.getClassName().startsWith("com.obrerel")) { at = el; break; }
                System.out.println("SMOKE FAIL queue " + p + " :: " + r + " @ " + at);
            }
        }
        String[] names = {"com.obrerel.ui.library.activity.LibraryLastPlayedActivity",
                "com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity",
                "com.obrerel.ui.library.activity.PlaylistActivity",
                "com.obrerel.ui.library.activity.MusicPlayerPlaylistByIdActivity",
                "com.obrerel.ui.library.activity.LibVideoActivity",
                "com.obrerel.ui.library.activity.LibraryLocalMusicSearchActivity",
                "com.obrerel.ui.library.activity.LibraryArtistAlbumSongsActivity",
                "com.obrerel.ui.library.activity.LibraryMusicFolderDetailActivity",
                "com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity",
                "com.obrerel.ui.library.activity.LibraryShowToEpisodeActivity",
                "com.obrerel.ui.download.activity.TrampolineActivity"};
        for (String n : names) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
                Robolectric.buildActivity(c, new Intent(MusicApplication.getInstance(), c)).setup();
                for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
                System.out.println("SMOKE OK " + n);
            } catch (Throwable t) {
                Throwable r = t;
                while (r.getCause() != null) r = r.getCause();
                StackTraceElement at = null;
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.obrerel")) { at = e; break; }
                System.out.println("SMOKE FAIL " + n + " :: " + r + " @ " + at);
            }
        }
        Object[][] tabs = {{"com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity", 1}, {"com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity", 2},
                {"com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity", 3}, {"com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity", 1},
                {"com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity", 3}, {"com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity", 4},
                {"com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity", 1}, {"com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity", 2},
                {"com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity", 3}};
        for (Object[] t : tabs) {
            String n = (String) t[0];
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
                Intent in = new Intent(MusicApplication.getInstance(), c).putExtra("fromNotify", (int) t[1]).putExtra("position", (int) t[1]).putExtra("page", (int) t[1]);
                Robolectric.buildActivity(c, in).setup();
                for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
                System.out.println("SMOKE OK " + n + " " + t[1]);
            } catch (Throwable e) {
                Throwable r = e;
                while (r.getCause() != null) r = r.getCause();
                StackTraceElement at = null;
                for (StackTraceElement el : r.getStackTrace()) if (el.getClassName().startsWith("com.obrerel")) { at = el; break; }
                System.out.println("SMOKE FAIL " + n + " " + t[1] + " :: " + r + " @ " + at);
            }
        }
    }
}
