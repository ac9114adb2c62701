package app.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Back from the background (a warm start), the app shows the app-open ad. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    private int format;
    private List<Integer> requestRank;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
    }

    @After
    public void tearDown() {
        AppOpenAdManager.getInstance().clearCurrentAd();
        // the spaces outlive the test in this process: give the startup space back as the server sent it
        AdSpace startup = AdcManager.getInstance().getSpace("lite-startup");
        startup.getPlacements().get(0).setFormat(format);
        startup.setRequestRank(requestRank);
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void aWarmStartShowsTheAppOpenAd() throws Exception {
        // the startup space as a full-screen ad of the network (format 2) on the day's first opens,
        // in this test's copy only
        AdSpace startup = AdcManager.getInstance().getSpace("lite-startup");
        format = startup.getPlacements().get(0).getFormat();
        requestRank = startup.getRequestRank();
        startup.getPlacements().get(0).setFormat(2);
        startup.setRequestRank(Arrays.asList(1, 2, 3, 4, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("no app-open ad shown", AdTestApp.watchTheAd());
    }
}
