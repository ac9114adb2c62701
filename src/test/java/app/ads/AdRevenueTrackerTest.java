package app.ads;

import static org.junit.Assert.assertTrue;

import com.obrerel.biz.event.EvlSqlUtils;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The revenue the network pays for a shown ad goes into the event log, to be sent with the next batch. */
@RunWith(RobolectricTestRunner.class)
public class AdRevenueTrackerTest {
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
    }

    @After
    public void tearDown() {
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void aShownAdLogsItsRevenue() throws Exception {
        // the log server is away, so the events stay in the local table
        server.stop();
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
        assertTrue("no interstitial shown", AdTestApp.watchTheAd());
        BooleanSupplier logged = () -> {
            for (EvlEvent e : EvlSqlUtils.getEvents("evl_events_green", false)) {
                if ("AD_IMPRESS_REVENUE".equals(e.getEvtID())) {
                    return true;
                }
            }
            return false;
        };
        AdTestApp.await(logged);
        assertTrue("no revenue event logged", logged.getAsBoolean());
    }
}
