/*
 * Drives the library's playlist screens under Robolectric as a user would. A user is signed in
 * with one favourite song, My playlists is opened from the main screen's library tab, and two
 * playlists are created through the name dialog. The favourite is then added to the first playlist
 * from the favourite songs tab. Each step taps a view and then polls the main looper until the
 * next view or dialog appears. The final check finds the playlist in the local playlist cache and
 * loads its songs from the item cache by that playlist's ids.
 */
package com.obrerel.ui.library.activity;

import static com.obrerel.ui.login.AccountFixture.clickRow;
import static com.obrerel.ui.login.AccountFixture.findText;
import static com.obrerel.ui.login.AccountFixture.frames;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Library -> My playlists: a new playlist is made through the empty list's button, the next one through the list's
 * create header; then a favourite song is added to the first from the song menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistTest {

    /**
     * Runs the main looper's queued tasks, then sleeps 10 ms so work posted from other threads can
     * arrive before the next round; times sets how many rounds run.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first view with id inside the latest dialog that has one, the dialog laid out and scrolled to it as a finger does. */
    private static View inDialog(int id) throws InterruptedException {
        // Polls up to 100 rounds of idle(1), because the dialog opens from a posted task; throws
        // if no dialog shows the id by then.
        for (int i = 0; i < 100; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The id is checked as well as isShowing, so an earlier dialog that is still the
            // latest one does not match.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                View view = layOut(dialog.getWindow()).findViewById(id);
                // Scrolls the dialog so the view is on screen, then lays out again so the scrolled
                // position holds before the caller taps it.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                layOut(dialog.getWindow());
                return view;
            }
            idle(1);
        }
        throw new AssertionError("no dialog shows " + id);
    }

    @Test
    public void createPlaylistAndAddASong() throws Exception {
        User user = new User();
        user.setAfid(4242);
        // A signed-in user is set up before the favourite is toggled, so the favourite belongs to
        // this user.
        UserManager.getInstance().onLoginSuccess(new TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);
        MusicFile song = new MusicFile("1001", "Morning Light");
        // toggleItem must return true, meaning the song was added rather than removed; the
        // favourite songs tab later shows it.
        assertTrue(UserManager.getInstance().getFavoriteCache().toggleItem(song));

        MusicApplication app = MusicApplication.getInstance();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the bottom bar to the library tab by tapping the bar's child at index
        // TAB_LIBRARY.
        tap(((ViewGroup) layOut(main).findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_LIBRARY));
        frames(main);
        clickRow(findText(main.getWindow().getDecorView(), main.getString(R.string.library_title_my_playlists)));
        // Robolectric only records the started intent; it is built into a real activity here.
        LibraryFavouriteMusicActivity myPlaylists = Robolectric.buildActivity(LibraryFavouriteMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = myPlaylists.getWindow().getDecorView();
        // The empty list's create button appears only after the playlists load, so frames are
        // drawn until its text shows.
        waitUntil(() -> {
            frames(myPlaylists);
            return findText(screen, app.getString(R.string.create_now)) != null;
        });
        tap(findText(layOut(myPlaylists), app.getString(R.string.create_now)));
        ((EditText) inDialog(R.id.et_playlist_name)).setText("Road trip");
        tap(inDialog(R.id.bt_ok));
        // Once the first playlist exists the list shows a create header; waiting for it confirms
        // the first create finished.
        waitUntil(() -> {
            frames(myPlaylists);
            return screen.findViewById(R.id.rl_header_create) != null;
        });
        // Sleeping before the second tap keeps it outside that one-second window.
        Thread.sleep(1000); // the screen drops a second tap within a second of the wall clock, as a user takes longer
        tap(layOut(myPlaylists).findViewById(R.id.rl_header_create));
        ((EditText) inDialog(R.id.et_playlist_name)).setText("Workout");
        tap(inDialog(R.id.bt_ok));
        // Idle rounds let the second create finish before the cache is read.
        idle(10);

        LocalColCache cache = UserManager.getInstance().getLocalColCache();
        Col playlist = null;
        // Keeps the last col named Road trip; its server and local ids are needed later to load
        // its songs.
        for (Col col : cache.getCols()) {
            if ("Road trip".equals(col.getName())) {
                playlist = col;
            }
        }
        assertNotNull(playlist);
        // Two cols: one from the empty list's button, one from the header.
        assertEquals(2, cache.getCols().size());

        // Closes the playlists screen before the same activity class is started again for the
        // favourites tab.
        myPlaylists.finish();

        // the favourite songs tab: the song's menu, "add to playlist", then the new playlist
        LibraryFavouriteMusicActivity.start(app, 0);
        // Tab 0 is opened here, the favourite songs tab named in the comment above.
        LibraryFavouriteMusicActivity activity = Robolectric.buildActivity(LibraryFavouriteMusicActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View more = null;
        // Up to 200 idle rounds until a shown list has a row with a more button; isShown skips
        // lists of tabs that are off screen.
        for (int i = 0; i < 200 && more == null; i++) {
            idle(1);
            for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
                for (int c = 0; list.isShown() && c < list.getChildCount() && more == null; c++) {
                    more = list.getChildAt(c).findViewById(R.id.imgMore);
                }
            }
        }
        assertNotNull(more);
        layOut(activity);
        tap(more);
        tap(inDialog(R.id.btn_operate_add_to_playlsit));
        // The playlist picker is a list inside a dialog; idle rounds let its rows bind before a
        // row is looked up by text.
        RecyclerView choices = (RecyclerView) inDialog(R.id.dialog_recycler);
        idle(10);
        clickRow(findText(choices, "Road trip"));
        idle(10);

        // Loads page 0 of the playlist's songs by both ids; exactly one, song 1001, must be there.
        List<Music> songs = ItemCache.getInstance().loadMusics(playlist.getColID(), playlist.getLocalColID(), 0);
        assertEquals(1, songs.size());
        assertEquals("1001", songs.get(0).getMusicID());
    }

    /**
     * Collects root and every descendant that is an instance of type, depth first, each parent
     * before its children.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
