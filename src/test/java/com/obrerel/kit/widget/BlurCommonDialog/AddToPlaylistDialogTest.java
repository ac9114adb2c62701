/*
 * Logs in before each test, then opens the add-to-playlist picker for a song taken from the first
 * home playlist. It taps the picker's first row and works the create dialog that replaces the
 * picker. Cancel must close that dialog without adding to the local playlist cache. OK with a name
 * must add exactly one playlist, and the item cache must then list only that song for it.
 * openCreateDialog is called once for each path, because each path closes the dialog it was given.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.net.ApiClient;

/** "Add to playlist" for a song: its first row opens the create-playlist dialog, whose OK and Cancel work. */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistDialogTest {
    private static final String EMAIL = "playlists@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        AccountFixture.createAccount(server.get(), EMAIL, "secret1");
        TudcAuthBean bean = ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null).blockingFirst();
        UserManager.getInstance().onLoginSuccess(bean, bean.getSessionID(), bean.getUser(), EMAIL, "byEmail", null, 0);
    }

    /** Opens the picker for the song and taps its first row, "new playlist". */
    private Dialog openCreateDialog(BaseActivity activity, Music song, LocalColCache cache) {
        Dialog picker = AddToPlaylistDialog.showAddMusicDialog(activity, null, song, cache);
        assertTrue(picker.isShowing());
        // Rows are looked up in the laid-out picker window, and getChildAt(0) is the first row on
        // screen.
        RecyclerView rows = AccountFixture.layOut(picker.getWindow()).findViewById(R.id.dialog_recycler);
        AccountFixture.tap(rows.getChildAt(0));
        // Idling the main looper lets work posted by the tap run before the dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        Dialog create = ShadowDialog.getLatestDialog();
        assertNotSame(picker, create);
        assertTrue(create.isShowing());
        return create;
    }

    @Test
    public void newPlaylistIsCreatedWithTheSongAndCancelCloses() {
        // A bare BaseActivity hosts both dialogs.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Col playlist = ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst()
                .getGrps().get(0).getCols().get(0);
        // Reads page 0, size 100, of the playlist's details, and its first song is the one added
        // to the new playlist.
        Music song = ApiClient.getMainApi().getColDetail(0, 100, playlist.getColID(), null, 0, null, null)
                .blockingFirst().getMusics().get(0);
        LocalColCache cache = UserManager.getInstance().getLocalColCache();
        // The count is taken before either path, so Cancel is checked for no growth and OK for
        // growth by exactly one.
        int before = cache.getCols().size();

        Dialog create = openCreateDialog(activity, song, cache);
        AccountFixture.tap(AccountFixture.layOut(create.getWindow()).findViewById(R.id.bt_cancel));
        assertFalse(create.isShowing());
        assertEquals(before, cache.getCols().size());

        create = openCreateDialog(activity, song, cache);
        ((EditText) create.findViewById(R.id.et_playlist_name)).setText("Road trip");
        AccountFixture.tap(AccountFixture.layOut(create.getWindow()).findViewById(R.id.bt_ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(create.isShowing());
        assertEquals(before + 1, cache.getCols().size());
        // Finds the new playlist by name; if several have that name, the last one in the list is
        // kept.
        Col made = null;
        for (Col col : cache.getCols()) {
            if ("Road trip".equals(col.getName())) made = col;
        }
        // Songs are loaded with both the server and the local id of the new playlist, starting at
        // 0.
        List<Music> songs = ItemCache.getInstance().loadMusics(made.getColID(), made.getLocalColID(), 0);
        assertEquals(1, songs.size());
        assertEquals(song.getMusicID(), songs.get(0).getMusicID());
    }
}
