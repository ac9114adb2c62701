package com.obrerel.ui.library.fragment;

import static com.obrerel.ui.login.AccountFixture.frames;
import static com.obrerel.ui.login.AccountFixture.holdAndDrag;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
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

import app.net.ApiClient;

/** The edit menu of favourite playlists removes the ticked playlist, also after rows were dragged. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesMenuTest {
    /**
     * Before each test the rule starts a server and points the ApiClient hosts at it; it stops the
     * server afterwards. It is given no e-mail, so it makes no account, and the test signs up
     * itself.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Lays the window out first so a holder is bound for the position;
     * findViewHolderForAdapterPosition gives null for an unbound position, so the itemView call
     * would throw for a row that is not on screen.
     */
    private static View row(RecyclerView rows, int position) {
        layOut(rows);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return String.valueOf(((TextView) row.findViewById(R.id.tv_name)).getText());
    }

    @Test
    public void theTickedPlaylistIsRemovedAfterRowsWereDragged() throws Exception {
        AccountFixture.createAccount(server.get(), "fan@example.org", "secret1");
        AccountFixture.logIn("fan@example.org", "secret1");
        // Takes the first three served type-6 collections; subList throws if fewer than three come
        // back. Each toggleItem adds one to the favourites of the new account.
        for (Col col : ApiClient.getMainApi().getTrendingType6Cols(0).blockingFirst().getData().data.subList(0, 3)) {
            UserManager.getInstance().getFavoriteCache().toggleItem(col);
        }

        MusicApplication app = MusicApplication.getInstance();
        // start only asks the application to open the screen; the Intent it sends is taken from
        // the shadow below and built through the activity's lifecycle.
        LibraryFavouriteMusicActivity.start(app, 1); // the library's favourite playlists row
        LibraryFavouriteMusicActivity activity = Robolectric.buildActivity(LibraryFavouriteMusicActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // A one-element array lets the lambda hand the found button out.
        View[] edit = new View[1];
        // Polls up to 400 times, idling the looper with 25 ms sleeps, until the fragment's edit
        // button is at least partly on screen; waitUntil then fails if it never is.
        waitUntil(() -> {
            frames(activity);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof LibMyFavouritesPlaylistFragment && f.getView() != null) {
                    View button = f.getView().findViewById(R.id.tov_fav_playlist).findViewById(R.id.ib_right_first);
                    // layOut runs a frame first, so getGlobalVisibleRect sees current positions
                    // rather than those of before the last layout.
                    edit[0] = layOut(activity) != null && button.getGlobalVisibleRect(new Rect()) ? button : null;
                }
            }
            return edit[0] != null;
        });
        tap(edit[0]);
        frames(activity);
        // The tap opened the menu, so it is the latest dialog Robolectric has recorded.
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView rows = layOut(menu.getWindow()).findViewById(R.id.recycler);
        String first = name(row(rows, 0));
        String second = name(row(rows, 1));
        String third = name(row(rows, 2));
        // The row height sets the drag distances below; 1.5 rows moves a row's centre past its
        // neighbour's centre, for example 90 px for 60 px rows.
        float height = row(rows, 0).getHeight();

        // the top playlist is dragged one row down and ticked there, then the bottom one is dragged above it
        holdAndDrag(rows, row(rows, 0), height * 1.5f);
        // Confirms the dragged row really sits at position 1 before it is ticked, so the tick
        // lands on the moved playlist.
        assertEquals(first, name(row(rows, 1)));
        tap(row(rows, 1));
        // The bottom row moves up past the middle row, giving second, third, first: the ticked
        // playlist ends at the last position, where no playlist was ticked before the drags.
        holdAndDrag(rows, row(rows, 2), -height * 1.5f);
        assertEquals(List.of(second, third, first), List.of(name(row(rows, 0)), name(row(rows, 1)), name(row(rows, 2))));

        // remove_tx asks for confirmation; assertNotSame proves a new dialog opened instead of the
        // menu being read again.
        tap(layOut(menu.getWindow()).findViewById(R.id.remove_tx));
        frames(activity);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(menu, confirm);
        tap(layOut(confirm.getWindow()).findViewById(R.id.btn_done)); // Yes
        frames(activity);

        List<String> left = new ArrayList<>();
        // Reads the type-1 collections back from the favourite cache: only first must be gone,
        // with second and third kept in this order.
        for (Col col : UserManager.getInstance().getFavoriteCache().getColsByType(1)) {
            left.add(col.getName());
        }
        assertEquals(List.of(second, third), left);
    }
}
