package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.iab.omid.library.transsnet.adsession.AdSession;
import com.obrerel.biz.adc.BPAdActivity;
import com.obrerel.biz.sub.VIPGuideDialogFragment;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import prefs.PreferenceUtils;
import promo.config.RewardAdConfigManager;
import stubserver.StubServer;

/**
 * The popup reward space as a first-party ("BP") interstitial, as the server serves it: the ad-free-time guide that
 * comes back with the app offers it; it is fetched from the server and shown in its own screen, measured through the
 * viewability SDK as the server's config turns native-ad measurement on.
 */
@RunWith(RobolectricTestRunner.class)
public class BPAdActivityTest {
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // a new user's first start is the onboarding's: the offer comes when the user opens the app again
        AdTestApp.close(AdTestApp.start(server));
        main = StartFlowTest.launch(server, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
        AdTestApp.await(() -> RewardAdConfigManager.getInstance().isRewardedInterstitialFirst());
    }

    @After
    public void tearDown() {
        PreferenceUtils.remove("native_ad_iab_open");
        ReflectionHelpers.setStaticField(app.iab.OmidAdSessions.class, "nativeAdIabOpen", null);
        AppOpenAdManager.getInstance().clearCurrentAd();
        AdTestApp.close(main);
        server.stop();
    }

    private ActivityController<BPAdActivity> showTheAd() throws InterruptedException {
        // back in the app: the app-open ad (watched), and the ad-free-time guide
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AdTestApp.watchTheAd();
        VIPGuideDialogFragment guide = (VIPGuideDialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("vip_guide_main");
        assertNotNull("no ad-free-time guide", guide);
        AccountFixture.tap(AccountFixture.layOut(guide.getDialog().getWindow()).findViewById(R.id.tv_btn_main));
        Intent[] started = new Intent[1];
        AdTestApp.await(() -> (started[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        assertNotNull("no ad screen started", started[0]);
        assertEquals(BPAdActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(BPAdActivity.class, started[0]).setup();
    }

    @Test
    public void theHouseAdOpensInItsOwnScreenMeasuredAsTheConfigSays() throws Exception {
        ActivityController<BPAdActivity> ad = showTheAd();
        assertFalse(ad.get().isFinishing());
        assertEquals("Ad", ((TextView) ad.get().findViewById(R.id.native_sub_title)).getText().toString());
        assertNotNull("no image of the ad", ad.get().findViewById(R.id.native_main_image));
        AdSession session = omidSession(ad.get());
        assertNotNull("no measurement session", session);
        assertTrue(session.isRunning());
        assertTrue(session.getEvents().contains("impression"));

        AccountFixture.tap(AccountFixture.layOut(ad.get()).findViewById(R.id.ad_close));
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        assertFalse(session.isRunning());
    }

    private static AdSession omidSession(BPAdActivity activity) {
        return ReflectionHelpers.getField(activity, "omidSession");
    }
}
