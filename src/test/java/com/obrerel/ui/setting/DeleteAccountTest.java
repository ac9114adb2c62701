package com.obrerel.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

/** Deleting an e-mail account: confirmed with the password, the account is gone and the user logged out. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    private static final String EMAIL = "leaving@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    @Test
    public void passwordConfirmsTheDeletion() throws Exception {
        // as the account menu's delete row starts it
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                new Intent(MusicApplication.getInstance(), DeleteAccountActivity.class)).setup().get();
        // The screen and the dialog use the same id: this first tap is on the screen, and the next
        // one is on the dialog's window.
        AccountFixture.tap(AccountFixture.swipedTo(screen, R.id.tv_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        AccountFixture.tap(AccountFixture.layOut(confirm.getWindow()).findViewById(R.id.tv_delete));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeleteAccountConfirmPwdActivity.class.getName(), started.intent.getComponent().getClassName());

        DeleteAccountConfirmPwdActivity password = Robolectric.buildActivity(DeleteAccountConfirmPwdActivity.class,
                started.intent).setup().get();
        // The form's children by index are the password field and then the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) password.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("secret1");
        AccountFixture.layOut(password);
        AccountFixture.tap(form.getChildAt(1));
        AccountFixture.waitFor(password::isFinishing);
        assertFalse(UserManager.getInstance().isLoggedIn());

        // The code the password screen actually set is forwarded, so the first screen reacts to
        // the real result.
        shadowOf(screen).receiveResult(started.intent, shadowOf(password).getResultCode(), null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        try {
            ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null).blockingFirst();
            // This is reached only if the login succeeded. AssertionError is an Error, not a
            // RuntimeException, so the catch below doesn't swallow it and the test fails.
            throw new AssertionError("the deleted account still logs in");
        } catch (RuntimeException e) {
            // the server no longer knows the account
            assertTrue(e.getCause() instanceof ResultException);
        }
    }
}
