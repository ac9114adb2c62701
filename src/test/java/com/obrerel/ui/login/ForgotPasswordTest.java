/*
 * Covers password reset for an e-mail account through the screens, and for a phone account from
 * the new-password screen alone. Each test first makes an account with oldpass1, through
 * createAccount or through direct API calls. Each ends by checking that UserManager holds the
 * account and newpass2. The e-mail test follows the started intents from the forgot link through
 * the code and reset screens.
 */
package com.obrerel.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.setting.SetNewPasswordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** Forgot password on the password screen: a code by e-mail, a new password, then logged in with it; each screen's texts read. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private static final String EMAIL = "forgetful@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        // JUnit builds a new test instance, and with it a new rule server, for each test, so the
        // account is made anew here.
        AccountFixture.createAccount(server.get(), EMAIL, "oldpass1");
    }

    @Test
    public void resetWithTheCodeLogsInWithTheNewPassword() throws Exception {
        Intent entry = new Intent(MusicApplication.getInstance(), InputPasswordActivity.class)
                .putExtra("email_address", EMAIL).putExtra("current_mode", 1);
        InputPasswordActivity passwordScreen = Robolectric.buildActivity(InputPasswordActivity.class, entry).setup().get();
        AccountFixture.assertTextsRead(passwordScreen);
        // The forgot link is on the password screen that the intent opened for this address, so
        // the code goes to that address.
        AccountFixture.tap(AccountFixture.layOut(passwordScreen).findViewById(R.id.tvForgotPw));
        Intent toCode = AccountFixture.waitForStart(passwordScreen);
        assertEquals(VerifyCodeActivity.class.getName(), toCode.getComponent().getClassName());

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, toCode).setup().get();
        AccountFixture.assertTextsRead(verify);
        ((EditText) verify.findViewById(R.id.etVerification)).setText(server.get().lastVerifyCode(EMAIL));
        // Setting the code alone moves on, and the reset screen comes next because the flow began
        // from forgot password.
        Intent toReset = AccountFixture.waitForStart(verify);
        assertEquals(ResetPasswordActivity.class.getName(), toReset.getComponent().getClassName());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
        AccountFixture.assertTextsRead(reset);
        ((EditText) reset.findViewById(R.id.etPassword)).setText("newpass2");
        ((EditText) reset.findViewById(R.id.etResetPassword)).setText("newpass2");
        // The texts are checked again with both fields filled, so the filled state is covered as
        // well as the empty one.
        AccountFixture.assertTextsRead(reset);
        AccountFixture.tap(AccountFixture.layOut(reset).findViewById(R.id.tvLogin));
        AccountFixture.waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(EMAIL, UserManager.getInstance().getAuthAccount());
        // After the reset, the session holds the new password rather than oldpass1.
        assertEquals("newpass2", UserManager.getInstance().getAuthPassword());
    }

    @Test
    public void newPasswordOfAPhoneAccountIsKeptWithItsNumber() throws Exception {
        String phone = "8012345678";
        ApiClient.getMainApi().getVerifyCodeByType(1, 1, phone, "234", null).blockingFirst();
        String signup = ApiClient.getMainApi().verifySignupPhoneCode(phone, "234", server.get().lastVerifyCode("234" + phone))
                .blockingFirst().get("token").getAsString();
        // The phone account must exist before a reset code can be asked for it.
        ApiClient.getMainApi().signupByPhone(signup, "oldpass1", null).blockingFirst();
        ApiClient.getMainApi().getVerifyCodeByType(2, 1, phone, "234", null).blockingFirst();
        // lastVerifyCode is read after the second request, so it gives the code sent for the
        // reset, keyed as 2348012345678.
        String token = ApiClient.getMainApi().verifyResetPhoneCode(phone, "234", server.get().lastVerifyCode("234" + phone))
                .blockingFirst().get("token").getAsString();

        // as the phone's code step hands on to the new-password screen
        Intent entry = new Intent(MusicApplication.getInstance(), SetNewPasswordActivity.class)
                .putExtra("phone_number", phone).putExtra("country_code", "234").putExtra("captcha", token);
        // The reset token goes in as the captcha extra, and the screen never sees the code itself.
        SetNewPasswordActivity screen = Robolectric.buildActivity(SetNewPasswordActivity.class, entry).setup().get();
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText("newpass2");
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText("newpass2");
        AccountFixture.tap(AccountFixture.layOut(screen).findViewById(R.id.btn_done));
        AccountFixture.waitFor(screen::isFinishing);
        // The number, not an e-mail, becomes the stored account.
        assertEquals(phone, UserManager.getInstance().getAuthAccount());
        assertEquals("newpass2", UserManager.getInstance().getAuthPassword());
    }
}
