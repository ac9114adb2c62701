/*
 * Checks follower lists against the rule's server by making two accounts through the email sign-up
 * flow, having the second follow the first, and then reading what each screen lists. shownList
 * searches a view tree for the first non-empty BaseQuickAdapter list, so loading is polled by
 * waiting for it to stop returning null. The followers screen is opened through
 * FollowMoreActivity.start; the following list is reached by tapping the library tab's followed
 * artists row.
 */
package com.obrerel.ui.follow;

import static com.obrerel.ui.login.AccountFixture.clickRow;
import static com.obrerel.ui.login.AccountFixture.findText;
import static com.obrerel.ui.login.AccountFixture.frames;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.google.gson.JsonObject;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.People;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.core.AppInitializer;
import app.net.ApiClient;

/**
 * Another user's followers, opened as an artist or profile page opens them, list who follows that user; the
 * library's followed artists list whom the user follows, with no error or empty view beside the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowMoreActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Runs the whole email flow: request a code, verify with the code the server recorded for that
     * address, sign up with the returned token, log in, then pass the login to UserManager as the
     * current account. After two calls, the second account is the one logged in.
     */
    private TudcAuthBean signUpAndLogIn(String email) {
        ApiClient.getMainApi().getRegEmailVerifyCode(email, null).blockingFirst();
        JsonObject verified = ApiClient.getMainApi().verifySignupEmailCode(email, server.get().lastVerifyCode(email)).blockingFirst();
        ApiClient.getMainApi().signupByEmail(verified.get("token").getAsString(), "secret1", null).blockingFirst();
        TudcAuthBean auth = ApiClient.getMainApi().loginByEmail(email, "F", "secret1", null, null, null, null, null).blockingFirst();
        UserManager.getInstance().onLoginSuccess(auth, auth.getSessionID(), auth.getUser(), email, "email", null, 1);
        return auth;
    }

    private static List<?> shownList(View view) {
        // Depth-first, and the first match wins; an empty list is skipped, so null means no list
        // has rows yet.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BaseQuickAdapter
                && !((BaseQuickAdapter<?, ?>) ((RecyclerView) view).getAdapter()).getData().isEmpty()) {
            return ((BaseQuickAdapter<?, ?>) ((RecyclerView) view).getAdapter()).getData();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<?> shown = shownList(((ViewGroup) view).getChildAt(i));
                if (shown != null) {
                    return shown;
                }
            }
        }
        return null;
    }

    @Test
    public void followersOfAnotherUserListTheFollower() throws Exception {
        AccountFixture.waitFor(AppInitializer.getInstance()::isStarted); // the start restores the stored account first
        TudcAuthBean star = signUpAndLogIn("star@example.org");
        TudcAuthBean fan = signUpAndLogIn("fan@example.org");
        // Runs as fan, the account logged in last, so fan becomes star's follower.
        ApiClient.getUserApi().follow(star.getUser().getUid(), null).execute();

        FollowMoreActivity.start(MusicApplication.getInstance(), "followers", star.getUser().getUid());
        // start launches from the application context, whose shadow captures the intent used to
        // build the screen.
        Intent started = shadowOf(MusicApplication.getInstance()).getNextStartedActivity();
        FollowMoreActivity screen = Robolectric.buildActivity(FollowMoreActivity.class, started).setup().get();
        List<?> shown = null;
        // Polls up to 200 times, idling the main looper and sleeping 25 ms each time (about five
        // seconds), until a list has rows.
        for (int i = 0; i < 200 && (shown = shownList(screen.getWindow().getDecorView())) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(shown != null && shown.size() == 1);
        // The row's afid is turned into a string to compare it with the uid.
        assertEquals(fan.getUser().getUid(), String.valueOf(((People) shown.get(0)).getAfid()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountFixture.layOut(main);
        AccountFixture.tap(((ViewGroup) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_LIBRARY));
        View[] followed = new View[1];
        waitUntil(() -> (followed[0] = findText(AccountFixture.layOut(main), main.getString(R.string.library_title_followed_artists))) != null);
        clickRow(AccountFixture.scrolledTo(followed[0]));
        FollowMoreActivity following = Robolectric.buildActivity(FollowMoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Picks the fragment whose followType argument is "following"; get() fails the test if
        // there is none.
        Fragment page = following.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FollowUserFragment && "following".equals(f.getArguments().getString("followType"))).findFirst().get();
        waitUntil(() -> {
            // Each poll advances frames so rows bind and their names are drawn before the first
            // row's name is looked for.
            frames(following);
            List<?> rows = shownList(page.getView());
            return rows != null && findText(page.getView(), ((People) rows.get(0)).getUserName()) != null;
        });
        assertEquals(star.getUser().getUid(), String.valueOf(((People) shownList(page.getView()).get(0)).getAfid()));
        // The empty view must be hidden, and the activity must have no error layout at all.
        assertFalse(page.getView().findViewById(R.id.no_content).isShown());
        AccountFixture.assertShowsRows(following, page.getView().findViewById(R.id.recycler_layout));
        assertNull(following.findViewById(R.id.error_layout));
    }
}
