/*
 * Opens the playlist page for the first playlist in the music home feed while logged out, and taps
 * its favourite button, which must show the login sheet instead of adding a favourite. After
 * logging in through the server, a second tap must mark the playlist as a favourite with no login
 * sheet showing. startByColId only yields an intent here, so the intent is read back from the
 * application's shadow and used to build the activity.
 */
package com.obrerel.kit.function;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.LoginSignupDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

/** The login gate on a playlist page's favourite button: asks to log in, then runs once logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {
    private static final String EMAIL = "gate@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** Signs up and logs in through the stand-in server, keeping the session as the login screens do. */
    private void logIn() {
        // The account is created on the rule's server before the email login asks for it.
        AccountFixture.createAccount(server.get(), EMAIL, "secret1");
        TudcAuthBean bean = ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null).blockingFirst();
        UserManager.getInstance().onLoginSuccess(bean, bean.getSessionID(), bean.getUser(), EMAIL, "byEmail", null, 0);
    }

    @Test
    public void favouriteAsksToLogInThenRunsWhenLoggedIn() throws Exception {
        // The first column of the first group in the home reply is the playlist that is opened and
        // later checked as a favourite.
        Col playlist = ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst()
                .getGrps().get(0).getCols().get(0);
        DetailColActivity.startByColId(MusicApplication.getInstance(), playlist.getColID(), new SourceEvtData("Test", "Test"));
        Intent started = shadowOf(MusicApplication.getInstance()).getNextStartedActivity();
        DetailColActivity activity = Robolectric.buildActivity(DetailColActivity.class, started).setup().get();
        // Polls until the playlist's recycler view exists, holds a BaseQuickAdapter and has data,
        // which means the page has loaded.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.ryvCol);
            return list != null && list.getAdapter() instanceof BaseQuickAdapter
                    && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty();
        });
        Thread.sleep(800); // the screen drops clicks that follow another within 700 ms

        // The first tap must happen while logged out for the gate to show.
        assertFalse(UserManager.getInstance().isLoggedIn());
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.lavFavourite));
        // Runs queued main-looper work so the dialog opened by the click exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof LoginSignupDialog);
        assertTrue(asked.isShowing());
        // A null favourite cache shows that the click did nothing except ask the user to log in.
        assertNull(UserManager.getInstance().getFavoriteCache());
        // The sheet is dismissed so that it can't be mistaken for a dialog shown by the second
        // tap.
        asked.dismiss();

        logIn();
        // Waits again past the 700 ms click window, because the earlier tap is recent.
        Thread.sleep(800);
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.lavFavourite));
        shadowOf(Looper.getMainLooper()).idle();
        // The playlist's column id with type "COL" is the key the favourite cache is asked about.
        assertTrue(UserManager.getInstance().getFavoriteCache().isFavorite(playlist.getColID(), "COL"));
        Dialog latest = ShadowDialog.getLatestDialog();
        // An older dialog may still be the latest one, so the check fails only on a login sheet
        // that is showing.
        assertFalse(latest instanceof LoginSignupDialog && latest.isShowing());
    }
}
