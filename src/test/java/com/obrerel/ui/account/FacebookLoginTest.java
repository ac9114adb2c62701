package com.obrerel.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.AppConfig;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.LoginSignupDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook login from the account hub's login sheet, as the full build offers it (this lite build
 * hides the button): a cancel keeps the user out, an account logs in through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        AppConfig.isLite = false;
    }

    @After
    public void tearDown() {
        AppConfig.isLite = true;
        LoginManager.setAccountForTest(null);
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

        // the stand-in answers with a cancel
        AccountFixture.tap(AccountFixture.layOut(sheet.getWindow()).findViewById(R.id.ivFacebook));
        AccountFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(sheet.isShowing());

        // a test's own account: the server's social login gives the session
        LoginManager.setAccountForTest("fb-token-1");
        Thread.sleep(1000); // the sheet drops taps that follow one another too closely
        AccountFixture.tap(AccountFixture.layOut(sheet.getWindow()).findViewById(R.id.ivFacebook));
        AccountFixture.waitFor(() -> UserManager.getInstance().isLoggedIn() && !sheet.isShowing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("byFK", UserManager.getInstance().getAuthAccountType());
        assertFalse(sheet.isShowing());
    }
}
