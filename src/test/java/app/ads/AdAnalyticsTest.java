package app.ads;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import analytics.ThirdPartyEventReporter;
import stubserver.StubServer;

/** The day's first ad impression and first ad click are counted by the third-party analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdAnalyticsTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    private FirebaseAnalytics firebase;
    private int before;

    @Before
    public void setUp() throws Exception {
        // the phone's clock shows today's date (the test clock starts in 1970)
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        // a new process: no day marks held in memory yet (they are kept in the preferences)
        ReflectionHelpers.setStaticField(ThirdPartyEventReporter.class, "lastReportTimes", null);
        firebase = FirebaseAnalytics.getInstance(MusicApplication.getInstance());
        before = firebase.getLoggedEventsForTest().size();
        server = StubServer.start(0);
        main = AdTestApp.start(server);
    }

    @After
    public void tearDown() {
        AdTestApp.close(main);
        server.stop();
    }

    private List<String> counted() {
        List<String> names = new ArrayList<>();
        List<Bundle> events = firebase.getLoggedEventsForTest();
        for (Bundle e : events.subList(before, events.size())) {
            names.add(e.getString("_name"));
        }
        return names;
    }

    @Test
    public void theDaysFirstAdImpressionAndClickAreCounted() throws Exception {
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
        // the stand-in ad closes when tapped
        assertTrue("no interstitial shown", AdTestApp.watchTheAd());
        AdTestApp.await(() -> counted().contains("click_ad1"));
        assertTrue(counted().toString(), counted().contains("impress_ad1"));
        assertTrue(counted().toString(), counted().contains("click_ad1"));
    }
}
