package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.iab.omid.library.transsnet.adsession.AdSession;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.BPAdActivity;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import prefs.PreferenceUtils;
import stubserver.StubServer;

/**
 * The play interstitial as a first-party ("BP") ad: fetched from the server and shown in its own screen, measured
 * through the viewability SDK when the stored config turns native-ad measurement on.
 */
@RunWith(RobolectricTestRunner.class)
public class BPAdActivityTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    private AdSpace space;
    private AdPlacement placement;
    private String source;
    private List<Integer> requestRank;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
        // the play interstitial as a house ad on the day's first actions, in this test's copy of the spaces only
        space = AdcManager.getInstance().getSpace("lite-play-interstitial");
        placement = space.getPlacements().get(0);
        source = placement.getSource();
        requestRank = space.getRequestRank();
        ReflectionHelpers.setField(placement, "source", "BP");
        space.setRequestRank(Arrays.asList(1, 2, 3, 4, 5));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(placement, "source", source);
        space.setRequestRank(requestRank);
        PreferenceUtils.remove("native_ad_iab_open");
        ReflectionHelpers.setStaticField(app.iab.OmidAdSessions.class, "nativeAdIabOpen", null);
        AdTestApp.close(main);
        server.stop();
    }

    private ActivityController<BPAdActivity> showTheAd() throws InterruptedException {
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
        Intent[] started = new Intent[1];
        AdTestApp.await(() -> (started[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        assertNotNull("no ad screen started", started[0]);
        assertEquals(BPAdActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(BPAdActivity.class, started[0]).setup();
    }

    @Test
    public void aHouseAdOpensInItsOwnScreen() throws Exception {
        ActivityController<BPAdActivity> ad = showTheAd();
        assertFalse(ad.get().isFinishing());
        assertEquals("Ad", ((TextView) ad.get().findViewById(R.id.native_sub_title)).getText().toString());
        assertNotNull("no image of the ad", ad.get().findViewById(R.id.native_main_image));
        assertNull("measured with measurement off", omidSession(ad.get()));

        ad.get().findViewById(R.id.ad_close).performClick();
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void withMeasurementOnTheAdIsMeasured() throws Exception {
        // the config's native-ad measurement switch, as the app stores it
        PreferenceUtils.putBoolean("native_ad_iab_open", true);
        ActivityController<BPAdActivity> ad = showTheAd();
        AdSession session = omidSession(ad.get());
        assertNotNull("no measurement session", session);
        assertTrue(session.isRunning());
        assertTrue(session.getEvents().contains("impression"));

        ad.pause().stop().destroy();
        assertFalse(session.isRunning());
    }

    private static AdSession omidSession(BPAdActivity activity) {
        return ReflectionHelpers.getField(activity, "omidSession");
    }
}
