package com.obrerel.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.google.gson.JsonObject;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.setting.CompleteProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.net.ApiClient;

/** Phone sign-up with the code the server sends by SMS, and phone log-in with the password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignupTest {
    private static final String PHONE = "8012345678";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * This reads the toast the same way as the other tests: the first child of the toast's view
     * group is its text.
     */
    private static String latestToastText() {
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    /** A received SMS as the phone hands it on: one 3GPP deliver PDU, its text in UCS-2. */
    private static void receiveSms(String text) {
        // Big-endian UTF-16 matches UCS-2 for these characters, at two bytes each.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(0x05); // sender "12345"
        pdu.write(0x81);
        pdu.write(new byte[]{0x21, 0x43, (byte) 0xF5}, 0, 3);
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // write(int) keeps only the low eight bits, so this length byte fits bodies of up to 255
        // bytes. The fixed prefix used below is 26 characters, or 52 bytes.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // The action and the pdus and format extras follow the platform's delivery intent, so a
        // receiver in the app for incoming SMS reads this as a real message.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        MusicApplication.getInstance().sendBroadcast(sms);
    }

    @Test
    public void wrongCodeIsRefusedAndTheSmsCodeSignsUp() throws Exception {
        // as the login sheet starts it for a phone
        Intent entry = new Intent(MusicApplication.getInstance(), InputPhoneOrEmailActivity.class)
                .putExtra("singup_login_source", "Accounticon").putExtra("currentMode", 0);
        InputPhoneOrEmailActivity first = Robolectric.buildActivity(InputPhoneOrEmailActivity.class, entry).setup().get();
        first.accountInput.setText(PHONE);
        AccountFixture.layOut(first);
        AccountFixture.tap(first.signupButton);
        Intent toCode = AccountFixture.waitForStart(first);
        assertEquals(VerifyCodeActivity.class.getName(), toCode.getComponent().getClassName());
        // The code exists only after the sign-up tap, keyed by the screen's country code joined to
        // the number.
        String code = server.get().lastVerifyCode(first.countryInfo.pcc + PHONE);

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, toCode).setup().get();
        ((EditText) verify.findViewById(R.id.etVerification)).setText(code.equals("111111") ? "222222" : "111111");
        // The wrong code is checked as soon as it is set, and any toast ends the wait.
        AccountFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The verification code is incorrect", latestToastText());
        // No screen was started, and the first box of the code row is cleared to empty, so the
        // refused code is wiped for a new try.
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals("", ((TextView) verify.codeContainer.getChildAt(0)).getText().toString());

        // The real code arrives only by SMS and nothing types it, so the code screen must read the
        // message to go on.
        receiveSms("Your Confirmation Code is " + code);
        Intent toPassword = AccountFixture.waitForStart(verify);
        assertEquals(SignupSetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());

        SignupSetPasswordActivity setPassword = Robolectric.buildActivity(SignupSetPasswordActivity.class, toPassword).setup().get();
        ((EditText) setPassword.findViewById(R.id.etPassword)).setText("secret1");
        ((EditText) setPassword.findViewById(R.id.etResetPassword)).setText("secret1");
        AccountFixture.tap(AccountFixture.layOut(setPassword).findViewById(R.id.tvLogin));
        Intent toProfile = AccountFixture.waitForStart(setPassword);
        assertEquals(CompleteProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("byPhone", UserManager.getInstance().getAuthAccountType());
        assertEquals(PHONE, UserManager.getInstance().getAuthAccount());
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        Intent entry = new Intent(MusicApplication.getInstance(), InputPhoneOrEmailActivity.class).putExtra("currentMode", 0);
        InputPhoneOrEmailActivity first = Robolectric.buildActivity(InputPhoneOrEmailActivity.class, entry).setup().get();
        // Taking the country code from the screen makes the account match what the log-in will
        // send.
        String pcc = first.countryInfo.pcc;
        ApiClient.getMainApi().getVerifyCodeByType(1, 1, PHONE, pcc, null).blockingFirst();
        JsonObject verified = ApiClient.getMainApi().verifySignupPhoneCode(PHONE, pcc, server.get().lastVerifyCode(pcc + PHONE)).blockingFirst();
        ApiClient.getMainApi().signupByPhone(verified.get("token").getAsString(), "secret1", null).blockingFirst();

        first.accountInput.setText(PHONE);
        AccountFixture.layOut(first);
        AccountFixture.tap(first.loginButton);
        // This is read right after the tap with no wait, so the password screen must start within
        // the tap itself.
        Intent toPassword = shadowOf(first).getNextStartedActivity();
        InputPasswordActivity password = Robolectric.buildActivity(InputPasswordActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.etPassword)).setText("secret1");
        AccountFixture.tap(AccountFixture.layOut(password).findViewById(R.id.tvLogin));
        AccountFixture.waitFor(password::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("byPhone", UserManager.getInstance().getAuthAccountType());
        assertEquals(PHONE, UserManager.getInstance().getAuthAccount());
    }
}
