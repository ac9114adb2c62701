package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obrerel.biz.adc.bean.OfflineAdBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.core.AppInitializer;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** With the day's ad spaces, the house ad of each space that allows offline ads is fetched and kept for later. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdManagerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AdTestApp.pointAt(server);
        // the phone's clock shows today's date (the test clock starts in 1970, the day of "never")
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final String key = OfflineAdManager.buildCacheKey("lite-slide", null, 0, 0);

    /** The spaces of the day's start, loaded as the app loads them. */
    private void loadTheDaysSpaces() throws InterruptedException {
        AppInitializer.getInstance().loadAdSpaces(false);
        AdTestApp.await(() -> PreferenceUtils.getString(key, null) != null);
    }

    @Test
    public void theDaysSpacesCacheTheOfflineHouseAd() throws Exception {
        loadTheDaysSpaces();
        String json = PreferenceUtils.getString(key, null);
        assertNotNull("no offline ad kept", json);
        OfflineAdBean kept = new Gson().fromJson(json, OfflineAdBean.class);
        assertEquals("ad-stub-lite-slide", kept.getBpAdNativeInfo().getAdBean().getAdID());
        // a space of the ad networks keeps none
        assertNull(PreferenceUtils.getString(OfflineAdManager.buildCacheKey("lite-library", null, 0, 0), null));
    }

    @Test
    public void theCacheIsFilledOnceADay() throws Exception {
        loadTheDaysSpaces();
        assertNotNull("no offline ad kept", PreferenceUtils.getString(key, null));
        PreferenceUtils.remove(key);
        // a later start the same day
        AppInitializer.getInstance().loadAdSpaces(false);
        AdTestApp.await(() -> PreferenceUtils.getString(key, null) != null, 120);
        assertNull("fetched twice in a day", PreferenceUtils.getString(key, null));
    }
}
