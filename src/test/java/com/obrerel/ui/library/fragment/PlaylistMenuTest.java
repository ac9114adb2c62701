package com.obrerel.ui.library.fragment;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppInitializer;

/** The edit menu of My playlists deletes the chosen playlist and keeps the others. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistMenuTest {
    /**
     * The server starts before each test, with the API hosts pointed at it, and stops afterwards;
     * no account is made by the rule.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Runs pending main-looper work, then sleeps 10 ms, once per pass.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Collects the names in the order getCols returns them; the list also serves as the failure
     * message below.
     */
    private static List<String> names(LocalColCache cache) {
        List<String> names = new ArrayList<>();
        for (Col col : cache.getCols()) {
            names.add(col.getName());
        }
        return names;
    }

    @Test
    public void editMenuDeletesAPlaylist() throws Exception {
        // The start restores the stored account into fresh caches: log in after it, as the app does.
        AccountFixture.waitFor(AppInitializer.getInstance()::isStarted);
        AccountFixture.createAccount(server.get(), "fan@example.org", "secret1");
        AccountFixture.logIn("fan@example.org", "secret1");
        LocalColCache cache = UserManager.getInstance().getLocalColCache();
        cache.createEmptyCol("Road trip", true);
        cache.createEmptyCol("Workout", true);

        MusicApplication app = MusicApplication.getInstance();
        LibraryFavouriteMusicActivity.start(app, 2); // the library tab's "my playlists" row
        LibraryFavouriteMusicActivity activity = Robolectric.buildActivity(LibraryFavouriteMusicActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View edit = null;
        // Up to 300 polls until the My playlists header isShown, which needs it and all its
        // ancestors to be visible; the loop stops at the first match and leaves edit null
        // otherwise.
        for (int i = 0; i < 300 && edit == null; i++) {
            idle(1);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof LibMyPlaylistsFragment && f.getView() != null && f.getView().findViewById(R.id.tov_my_playlist).isShown()) {
                    edit = f.getView().findViewById(R.id.tov_my_playlist).findViewById(R.id.ib_right_first);
                }
            }
        }
        assertNotNull(edit);
        // A frame before the tap: tap asserts the view is attached and laid out, that every
        // ancestor is VISIBLE with a size, and that part of it is on screen.
        layOut(activity);
        tap(edit);
        idle(5);
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView rows = layOut(menu.getWindow()).findViewById(R.id.recycler);
        View workout = null;
        // Only rows bound as children are searched; with two playlists both are laid out, so
        // Workout is among them.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView name = rows.getChildAt(i).findViewById(R.id.playlist_name);
            if (name != null && "Workout".contentEquals(name.getText())) {
                // item_layout is the part of the row that is tapped to tick the playlist.
                workout = rows.getChildAt(i).findViewById(R.id.item_layout);
            }
        }
        assertNotNull(workout);
        tap(workout);
        tap(layOut(menu.getWindow()).findViewById(R.id.remove_tx));
        idle(5);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(menu, confirm);
        android.widget.TextView asked = confirm.findViewById(R.id.tv_show);
        // The confirmation text is the delete_single_playlist template with {$targetNumber} set to
        // 1, the count of ticked playlists.
        assertEquals(activity.getString(R.string.delete_single_playlist).replace("{$targetNumber}", "1"), String.valueOf(asked.getText()));
        tap(layOut(confirm.getWindow()).findViewById(R.id.btn_done));
        idle(5);

        List<String> left = names(UserManager.getInstance().getLocalColCache());
        // On failure the message prints the names that are left.
        assertEquals(left.toString(), 1, left.size());
        assertEquals("Road trip", left.get(0));
    }
}
