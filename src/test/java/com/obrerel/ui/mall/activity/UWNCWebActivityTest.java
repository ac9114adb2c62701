package com.obrerel.ui.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.mall.view.AndroidToJs;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.util.LoginSignupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** An in-app web page opens in its screen, and a command the page sends through its bridge opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class UWNCWebActivityTest {

    /** Opens the page at url as the app does, in the screen it starts. */
    private static UWNCWebActivity openPageAt(String url) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WebManager.goToWebViewWithHtmlJS(host, url);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(UWNCWebActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(UWNCWebActivity.class, opened).setup().get();
    }

    /** Opens the page at url and has it send the command that opens collection 42; returns what it started. */
    private static Intent collectionCommandFromPageAt(String url) {
        UWNCWebActivity page = openPageAt(url);
        ShadowWebView web = shadowOf((BPWebView) page.findViewById(R.id.bp_webView));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(url));

        // the page calls UWNC.callAndroid(json)
        ((AndroidToJs) web.getJavascriptInterface("UWNC")).callAndroid(
                "{\"ncmd\":\"PerformRemoteAction\",\"nparams\":{\"actionKey\":\"AK_GoToColDetail\",\"actionArgs\":{\"colID\":\"42\"}}}");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void pageCommandOpensTheCollectionItNames() {
        // a page of the app's own site (a host on its allow-list), marked for the native bridge
        Intent next = collectionCommandFromPageAt("https://m.obrerel.com/events?bp_wvt=1");
        assertEquals(DetailColActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("colID"));
    }

    @Test
    public void aPageOnTheListedDomainItselfMayCallTheApp() {
        // the allow-list names the domain itself, here without a subdomain
        Intent next = collectionCommandFromPageAt("https://obrerel.com/events?bp_wvt=1");
        assertEquals(DetailColActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pageAsksForTheLoggedInUser() throws Exception {
        StubServer server = AccountFixture.startServer();
        try {
            AccountFixture.createAccount(server, "reader@example.org", "secret1");
            AccountFixture.logIn("reader@example.org", "secret1");
            UWNCWebActivity page = openPageAt("https://m.obrerel.com/events?bp_wvt=1");
            ShadowWebView web = shadowOf((BPWebView) page.findViewById(R.id.bp_webView));

            // the page calls UWNC.callAndroid(json) and is answered through UWNC.callH5
            ((AndroidToJs) web.getJavascriptInterface("UWNC")).callAndroid(
                    "{\"ncmd\":\"GetLoginUserInfo\",\"callbackWcmd\":\"onUser\"}");
            shadowOf(Looper.getMainLooper()).idle();
            String answer = web.getLastLoadedUrl();
            assertTrue(answer, answer.startsWith("javascript:UWNC.callH5(") && answer.contains("onUser"));
            assertTrue(answer, answer.contains(UserManager.getInstance().getCurrentUid()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pageAskingForLoginIsAnsweredOnceTheUserHasLoggedIn() throws Exception {
        StubServer server = AccountFixture.startServer();
        try {
            AccountFixture.createAccount(server, "late@example.org", "secret1");
            UserManager.getInstance().logout(true, false);
            UWNCWebActivity page = openPageAt("https://m.obrerel.com/events?bp_wvt=1");
            ShadowWebView web = shadowOf((BPWebView) page.findViewById(R.id.bp_webView));

            ((AndroidToJs) web.getJavascriptInterface("UWNC")).callAndroid(
                    "{\"ncmd\":\"GoToLogin\",\"callbackWcmd\":\"onLogin\",\"nparams\":{}}");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSignupDialog && ShadowDialog.getLatestDialog().isShowing());
            // the sheet is open and nobody has logged in yet: the page is not answered
            assertFalse(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("onLogin"));

            AccountFixture.logIn("late@example.org", "secret1");
            shadowOf(Looper.getMainLooper()).idle();
            String answer = web.getLastLoadedUrl();
            assertTrue(answer, answer.contains("onLogin") && answer.contains("LOGINED"));
            assertTrue(answer, answer.contains(UserManager.getInstance().getCurrentUid()));
        } finally {
            server.stop();
        }
    }
}
