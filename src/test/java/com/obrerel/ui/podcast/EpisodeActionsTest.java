package com.obrerel.ui.podcast;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.google.gson.JsonObject;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.LoginSignupDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

/** An episode's page: favourite behind the login gate. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeActionsTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @After
    public void tearDown() {
        // Logging out after each test makes the next one start behind the login gate.
        UserManager.getInstance().logout(true, false);
    }

    private static EpisodeDetailActivity openEpisode(String id) throws InterruptedException {
        // A plain activity acts as the caller. Robolectric only records the intent that launch
        // starts, so the page is then built from that recorded intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EpisodeDetailActivity.launch(caller, id, new SourceEvtData("ShowDetail", "ShowDetail"));
        EpisodeDetailActivity activity = Robolectric.buildActivity(EpisodeDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // A filled tv_name means the episode's details have arrived, so later taps act on a loaded
        // page.
        AccountFixture.waitFor(() -> activity.findViewById(R.id.tv_name) != null
                && ((TextView) activity.findViewById(R.id.tv_name)).length() > 0);
        return activity;
    }

    /** Taps logged out (the login dialog asks), logs in with the account's e-mail as a user does, and taps again. */
    static void tapBehindLogin(Activity screen, View button, String email) throws InterruptedException {
        layOut(screen);
        tap(button);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        // The first tap, made while logged out, must open the login dialog rather than change the
        // favourite.
        assertTrue(asked instanceof LoginSignupDialog && asked.isShowing());
        asked.dismiss();

        AccountFixture.logIn(email, "secret1");
        // This sleep uses the wall clock. The idle that follows then runs what the login posted to
        // the main looper.
        Thread.sleep(1000); // the login fetches the account's favourites first
        shadowOf(Looper.getMainLooper()).idle();
        layOut(screen);
        tap(button);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String favouriteEpisodes() {
        try {
            // This asks the server for the EPISODE collects and turns the JSON into a string. A
            // null body gives "null".
            JsonObject all = ApiClient.getUserApi().getCollects(new String[]{"EPISODE"}).execute().body();
            return String.valueOf(all);
        } catch (Exception e) {
            // Any failed request yields "", which holds no id. A wait then keeps polling, and the
            // assertion after it fails.
            return "";
        }
    }

    @Test
    public void favouriteAsksToLogInThenAddsAndRemovesTheEpisode() throws Exception {
        AccountFixture.createAccount(server.get(), "ears@example.org", "secret1");
        EpisodeDetailActivity activity = openEpisode("6001");
        View favourite = activity.findViewById(R.id.iv_favourite);

        tapBehindLogin(activity, favourite, "ears@example.org");
        // The local cache changes at once. The server's list is checked only after waitLong.
        assertTrue(UserManager.getInstance().getFavoriteCache().isFavorite("6001", "EPISODE"));
        // Quoting the id matches it as the JSON string "6001", not as digits inside another value.
        waitLong(() -> favouriteEpisodes().contains("\"6001\""));
        assertTrue(favouriteEpisodes().contains("\"6001\""));

        layOut(activity);
        tap(favourite);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.getInstance().getFavoriteCache().isFavorite("6001", "EPISODE"));
        waitLong(() -> !favouriteEpisodes().contains("\"6001\""));
        assertFalse(favouriteEpisodes().contains("\"6001\""));
    }

    /** The favourites reach the server through the app's message queue, which may take a while. */
    private static void waitLong(java.util.function.BooleanSupplier done) throws InterruptedException {
        // AccountFixture.waitFor is retried up to four times while the condition is false. The
        // assertion after each wait fails the test if the condition never became true.
        for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
            AccountFixture.waitFor(done);
        }
    }
}
