/*
 * Logs in on a single password screen to an account made before each test, first with a wrong
 * password and then with the right one. The wrong try must leave the screen open and nobody logged
 * in, and the right one must finish with RESULT_OK. Last, it reads every default shared preference
 * and checks that the session is there but the password text is not.
 */
package com.obrerel.ui.login;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log-in with e-mail and password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private static final String EMAIL = "listener@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        // an account made through the app's own sign-up requests
        AccountFixture.createAccount(server.get(), EMAIL, "secret1");
    }

    /** The app's toasts carry their text in a view of their own. */
    private static String latestToastText() {
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneKeepsTheSessionButNotThePassword() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), InputPasswordActivity.class)
                .putExtra("email_address", EMAIL).putExtra("current_mode", 1);
        InputPasswordActivity activity = Robolectric.buildActivity(InputPasswordActivity.class, intent).setup().get();
        EditText password = activity.findViewById(R.id.etPassword);

        // The same screen gets the right password next, so this refusal must leave it open.
        password.setText("wrong12");
        AccountFixture.assertTextsRead(activity);
        AccountFixture.tap(AccountFixture.layOut(activity).findViewById(R.id.tvLogin));
        // Any toast ends the wait, and its text is checked next.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Incorrect password", latestToastText());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());

        password.setText("secret1");
        AccountFixture.tap(AccountFixture.layOut(activity).findViewById(R.id.tvLogin));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(EMAIL, UserManager.getInstance().getAuthAccount());
        // the session is stored, but no stored value, the saved user included, holds the password
        Context app = MusicApplication.getInstance();
        // The default preferences file is named after the package with _preferences added. Calling
        // toString on getAll joins all keys and values, so one contains check searches every
        // stored entry.
        String stored = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).getAll().toString();
        // The session id is read from UserManager, so this check ties the stored value to the live
        // session.
        assertTrue(stored.contains(UserManager.getInstance().getSessionId()));
        assertFalse(stored.contains("secret1"));
    }
}
