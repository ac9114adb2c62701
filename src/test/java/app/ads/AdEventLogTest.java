package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.event.EvlSqlUtils;
import com.obrerel.biz.evl.model.EvlEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ads.AdAdapter;
import app.core.AppInitializer;
import stubserver.StubServer;

/** Ad events are kept in the local table while the server can't be reached, then sent in one batch. */
@RunWith(RobolectricTestRunner.class)
public class AdEventLogTest {
    private StubServer server;

    private void startServer(int port) throws Exception {
        server = StubServer.start(port);
        AdTestApp.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<EvlEvent> queued() {
        return EvlSqlUtils.getEvents("evl_events_green", false);
    }

    private static void impress(AdSpace space) {
        AdAdapter ad = AdAdapter.create(space, space.getPlacements().get(0), null);
        AdEventReporter.reportImpress(space, space.getPlacements().get(0), ad);
    }

    @Test
    public void impressionsAreQueuedOfflineAndUploadedInABatch() throws Exception {
        startServer(0);
        AdcManager adc = AdcManager.getInstance();
        AppInitializer.getInstance().loadAdSpaces(false);
        AdTestApp.await(() -> adc.getSpace("lite-play-interstitial") != null);
        AdSpace space = adc.getSpace("lite-play-interstitial");
        int port = server.port();

        server.stop();
        impress(space);
        // the row is in flight while the upload tries the server; it comes back when that fails
        AdTestApp.await(() -> queued().size() == 1);
        AdTestApp.await(() -> false, 40);
        AdTestApp.await(() -> queued().size() == 1);
        assertEquals(1, queued().size());
        assertEquals("PLAY-INTERSTITIALAD_IMPRESS", queued().get(0).getEvtID());

        startServer(port);
        impress(space);
        // both rows leave the table only when the server accepted the batch
        AdTestApp.await(() -> queued().isEmpty());
        AdTestApp.await(() -> false, 40);
        assertTrue("the batch was not accepted by the server", queued().isEmpty());
    }
}
