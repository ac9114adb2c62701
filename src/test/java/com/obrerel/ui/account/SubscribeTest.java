package com.obrerel.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInBilling;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.mall.activity.UWNCWebActivity;
import com.obrerel.util.RoyalHostManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.AppInitializer;

/**
 * Subscribing from the account hub's subscribe card: the billing stand-in answers unpaid, so VIP
 * stays off; a test's own purchase reaches the server, which does not confirm it, and VIP stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    private static final String PLAN = "{\"ncmd\":\"PaySubscribePlan\",\"nparams\":{\"productId\":\"vip_monthly\"}}";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("vip@example.org", "secret1");

    @Before
    public void setUp() throws Exception {
        // the hosts whose pages may call the app come with the server's settings, as the start and the poll fetch them
        AppInitializer.getInstance().refreshSettings();
        AccountFixture.waitUntil(() -> RoyalHostManager.getInstance().getHostVersion() > 0);
    }

    @After
    public void tearDown() {
        StandInBilling.resetForTest();
    }

    @Test
    public void unpaidByDefaultAndUnconfirmedPurchaseGivesNoVip() throws Exception {
        BPAccountActivity account = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> account.findViewById(R.id.tv_subscribe) != null);
        AccountFixture.tap(AccountFixture.layOut(account).findViewById(R.id.tv_subscribe));
        Intent toCenter = shadowOf(account).getNextStartedActivity();
        assertEquals(UWNCWebActivity.class.getName(), toCenter.getComponent().getClassName());
        UWNCWebActivity center = Robolectric.buildActivity(UWNCWebActivity.class, toCenter).setup().get();

        // the page asks for the plan; the store's sheet ends unpaid
        center.onCallNative(PLAN);
        AccountFixture.waitFor(() -> false);
        assertFalse(UserManager.getInstance().hasSubscription());

        // a purchase the test makes is reported to the server, which does not confirm it
        StandInBilling.setPurchaseForTest("vip_monthly", BillingClient.ProductType.SUBS);
        center.onCallNative(PLAN);
        AccountFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getLatestToast());
        TextView text = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals("The purchase could not be confirmed", text.getText().toString());
        assertFalse(UserManager.getInstance().hasSubscription());
    }
}
