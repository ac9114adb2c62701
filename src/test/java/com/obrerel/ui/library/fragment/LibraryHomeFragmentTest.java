/*
 * Checks that the Library tab leads to the favourite songs screen and that this screen lists a
 * stored favourite. It signs a user in locally, without a server, by passing an empty auth bean to
 * onLoginSuccess, and stores one favourite song. It then switches the main activity to the Library
 * tab and taps the row titled with the favourite songs string. The Intent this starts is built
 * into the favourites activity, whose list is polled until its adapter holds data.
 */
package com.obrerel.ui.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obrerel.ui.login.AccountFixture.clickRow;
import static com.obrerel.ui.login.AccountFixture.findText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity;
import com.obrerel.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Library tab opens the favourite songs screen, which lists the user's favourites. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHomeFragmentTest {

    /**
     * Each pass runs the main looper's pending tasks, then sleeps 10 ms so that background work
     * can post its results; idle(20) gives about 200 ms.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void libraryTabOpensFavouriteSongs() throws Exception {
        User user = new User();
        user.setAfid(4242);
        UserManager.getInstance().onLoginSuccess(new TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);
        // toggleItem must return true, which the assertion requires before the screens open.
        assertTrue(UserManager.getInstance().getFavoriteCache().toggleItem(new MusicFile("1001", "Morning Light")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5);
        // Switches the tab through the activity's own handler and passes null for the view.
        main.onTabItemClick(null, R.string.lib, MainActivity.TAB_LIBRARY);
        idle(20);
        LibraryHomeFragment library = (LibraryHomeFragment) main.getCurrentFragment();
        View row = findText(library.getView(), main.getString(R.string.library_title_favourite_songs));
        assertNotNull(row);
        // clickRow climbs to the view's ancestor that is a direct child of the RecyclerView and
        // taps that, so the row's click fires rather than the label's.
        clickRow(row);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LibraryFavouriteMusicActivity.class.getName(), started.getComponent().getClassName());
        LibraryFavouriteMusicActivity favourites = Robolectric.buildActivity(LibraryFavouriteMusicActivity.class, started).setup().get();
        RecyclerView list = null;
        // Up to 200 passes; if no data arrives the loop ends quietly and the read below fails
        // instead, with a NullPointerException for a missing list or an IndexOutOfBoundsException
        // for an empty one.
        for (int i = 0; i < 200; i++) {
            idle(1);
            list = favourites.findViewById(R.id.recycler);
            if (list != null && list.getAdapter() instanceof BaseQuickAdapter && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty()) {
                break;
            }
        }
        Object first = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        // The stored favourite was a MusicFile with id "1001"; the row data is read through the
        // Music type.
        assertEquals("1001", ((Music) first).getMusicID());
    }
}
