/*
 * Drives rewarded ads against a local StubServer and the main activity. One test requests a reward
 * for a download and expects the callback to receive true after the ad is watched. The other opens
 * a song's menu offer and watches the ad, then uses the reward dialog to pause the ad-free time
 * and the menu again to resume it. It reads the time back from the server after each step.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.sub.DeviceSub;
import com.obrerel.kit.widget.BlurCommonDialog.MusicOperateDialog;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import com.obrerel.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;
import promo.config.RewardAdConfigManager;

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
        // Earned time is held by the UserManager singleton rather than by the activity, so it is
        // reset here before the next test starts.
        UserManager.getInstance().getSubscription().update(null, "");
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void watchingTheAdUnlocksTheDownload() throws Exception {
        // A one-slot array lets the lambda store the result, because a captured local must be
        // effectively final. Null means the callback has not run yet.
        Boolean[] allowed = new Boolean[1];
        RewardAdManager.getInstance().requestReward(activity, new Music("1", "Song", false),
                new RewardAdManager.RewardCallback<>(allow -> allowed[0] = allow));
        assertTrue("no rewarded ad shown", AdTestApp.watchTheAd());
        AdTestApp.await(() -> allowed[0] != null);
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void aSongMenusOfferEarnsAdFreeTimeThatPausesAndResumes() throws Exception {
        // Waits until rewarded ads are reported as shown before any song menu is opened.
        AdTestApp.await(() -> RewardAdConfigManager.getInstance().isRewardAdShown());
        // a song the free plan doesn't download: its menu offers ad-free time for watching an ad
        MusicFile song = ApiClient.getMainApi().getTrendingSongs(0, 0, 20).blockingFirst().getData().data
                .stream().filter(s -> !s.isAbleFreeDownload()).findFirst().get();
        tapSongMenuOffer(song);
        assertTrue("no rewarded ad shown", AdTestApp.watchTheAd());
        AdTestApp.await(() -> UserManager.getInstance().hasActiveSubscription());
        assertTrue("no ad-free time earned", UserManager.getInstance().hasActiveSubscription());
        // 25 * 60 * 1000 = 1,500,000 ms, so any grant longer than 25 minutes passes.
        assertTrue(UserManager.getInstance().getSubscriptionTime() > 25 * 60 * 1000L);

        // the reward's dialog offers to pause the running time: the server's time stops
        AdTestApp.await(() -> main.get().getSupportFragmentManager().findFragmentByTag("sub_30_ok") != null);
        Dialog earned = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("sub_30_ok")).getDialog();
        AccountFixture.tap(AccountFixture.findText(AccountFixture.layOut(earned.getWindow()), activity.getString(R.string.popupsub_pcta)));
        // The three conditions are awaited together, so the assertions below run only once the
        // server, UserManager and vip_guide_dialog all show the pause.
        AdTestApp.await(() -> freeTime().getPauseState() == 1 && UserManager.getInstance().isSubscriptionAvailable()
                && main.get().getSupportFragmentManager().findFragmentByTag("vip_guide_dialog") != null);
        assertEquals("the free time still runs", 1, freeTime().getPauseState());
        assertTrue("the app doesn't hold its free time paused", UserManager.getInstance().isSubscriptionAvailable());
        long left = freeTime().getRemainTime();
        Dialog paused = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("vip_guide_dialog")).getDialog();
        AccountFixture.tap(AccountFixture.layOut(paused.getWindow()).findViewById(R.id.iv_close));

        // paused, the song menu offers to resume it: the server's time runs again
        tapSongMenuOffer(song);
        AdTestApp.await(() -> freeTime().getPauseState() == 0);
        assertEquals("the free time stays paused", 0, freeTime().getPauseState());
        // A new reward would raise the remaining time above the paused value. After a resume, a
        // value such as 1,699,000 ms against a left of 1,700,000 ms passes.
        assertTrue("resumed by a new reward, not by Resume", freeTime().getRemainTime() <= left);
    }

    private void tapSongMenuOffer(MusicFile song) {
        // The same tap on v_hint_background in the newest dialog serves both uses here: first it
        // earns time, later it resumes paused time.
        MusicOperateDialog.createMusicDialog(main.get(), null, song, null, null, null, null, null);
        AccountFixture.tap(AccountFixture.layOut(ShadowDialog.getLatestDialog().getWindow()).findViewById(R.id.v_hint_background));
    }

    /** The ad-free time as the stand-in server keeps it for this phone. */
    private static DeviceSub freeTime() {
        // Each call makes a new blocking request, so every read shows the server's current pause
        // state and remaining time.
        return ApiClient.getMainApi().getDeviceSub().blockingFirst().getData().getDeviceSub();
    }
}
