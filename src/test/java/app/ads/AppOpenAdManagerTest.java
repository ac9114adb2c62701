package app.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Back from the background (a warm start), the app shows the app-open ad: the server's startup space is a
 * full-screen ad of the network (format 2) on the day's first opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
    }

    @After
    public void tearDown() {
        AppOpenAdManager.getInstance().clearCurrentAd();
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void aWarmStartShowsTheAppOpenAd() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("no app-open ad shown", AdTestApp.watchTheAd());
    }
}
