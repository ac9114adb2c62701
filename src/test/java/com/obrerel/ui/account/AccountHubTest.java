/*
 * The rule is given an email and password, and the first test reads a user name before any login
 * step, so the hub opens logged in. The first test checks that name on screen and logs out through
 * a confirmation dialog. The second taps the update row twice, first against the rule's server and
 * then against a second StubServer started with an edited catalog whose latest version code is 2.
 * Results are read from the toasts and started activities that Robolectric records.
 */
package com.obrerel.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import com.galviza.obrerel.lite.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.AppUtils3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * The account hub shows the logged-in user, and logging out from its settings ends the session; its update entry
 * tells that the app is the newest version, or opens the store for a newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHubTest {
    private static final String EMAIL = "hub@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    @Test
    public void showsTheUserAndLogsOut() throws Exception {
        String name = UserManager.getInstance().getUser().getUserName();
        // A non-empty name keeps the text check below from passing on an empty view.
        assertFalse(name.isEmpty());
        // as the "account home" action starts it
        BPAccountActivity activity = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> activity.findViewById(R.id.already_login_user_name) != null);
        TextView userName = activity.findViewById(R.id.already_login_user_name);
        assertEquals(name, userName.getText().toString());
        assertTrue(userName.isShown());

        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.tv_logout));
        // The logout row opens a dialog, and its log-out button is what ends the session.
        Dialog retain = ShadowDialog.getLatestDialog();
        AccountFixture.tap(AccountFixture.layOut(retain.getWindow()).findViewById(R.id.tv_log_out));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // After logging out, the hub finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateFindsNoNewVersionOrOpensTheStoreForANewerOne() throws Exception {
        // on a phone AppUtils3 is loaded in this process, with this application; Robolectric's sandbox keeps the one
        // of the test that loaded the class first
        ReflectionHelpers.setStaticField(AppUtils3.class, "appContext", MusicApplication.getInstance());
        BPAccountActivity activity = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.swipedTo(activity, R.id.rl_update);
        // "V1.0" is the version label the hub shows for this build.
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_tag_version)).getText().toString());

        // the server's newest version is this one
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.rl_update));
        String none = activity.getString(R.string.prompt_no_new_version);
        // Polls because the version check answers asynchronously. The toast text is read from the
        // first child of its view.
        AccountFixture.waitUntil(() -> ShadowToast.getLatestToast() != null && none.equals(
                ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString()));
        // No store page may open when there is no newer version.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // a newer version is out: a server whose catalog's settings say so
        JsonObject catalog = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/catalog/catalog.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only versionCode changes. The app must treat 2 as newer than its own version.
        catalog.getAsJsonObject("appConfig").getAsJsonObject("latestApp").addProperty("versionCode", 2);
        File file = File.createTempFile("catalog", ".json");
        // The temporary catalog is deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.catalog", file.getPath());
        StubServer newer = AccountFixture.startServer();
        // Cleared right after startServer so that later servers read the default catalog.
        System.clearProperty("stubserver.catalog");
        try {
            AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.rl_update));
            // A one-element array lets the polling lambda keep the intent it finds, since a lambda
            // can't assign a local variable.
            Intent[] store = new Intent[1];
            AccountFixture.waitFor(() -> (store[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
            assertNotNull(store[0]);
            assertEquals(Intent.ACTION_VIEW, store[0].getAction());
            // The intent's data must be the store page for this package name.
            assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), store[0].getDataString());
        } finally {
            newer.stop();
        }
    }
}
