/*
 * Opens the logged-out account hub and its login sheet, ticks the agreement box and taps the
 * Google button twice. Each tap starts the sign-in activity for a result, and the test answers
 * that result by hand: first with RESULT_CANCELED, then with RESULT_OK after GoogleSignIn has been
 * given a test account. The Play services shadow makes the availability check succeed, so the
 * button goes on to sign-in.
 */
package com.obrerel.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galviza.obrerel.lite.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.LoginSignupDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

/** Google login from the account hub's login sheet: a cancel keeps the user out, an account logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleLoginTest.PlayServicesPresent.class)
public class GoogleLoginTest {
    /** The phone has Play services (a JVM can't pass their signature check). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @After
    public void tearDown() {
        // Clears the test account so that later tests don't sign in with it.
        GoogleSignIn.setAccountForTest(null);
    }

    @Test
    public void cancelKeepsTheUserOutAndAnAccountLogsIn() throws Exception {
        BPAccountActivity activity = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> activity.findViewById(R.id.no_login_layout) != null);
        AccountFixture.tap(AccountFixture.layOut(activity).findViewById(R.id.no_login_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof LoginSignupDialog);
        AccountFixture.tap(AccountFixture.layOut(sheet.getWindow()).findViewById(R.id.agree_check_box));

        // the stand-in's sign-in answers with a cancel
        AccountFixture.tap(AccountFixture.layOut(sheet.getWindow()).findViewById(R.id.ivGoogle));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in must be started with request code 11112, and the result is delivered back
        // for the same intent.
        assertEquals(11112, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // The condition never holds, so this only lets posted work run for as long as waitFor
        // waits before the checks below.
        AccountFixture.waitFor(() -> false);
        assertFalse(UserManager.getInstance().isLoggedIn());
        // After a cancel, the sheet stays open for another try.
        assertTrue(sheet.isShowing());

        // a test's own account: the server's social login gives the session
        GoogleSignIn.setAccountForTest(GoogleSignInAccount.zaa("g-1", "google-id-token-1", "g@example.org", "G",
                null, null, null, Long.MAX_VALUE / 1000, "g-1", new HashSet<>()));
        AccountFixture.tap(AccountFixture.layOut(sheet.getWindow()).findViewById(R.id.ivGoogle));
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK comes with an empty intent; the sign-in reads the account set above.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        AccountFixture.waitFor(() -> UserManager.getInstance().isLoggedIn() && !sheet.isShowing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The account type recorded for this login must be "byGO".
        assertEquals("byGO", UserManager.getInstance().getAuthAccountType());
        assertFalse(sheet.isShowing());
    }
}
