package com.obrerel.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.profile.activity.MyProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiClient;

/** Binding a phone or an e-mail from my profile: a code from the server and the account's password. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {
    /**
     * The rule's account uses this address and the password secret1. The first test binds a phone
     * to it, and the second test is refused when it offers this address again.
     */
    private static final String EMAIL = "binder@example.org";
    private static final String PHONE = "8098765432";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    /**
     * The toast's view must be a group whose first child is a TextView, or the casts fail.
     */
    private static String latestToastText() {
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    /**
     * This takes a BindEmailActivity, yet the first test passes a BindPhoneActivity, so the phone
     * screen is a subclass and shares these input fields and isLoading.
     */
    private static void tap(BindEmailActivity screen, android.view.View button, String toast) throws InterruptedException {
        // Clearing first stops a toast from an earlier tap from ending this wait or being read as
        // this tap's message.
        ShadowToast.reset();
        AccountFixture.layOut(screen);
        AccountFixture.tap(button);
        // Since && binds before ||, a finishing screen ends the wait at once. Otherwise loading
        // must be over and, when a toast is expected, one must have appeared.
        AccountFixture.waitFor(() -> screen.isFinishing() || !screen.isLoading() && (toast == null || ShadowToast.getLatestToast() != null));
        if (toast != null) {
            assertEquals(toast, latestToastText());
        }
    }

    @Test
    public void wrongCodeOrPasswordIsRefusedThenThePhoneIsBound() throws Exception {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(MusicApplication.getInstance(), MyProfileActivity.class)).setup().get();
        AccountFixture.waitFor(() -> profile.findViewById(R.id.my_profile_phone_bind) != null);
        // on a short screen the finger pushes the page up to reach the entry
        AccountFixture.pushUp(profile, AccountFixture.layOut(profile).findViewById(R.id.fragment_pager));
        AccountFixture.tap(AccountFixture.layOut(profile).findViewById(R.id.my_profile_phone_bind));
        Intent toBind = shadowOf(profile).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), toBind.getComponent().getClassName());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
        bind.accountInput.setText(PHONE);
        tap(bind, bind.sendCodeButton, null);
        // Codes are looked up by the country code joined to the number, so with a country code of
        // 234 the key would be 2348098765432.
        String code = server.get().lastVerifyCode(bind.countryInfo.pcc + PHONE);

        // Picks a code that cannot be the real one: 111111, unless that is the real code, in which
        // case 222222.
        bind.codeInput.setText(code.equals("111111") ? "222222" : "111111");
        bind.passwordInput.setText("secret1");
        // First only the code is wrong, then only the password, so each refusal message is checked
        // on its own.
        tap(bind, bind.bindButton, "The verification code is incorrect");
        bind.codeInput.setText(code);
        bind.passwordInput.setText("wrong12");
        tap(bind, bind.bindButton, "Incorrect password");
        assertFalse(bind.isFinishing());

        bind.passwordInput.setText("secret1");
        // A null toast lets the wait end on finishing, and the next line then proves the bind went
        // through.
        tap(bind, bind.bindButton, null);
        assertTrue(bind.isFinishing());
        assertEquals(PHONE, UserManager.getInstance().getUser().getPhone());
        // the server keeps it: the phone now logs in
        assertEquals(EMAIL, ApiClient.getMainApi().loginByPhone(PHONE, bind.countryInfo.pcc, "secret1", "F", null, null, null)
                .blockingFirst().getUser().getEmail());
    }

    @Test
    public void aPhoneAccountBindsAnEmail() throws Exception {
        String pcc = "234";
        ApiClient.getMainApi().getVerifyCodeByType(1, 1, PHONE, pcc, null).blockingFirst();
        String token = ApiClient.getMainApi().verifySignupPhoneCode(PHONE, pcc, server.get().lastVerifyCode(pcc + PHONE))
                .blockingFirst().get("token").getAsString();
        ApiClient.getMainApi().signupByPhone(token, "phonepw1", null).blockingFirst();
        TudcAuthBean bean = ApiClient.getMainApi().loginByPhone(PHONE, pcc, "phonepw1", "F", null, null, null).blockingFirst();
        // Logs the app into the phone account just created, so the profile and the bind act for
        // that account.
        UserManager.getInstance().onLoginSuccess(bean, bean.getSessionID(), bean.getUser(), PHONE, "byPhone", pcc, 0);

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(MusicApplication.getInstance(), MyProfileActivity.class)).setup().get();
        AccountFixture.waitFor(() -> profile.findViewById(R.id.my_profile_email_bind) != null);
        // on a short screen the finger pushes the page up to reach the entry
        AccountFixture.pushUp(profile, AccountFixture.layOut(profile).findViewById(R.id.fragment_pager));
        AccountFixture.tap(AccountFixture.layOut(profile).findViewById(R.id.my_profile_email_bind));
        Intent toBind = shadowOf(profile).getNextStartedActivity();
        assertEquals(BindEmailActivity.class.getName(), toBind.getComponent().getClassName());

        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class, toBind).setup().get();
        bind.accountInput.setText(EMAIL);
        // The rule's account already owns this address, so the server refuses to send a code to
        // it.
        tap(bind, bind.sendCodeButton, "This e-mail is already registered");
        bind.accountInput.setText("second@example.org");
        tap(bind, bind.sendCodeButton, null);
        bind.codeInput.setText(server.get().lastVerifyCode("second@example.org"));
        bind.passwordInput.setText("phonepw1");
        tap(bind, bind.bindButton, null);
        assertTrue(bind.isFinishing());
        assertEquals("second@example.org", UserManager.getInstance().getUser().getEmail());
    }
}
