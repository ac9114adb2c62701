/*
 * Exercises a podcast show page's controls against the test server: follow and the reminder bell,
 * episode order and the unplayed filter, share, and play-all with the resume banner. Every test
 * opens the page through openShow and then waits on shown, which reads the episodes from the
 * ryvShow adapter. Server-side state is read back with direct ApiClient calls in collects and
 * remindStatus. The two playback tests create a PlayerService and make ShadowMediaPlayer report
 * 60-second media; they destroy the service in finally. tearDown logs out after each test.
 */
package com.obrerel.ui.podcast;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.pressMediaKey;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.google.gson.JsonObject;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.podcast.Episode;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.storage.cache.PodcastProgressUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.PodcastPlayHelper;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.ui.login.AccountFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiClient;

/** A podcast show's page: follow behind the login gate, reminders, episode order and filter, share, resume. */
@RunWith(RobolectricTestRunner.class)
public class PodcastShowActionsTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Runs after every test, whether or not it signed in, so that a session started in one test
     * does not carry into the next.
     */
    @After
    public void tearDown() {
        UserManager.getInstance().logout(true, false);
    }

    /**
     * Builds a throwaway caller activity and lets PodcastDetailActivity.start record its intent on
     * the caller. It then builds the page from that intent, so the page gets exactly the extras
     * that start sets.
     */
    private static PodcastDetailActivity openShow(String showID) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PodcastDetailActivity.start(caller, showID, new SourceEvtData("Podcast", "Podcast"));
        PodcastDetailActivity activity = Robolectric.buildActivity(PodcastDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        return activity;
    }

    /**
     * Returns an empty list, never null, until ryvShow exists with a BaseQuickAdapter, so wait
     * predicates can call size or isEmpty directly; each item is cast to Episode.
     */
    private static List<Episode> shown(PodcastDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.ryvShow);
        if (list == null || !(list.getAdapter() instanceof BaseQuickAdapter)) {
            return new ArrayList<>();
        }
        List<Episode> out = new ArrayList<>();
        for (Object e : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            out.add((Episode) e);
        }
        return out;
    }

    /**
     * Keeps the episodes' order, so comparing two ID lists checks their order as well as their
     * content.
     */
    private static List<String> ids(List<Episode> episodes) {
        List<String> out = new ArrayList<>();
        for (Episode e : episodes) {
            out.add(e.getEpisodeID());
        }
        return out;
    }

    @Test
    public void followAsksToLogInThenFollowsWithRemindersThatTurnOff() throws Exception {
        AccountFixture.createAccount(server.get(), "listener@example.org", "secret1");
        PodcastDetailActivity activity = openShow("5001");
        AccountFixture.waitFor(() -> !shown(activity).isEmpty());
        TextView follow = activity.findViewById(R.id.tv_detail_follow);
        View bell = activity.findViewById(R.id.iv_msg_notification);

        // Taps follow behind the login gate as the account created above; afterwards the button
        // must read as following and the bell must be visible.
        EpisodeActionsTest.tapBehindLogin(activity, follow, "listener@example.org");
        assertEquals(activity.getString(R.string.profile_following), follow.getText().toString());
        assertEquals(View.VISIBLE, bell.getVisibility());
        // Polls the server until the user's SHOW collects contain the quoted ID "5001", matched as
        // text inside the JSON.
        AccountFixture.waitUntil(() -> collects().contains("\"5001\""));

        // following turns reminders on; the bell turns them off, then on again on the server
        layOut(activity);
        // The first bell tap is checked after a fixed half-second sleep and one idle; the second
        // tap is polled with waitFor. The server must report status 0 after the first tap and 1
        // after the second.
        tap(bell);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, remindStatus());
        layOut(activity);
        tap(bell);
        AccountFixture.waitFor(() -> remindStatus() == 1);
        assertEquals(1, remindStatus());
    }

    /**
     * Returns the JSON body of the user's SHOW collects as text, or "null" for a null body. Any
     * exception gives text without the show ID, so waitUntil simply keeps polling.
     */
    private static String collects() {
        try {
            JsonObject all = ApiClient.getUserApi().getCollects(new String[]{"SHOW"}).execute().body();
            return String.valueOf(all);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads show 5001's remind status straight from the server, blocking on the first reply; the
     * show ID is fixed, so it serves only the follow test.
     */
    private static int remindStatus() {
        return ApiClient.getMainApi().getShowDetail("5001", 0, -1, null).blockingFirst().getData().getRemindStatus();
    }

    @Test
    public void orderReversesTheEpisodesAndFilterShowsTheUnplayed() throws Exception {
        PodcastDetailActivity activity = openShow("5001");
        AccountFixture.waitFor(() -> shown(activity).size() > 1);
        // Captures the default order, so that the expected reversed list can be built from it.
        List<String> first = ids(shown(activity));

        tap(layOut(activity).findViewById(R.id.iv_order));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing ll_old_2_new in the order dialog must give exactly the reverse of the first
        // list: for example, IDs [a, b, c] become [c, b, a].
        tap(layOut(ShadowDialog.getLatestDialog().getWindow()).findViewById(R.id.ll_old_2_new));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> reversed = new ArrayList<>(first);
        java.util.Collections.reverse(reversed);
        assertEquals(reversed, ids(shown(activity)));

        tap(layOut(activity).findViewById(R.id.tv_all_episode));
        shadowOf(Looper.getMainLooper()).idle();
        tap(layOut(ShadowDialog.getLatestDialog().getWindow()).findViewById(R.id.layoutUnplayed));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing unplayed drops no episode and keeps the reversed order. The label then shows
        // first.size() formatted into R.string.unplayed; for example, three episodes give that
        // string with 3.
        assertEquals(reversed, ids(shown(activity)));
        assertEquals(String.format(activity.getString(R.string.unplayed), first.size()),
                ((TextView) activity.findViewById(R.id.tv_all_episode)).getText().toString());
        assertFalse(first.isEmpty());
    }

    @Test
    public void chosenOrderStaysWhenSigningInReloadsTheShow() throws Exception {
        AccountFixture.createAccount(server.get(), "order@example.org", "secret1");
        PodcastDetailActivity activity = openShow("5001");
        AccountFixture.waitFor(() -> shown(activity).size() > 1);
        // Copies the default IDs and reverses them, which is the order expected after choosing
        // old-to-new.
        List<String> reversed = ids(shown(activity));
        java.util.Collections.reverse(reversed);
        tap(layOut(activity).findViewById(R.id.iv_order));
        shadowOf(Looper.getMainLooper()).idle();
        tap(layOut(ShadowDialog.getLatestDialog().getWindow()).findViewById(R.id.ll_old_2_new));
        shadowOf(Looper.getMainLooper()).idle();

        // signing in reloads the show behind the spinner (shown at once: the reload's reply may hide it on the next idle)
        AccountFixture.logIn("order@example.org", "secret1");
        // Looks for the loading overlay among the direct children of the page's root view: a group
        // whose only child is a ProgressBar. If several match, the last one wins.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View spinner = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 1
                    && ((ViewGroup) child).getChildAt(0) instanceof ProgressBar) {
                spinner = child;
            }
        }
        // Copied into an effectively final local so the waitUntil lambda can capture it.
        View loading = spinner;
        assertTrue(loading != null && loading.getVisibility() == View.VISIBLE);
        // The reload counts as done once the spinner hides, and the list must then still be in the
        // chosen reversed order.
        AccountFixture.waitUntil(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(reversed, ids(shown(activity)));
    }

    @Test
    public void shareOpensTheShareDialog() throws Exception {
        PodcastDetailActivity activity = openShow("5001");
        AccountFixture.waitFor(() -> shown(activity).size() > 1);

        tap(layOut(activity).findViewById(R.id.iv_share));
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently created dialog, which must exist and be
        // showing.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());
    }

    @Test
    public void lastPlayedEpisodeIsOfferedAgainAndResumes() throws Exception {
        // Every media source reports a duration of 60000 ms and no preparation delay, so playback
        // can start on the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The service is created only, not started or bound, and finally destroys it even when an
        // assertion fails.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        try {
            PodcastDetailActivity first = openShow("5001");
            AccountFixture.waitFor(() -> shown(first).size() > 1);
            Episode played = shown(first).get(0);
            // Play all selects the first episode the page lists.
            tap(layOut(first).findViewById(R.id.iv_play_all));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(PodcastPlayHelper.isEpisodeSelected(played.getEpisodeID()));
            AccountFixture.waitFor(() -> PalmMusicPlayer.getInstance().getPlayerController().isPlaying());
            // the listener pauses the episode
            PalmMusicPlayer.getInstance().getPlayerController().pause();
            // Waits until pausing has stored a progress entry for the episode, which the page
            // later needs to offer the banner.
            AccountFixture.waitFor(() -> PodcastProgressUtils.getPodcastProgress(played.getEpisodeID()) != null);
            first.finish();
            // the player moves on to another show
            PodcastDetailActivity other = openShow("5002");
            AccountFixture.waitFor(() -> !shown(other).isEmpty());
            tap(layOut(other).findViewById(R.id.iv_play_all));
            shadowOf(Looper.getMainLooper()).idle();
            // Playing show 5002 deselects the 5001 episode, so the reselection checked at the end
            // can only come from tapping the banner.
            assertFalse(PodcastPlayHelper.isEpisodeSelected(played.getEpisodeID()));
            other.finish();

            PodcastDetailActivity again = openShow("5001");
            // the banner shows once the page has loaded the show and its progress
            AccountFixture.waitUntil(() -> !shown(again).isEmpty() && again.findViewById(R.id.rl_play).isShown());
            // The banner names the paused episode, and tapping rl_play must select that episode
            // again.
            assertEquals(played.getTitle(), ((TextView) again.findViewById(R.id.tv_last_play_name)).getText().toString());
            tap(layOut(again).findViewById(R.id.rl_play));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(PodcastPlayHelper.isEpisodeSelected(played.getEpisodeID()));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void playAllPausesThenResumesThePausedEpisode() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        try {
            PodcastDetailActivity activity = openShow("5001");
            AccountFixture.waitFor(() -> shown(activity).size() > 1);
            PlayerController2 player = PalmMusicPlayer.getInstance().getPlayerController();
            tap(layOut(activity).findViewById(R.id.iv_play_all));
            // waitUntil polls isPlaying, because the first tap starts playback asynchronously.
            AccountFixture.waitUntil(player::isPlaying);
            // A second tap while playing must pause, which the check below makes after a single
            // idle.
            tap(layOut(activity).findViewById(R.id.iv_play_all));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(player.isPlaying());
            // the paused episode of this show resumes instead of pausing again
            tap(layOut(activity).findViewById(R.id.iv_play_all));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isPlaying());
            // a media key's stop leaves the episode selected and unloaded; play-all plays it again
            pressMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
            AccountFixture.waitUntil(() -> !player.isPlaying());
            // After the stop, play-all must load the episode and play again rather than stay
            // stopped.
            tap(layOut(activity).findViewById(R.id.iv_play_all));
            AccountFixture.waitUntil(player::isPlaying);
        } finally {
            service.destroy();
        }
    }
}
