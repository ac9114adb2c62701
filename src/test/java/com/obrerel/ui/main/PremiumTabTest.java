package com.obrerel.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.StandInBilling;
import com.galviza.obrerel.lite.R;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.mall.activity.UWNCWebActivity;
import com.obrerel.ui.mall.view.AndroidToJs;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.util.RoyalHostManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

/**
 * The Premium tab opens the subscription page of the app's site, whose host the server's settings allow to call
 * the app: the page's calls are answered, and a plan goes to the store, which ends it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTabTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void thePremiumPageIsAnsweredAndItsPlanEndsUnpaid() throws Exception {
        MainActivity main = StartFlowTest.launch(server.get(), true);
        AccountFixture.waitUntil(() -> RoyalHostManager.getInstance().getHostVersion() > 0);
        AccountFixture.layOut(main);
        AccountFixture.tap(((ViewGroup) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(3));
        Intent opened = AccountFixture.waitForStart(main);
        assertEquals(UWNCWebActivity.class.getName(), opened.getComponent().getClassName());
        UWNCWebActivity page = Robolectric.buildActivity(UWNCWebActivity.class, opened).setup().get();
        ShadowWebView web = shadowOf((BPWebView) page.findViewById(R.id.bp_webView));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("https://www.webportal.example/SubCenter/"));

        // the page calls UWNC.callAndroid(json), first with a plan (after an answer Robolectric's web view takes the
        // answer's javascript: URL as the page's address, which a phone keeps): the store's sheet opens for the plan's
        // product and ends unpaid, VIP stays off and the page is told nothing
        String pageUrl = web.getLastLoadedUrl();
        AndroidToJs bridge = (AndroidToJs) web.getJavascriptInterface("UWNC");
        bridge.callAndroid("{\"ncmd\":\"PaySubscribePlan\",\"nparams\":{\"productId\":\"vip_monthly\"}}");
        AccountFixture.waitUntil(() -> !StandInBilling.flowsForTest().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("vip_monthly"), StandInBilling.flowsForTest());
        assertFalse(UserManager.getInstance().hasSubscription());
        assertEquals(pageUrl, web.getLastLoadedUrl());

        // the page's calls are answered through UWNC.callH5
        bridge.callAndroid("{\"ncmd\":\"GetSystemInfo\",\"callbackWcmd\":\"onSystem\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = web.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:UWNC.callH5(") && answer.contains("onSystem"));
    }

    @After
    public void tearDown() {
        StandInBilling.resetForTest();
    }
}
