/*
 * Points the app's api and log hosts at a local StubServer, then checks that AdcManager loads its
 * ad spaces from that server, keeps them in preferences and serves an interstitial ad for the
 * "lite-play-interstitial" space. It then gives the user an active subscription and checks that
 * the same space is refused while the loaded spaces stay in place. The host setup in setUp must
 * run before HostConfig.initHosts, and tearDown clears the subscription so later tests start
 * without it.
 */
package com.obrerel.biz.adc;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.biz.sub.SubItem;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ads.AdResult;
import ads.waterfall.AdRequestListener;
import ads3.AbstractAdHandler;
import ads3.InterstitialAdAdapter;
import app.core.AppInitializer;
import app.net.HostConfig;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** Ad spaces come from the server; a space gives an ad of its network, and VIP gets none. */
@RunWith(RobolectricTestRunner.class)
public class AdcManagerServerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the real one is read back through
        // server.port().
        server = StubServer.start(0);
        // Each host is a quoted JSON string so it can be placed straight into the array of the
        // hosts value.
        String host = "\"http://127.0.0.1:" + server.port() + "\"";
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"log\":[" + host + "]}");
        HostConfig.initHosts();
    }

    @After
    public void tearDown() {
        // Clears the subscription set during the test even when an assertion failed, so VIP state
        // does not carry into other tests.
        UserManager.getInstance().getSubscription().update(null, "");
        server.stop();
    }

    @Test
    public void aSpaceFromTheServerGivesAnAdOfItsNetworkUnlessVip() throws Exception {
        AdcManager adc = AdcManager.getInstance();
        // Called with no spaces before the load, so a space found afterwards comes from the
        // server's answer.
        adc.updateSpaces(null, 0, false);
        AppInitializer.getInstance().loadAdSpaces(false);
        waitFor(() -> adc.getSpace("lite-play-interstitial") != null);
        assertNotNull(adc.getSpace("lite-play-interstitial"));
        // The loaded spaces are also written under "ad_space_info", and that stored text names the
        // space.
        assertTrue(PreferenceUtils.getString("ad_space_info", "").contains("lite-play-interstitial"));

        adc.init(MusicApplication.getInstance());
        // The display call below waits for the ad SDK, which init starts and which reports through
        // the static sdkReady flag.
        waitFor(() -> AbstractAdHandler.sdkReady);
        // A one-element array because the anonymous listener can only capture effectively final
        // locals; onAdLoaded writes into it from the load.
        AdResult[] got = new AdResult[1];
        AdRequestListener listener = new AdRequestListener() {
            @Override
            public void onAdLoaded(AdResult result) {
                got[0] = result;
            }
        };
        // A non-null return means a request started; the ad itself arrives later through the
        // listener.
        assertNotNull(adc.startDisplayDefault("lite-play-interstitial", listener));
        waitFor(() -> got[0] != null);
        assertNotNull("no ad loaded", got[0]);
        assertTrue(got[0].getAdapter() instanceof InterstitialAdAdapter);

        // a subscriber gets no ad, the space stays blocked while the subscription lasts
        SubItem item = new SubItem();
        // Grade 100 with 3_600_000 ms (one hour) remaining keeps the subscription active for the
        // rest of the test.
        item.setSubGrade(100);
        item.setRemainTime(3_600_000L);
        SubDetailInfo vip = new SubDetailInfo();
        vip.setSubItems(Collections.singletonList(item));
        UserManager.getInstance().getSubscription().update(vip, "");
        assertTrue(adc.isVipBlocked("lite-play-interstitial"));
        // While blocked, startDisplayDefault returns null instead of starting a request.
        assertNull(adc.startDisplayDefault("lite-play-interstitial", listener));
        // Blocking only refuses display; the spaces loaded from the server are still kept.
        assertFalse(adc.getSpaces().isEmpty());
    }
}
