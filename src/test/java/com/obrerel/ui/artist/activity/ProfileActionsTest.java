/*
 * Exercises a profile page in two forms. On an artist page, tapping follow first raises the login
 * dialog and then toggles the follow; on another user's profile, the test checks public playlists,
 * follow, followers, block and report. Each UI action is confirmed by reading state back from the
 * server through ApiClient. Each test signs in its own accounts, and tearDown logs out after every
 * test. confirmFromMoreSheet chains the more button, the chosen action and the done button.
 */
package com.obrerel.ui.artist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galviza.obrerel.lite.R;
import com.google.gson.JsonObject;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.follow.FollowMoreActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.LoginSignupDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.artist.ArtistDetailFragment;
import app.artist.OtherProfileFragment;
import app.net.ApiClient;
import ui.artist.ArtistPlaylistFragment;

/** A profile page's actions: following an artist behind the login gate and its followers; a user's playlists, follow, followers, block and report. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActionsTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @After
    public void tearDown() {
        // Logs out after every test, so the next test starts with no user signed in.
        UserManager.getInstance().logout(true, false);
    }

    /**
     * Fetches the logged-in user's followings and looks for the quoted ID in the followingUids
     * array's JSON text, so "20" does not match "2001". Any failure, such as a null body or a
     * missing array, counts as not following.
     */
    private static boolean follows(String artist) {
        try {
            JsonObject uids = ApiClient.getUserApi().getFollowings().execute().body();
            return uids.getAsJsonArray("followingUids").toString().contains("\"" + artist + "\"");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void followAsksToLogInThenFollowsAndUnfollowsTheArtist() throws Exception {
        // The fan account exists but is not logged in yet, so the first tap on follow must hit the
        // login gate.
        AccountFixture.createAccount(server.get(), "fan@example.org", "secret1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistsDetailActivity.launch(caller, "2001", new SourceEvtData("Search", "Search"), 0);
        ArtistsDetailActivity activity = Robolectric.buildActivity(ArtistsDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View[] root = new View[1];
        AccountFixture.waitFor(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
            root[0] = page instanceof ArtistDetailFragment ? page.getView() : null;
            return root[0] != null;
        });
        // The page shows either the header follow controls or their no-header copies; whichever
        // follow button is shown decides which set of IDs the rest of the test uses.
        boolean header = root[0].findViewById(R.id.follow).isShown();
        View follow = root[0].findViewById(header ? R.id.follow : R.id.follow_no_header);
        TextView followText = root[0].findViewById(header ? R.id.txtFollow : R.id.txtFollow_no_header);

        AccountFixture.tap(AccountFixture.scrolledTo(follow));
        // Idling lets the posted dialog appear before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof LoginSignupDialog && asked.isShowing());
        asked.dismiss();

        // Once logged in, the same button must follow the artist without asking again.
        AccountFixture.logIn("fan@example.org", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        AccountFixture.tap(AccountFixture.scrolledTo(follow));
        AccountFixture.waitFor(() -> {
            try {
                return follows("2001");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(follows("2001"));
        // Advances the looper clock 300 ms before reading the label, so label updates posted with
        // a delay have run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(activity.getString(R.string.profile_following), followText.getText().toString());

        // A second tap unfollows, and the label must return to the follow text.
        AccountFixture.tap(AccountFixture.scrolledTo(follow));
        AccountFixture.waitFor(() -> {
            try {
                return !follows("2001");
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(follows("2001"));
        assertEquals(activity.getString(R.string.profile_follow_lite), followText.getText().toString());

        // Tapping the followers count must open FollowMoreActivity with the followers type for the
        // artist's ID.
        AccountFixture.tap(AccountFixture.scrolledTo(root[0].findViewById(header ? R.id.followers_size : R.id.followers_no_header_size)));
        Intent followers = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowMoreActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals("followers", followers.getStringExtra("followType"));
        assertEquals("2001", followers.getStringExtra("afid"));
    }

    /** Opens the profile's more sheet, taps the given action and confirms it. */
    private static void confirmFromMoreSheet(View profile, int action) throws InterruptedException {
        Thread.sleep(1100); // the page and the sheet drop taps that follow another within a second
        AccountFixture.tap(AccountFixture.scrolledTo(profile.findViewById(R.id.bt_more)));
        shadowOf(Looper.getMainLooper()).idle();
        AccountFixture.tap(AccountFixture.scrolledTo(ShadowDialog.getLatestDialog().findViewById(action)));
        shadowOf(Looper.getMainLooper()).idle();
        AccountFixture.tap(AccountFixture.scrolledTo(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done)));
    }

    @Test
    public void userProfileListsPublicPlaylistsFollowsAndBlocksUnblocksAndReportsTheUser() throws Exception {
        AccountFixture.createAccount(server.get(), "maker@example.org", "secret1");
        AccountFixture.logIn("maker@example.org", "secret1");
        String maker = UserManager.getInstance().getLoggedInUid();
        // The maker publishes two playlists, Road Trip with flag F and Secret with flag T; the
        // profile below must list only Road Trip.
        ApiClient.getUserApi().publishCollection("l1", null, "Road Trip", "F", null, null, null, null, null, null).execute();
        ApiClient.getUserApi().publishCollection("l2", null, "Secret", "T", null, null, null, null, null, null).execute();
        // Switching to a second account means the maker's profile is seen by another user.
        AccountFixture.createAccount(server.get(), "viewer@example.org", "secret1");
        AccountFixture.logIn("viewer@example.org", "secret1");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launchWithOwner opens the page by user ID, which the page shows as an
        // OtherProfileFragment.
        ArtistsDetailActivity.launchWithOwner(caller, maker, new SourceEvtData("Comment", "Comment"));
        ArtistsDetailActivity activity = Robolectric.buildActivity(ArtistsDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View[] root = new View[1];
        List<?>[] shown = new List<?>[1];
        AccountFixture.waitFor(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
            if (!(page instanceof OtherProfileFragment) || page.getView() == null) {
                return false;
            }
            root[0] = page.getView();
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                if (tab instanceof ArtistPlaylistFragment && tab.getView() != null) {
                    // Reads the tab's adapter field directly; the wait ends only once that list is
                    // non-empty.
                    shown[0] = ((ArtistPlaylistFragment) tab).adapter.getData();
                }
            }
            return shown[0] != null && !shown[0].isEmpty();
        });
        assertEquals(1, shown[0].size());
        assertEquals("Road Trip", ((Col) shown[0].get(0)).getName());
        AccountFixture.assertShowsRows(activity, root[0].findViewById(R.id.search_recycler));

        assertEquals(activity.getString(R.string.profile_follow_lite), ((TextView) root[0].findViewById(R.id.txtFollow)).getText().toString());
        // Follow is tapped on the follow view, while unfollowing below uses the has_follow view.
        AccountFixture.tap(AccountFixture.scrolledTo(root[0].findViewById(R.id.follow)));
        AccountFixture.waitUntil(() -> follows(maker));
        // 500 ms of looper time lets the follow result reach the views before has_follow is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        AccountFixture.tap(AccountFixture.scrolledTo(root[0].findViewById(R.id.has_follow)));
        AccountFixture.waitUntil(() -> !follows(maker));
        AccountFixture.tap(AccountFixture.scrolledTo(root[0].findViewById(R.id.followers_layout)));
        Intent followers = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowMoreActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals(maker, followers.getStringExtra("afid"));

        // nsv_blocked_user must be shown after blocking and hidden after the same action again.
        // The server's isBlocked value must read T and then F.
        View blocked = root[0].findViewById(R.id.nsv_blocked_user);
        confirmFromMoreSheet(root[0], R.id.tv_block);
        AccountFixture.waitFor(blocked::isShown);
        assertTrue(blocked.isShown());
        assertEquals("T", ApiClient.getMainApi().getPeopleInfo(maker, 0, 0, 12, null, null).blockingFirst().getIsBlocked());

        // Running the block action a second time unblocks the user.
        confirmFromMoreSheet(root[0], R.id.tv_block);
        AccountFixture.waitFor(() -> !blocked.isShown());
        assertFalse(blocked.isShown());
        assertEquals("F", ApiClient.getMainApi().getPeopleInfo(maker, 0, 0, 12, null, null).blockingFirst().getIsBlocked());

        // Reporting is confirmed only by a toast whose text matches the reported string.
        confirmFromMoreSheet(root[0], R.id.tv_report);
        String reported = activity.getString(R.string.reported);
        AccountFixture.waitFor(() -> ShadowToast.getLatestToast() != null && reported.equals(toastText()));
        assertEquals(reported, toastText());
    }

    /**
     * Expects a toast whose view's first child is a TextView; the cast fails otherwise.
     */
    private static String toastText() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }
}
