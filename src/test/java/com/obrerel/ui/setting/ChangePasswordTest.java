package com.obrerel.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.LoginSignupDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

/** Change password from the account menu: the server takes the new one and the app asks to log in again. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private static final String EMAIL = "changer@example.org";
    /**
     * The old password seeded here must match the one typed into the form's first field.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "oldpass1");

    @Test
    public void newPasswordWorksAfterTheChange() throws Exception {
        BPAccountActivity account = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> account.findViewById(R.id.tv_change_pwd) != null);
        AccountFixture.tap(AccountFixture.swipedTo(account, R.id.tv_change_pwd));
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(ResetPasswordActivity.class.getName(), started.intent.getComponent().getClassName());

        ResetPasswordActivity change = Robolectric.buildActivity(ResetPasswordActivity.class, started.intent).setup().get();
        ViewGroup form = change.findViewById(android.R.id.content);
        // The form is the content view's first child. Its children by index are the old password,
        // the new one, the repeated new one, and then the submit button.
        form = (ViewGroup) form.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("oldpass1");
        ((EditText) form.getChildAt(1)).setText("newpass2");
        ((EditText) form.getChildAt(2)).setText("newpass2");
        // The screen is laid out before the tap so the button has a size.
        AccountFixture.layOut(change);
        AccountFixture.tap(form.getChildAt(3));
        AccountFixture.waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // The two activities are built separately, so the result has to be handed back by hand. An
        // OK result is what leads to the login dialog checked next.
        shadowOf(account).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSignupDialog);
        // The other arguments are fixed values. A returned user with the seeded e-mail shows the
        // server accepted the new password.
        assertEquals(EMAIL, ApiClient.getMainApi().loginByEmail(EMAIL, "F", "newpass2", null, null, null, null, null)
                .blockingFirst().getUser().getEmail());
    }
}
