package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrerel.model.Music;
import com.obrerel.storage.cache.UserManager;

import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Rewarded ads: watching one unlocks a download, or earns ad-free time from the server. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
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
        UserManager.getInstance().getSubscription().update(null, "");
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void watchingTheAdUnlocksTheDownload() throws Exception {
        Boolean[] allowed = new Boolean[1];
        RewardAdManager.getInstance().requestReward(activity, new Music("1", "Song", false),
                new RewardAdManager.RewardCallback<>(allow -> allowed[0] = allow));
        assertTrue("no rewarded ad shown", AdTestApp.watchTheAd());
        AdTestApp.await(() -> allowed[0] != null);
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void watchingTheAdEarnsAdFreeTime() throws Exception {
        RewardAdManager2.getInstance().requestRewardedAd(activity, "lite-scene-guide-rewarded", null, 18);
        assertTrue("no rewarded ad shown", AdTestApp.watchTheAd());
        AdTestApp.await(() -> UserManager.getInstance().hasActiveSubscription());
        assertTrue("no ad-free time earned", UserManager.getInstance().hasActiveSubscription());
        assertTrue(UserManager.getInstance().getSubscriptionTime() > 25 * 60 * 1000L);
    }
}
