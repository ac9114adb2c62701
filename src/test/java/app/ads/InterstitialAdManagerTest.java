/*
 * Starts a local StubServer and a MainActivity wired to it before each test, and closes both
 * afterwards in the reverse order. The single test fires the default interstitial trigger and
 * passes only if AdTestApp.watchTheAd reports an ad shown.
 */
package app.ads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** A user action (click source 8, the space's first count of the day) brings the play interstitial. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
        activity = main.get();
    }

    @After
    public void tearDown() {
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void aUserActionShowsTheInterstitial() throws Exception {
        // The trigger goes through the InterstitialAdManager singleton, not the activity field, so
        // the activity only has to be running.
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
        assertTrue("no interstitial shown", AdTestApp.watchTheAd());
    }
}
