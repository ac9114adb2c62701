package com.obrerel.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.setting.CompleteProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up by e-mail from the login sheet's entry screen: code from the server, then a password. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignupTest {
    private static final String EMAIL = "newcomer@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void codeFromTheServerAndPasswordSignTheUserIn() throws Exception {
        // as the login sheet starts it for e-mail
        Intent entry = new Intent(MusicApplication.getInstance(), InputPhoneOrEmailActivity.class)
                .putExtra("singup_login_source", "Accounticon").putExtra("currentMode", 1);
        InputPhoneOrEmailActivity first = Robolectric.buildActivity(InputPhoneOrEmailActivity.class, entry).setup().get();
        first.accountInput.setText(EMAIL);
        AccountFixture.layOut(first);
        // After this tap the server holds a code for the address, which lastVerifyCode reads
        // below.
        AccountFixture.tap(first.signupButton);
        Intent toCode = AccountFixture.waitForStart(first);
        assertEquals(VerifyCodeActivity.class.getName(), toCode.getComponent().getClassName());

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, toCode).setup().get();
        ((EditText) verify.findViewById(R.id.etVerification)).setText(server.get().lastVerifyCode(EMAIL));
        // No button is tapped here: filling the code box is enough for the code screen to check
        // the code and start the password screen.
        Intent toPassword = AccountFixture.waitForStart(verify);
        assertEquals(SignupSetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        // the code screen's Back shows its word, and a tap on the word goes back
        AccountFixture.tap(AccountFixture.findText(AccountFixture.layOut(verify), verify.getString(R.string.back)));
        // Leaving the code screen after it has handed on logs nobody in. The password screen is
        // built later from the intent that was already captured.
        assertTrue(verify.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        SignupSetPasswordActivity setPassword = Robolectric.buildActivity(SignupSetPasswordActivity.class, toPassword).setup().get();
        ((EditText) setPassword.findViewById(R.id.etPassword)).setText("secret1");
        ((EditText) setPassword.findViewById(R.id.etResetPassword)).setText("secret1");
        AccountFixture.tap(AccountFixture.layOut(setPassword).findViewById(R.id.tvLogin));
        Intent toProfile = AccountFixture.waitForStart(setPassword);
        assertEquals(CompleteProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        // The password screen reports success to its caller and also starts profile completion,
        // and the stored account is the e-mail.
        assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(EMAIL, UserManager.getInstance().getAuthAccount());
    }
}
