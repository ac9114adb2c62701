/*
 * Robolectric onboarding flow. It feeds NewGuidePageActivity the server's recommendations as an
 * extra and selects the first grid item, which enables Done. Tapping Done must start MainActivity
 * with a playlist id in "colId". MainActivity, built from that same intent, must then start
 * DetailColActivity with the id as a string in "colID". The server's detail for that id must hold
 * songs. waitForStart drives both hand-offs by advancing the main looper and draining recorded
 * starts.
 */
package com.obrerel.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.model.net.NewGuideRecommendResponse;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.net.ApiClient;

/** Onboarding: pick an item, Done builds a playlist, and the main screen opens that playlist. */
@RunWith(RobolectricTestRunner.class)
public class NewGuidePageActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** The started screen of the given class; other starts (e.g. a permission request) are passed over. */
    private static Intent waitForStart(android.app.Activity from, Class<?> screen) throws InterruptedException {
        // Polls up to 400 rounds. Each round advances the main clock 100 ms, so the loop gives up
        // to 40 s of simulated time, and sleeps 25 ms of real time, about 10 s in all.
        for (int i = 0; i < 400; i++) {
            // the overlay keeps its animation on screen for a few seconds of the main clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every start recorded so far. Starts of other screens are consumed and
            // discarded here, so a later call never sees them.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as system requests, never match and are
                // skipped.
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            // A real sleep gives background threads, such as network calls, time to post their
            // results to the main looper.
            Thread.sleep(25);
        }
        throw new AssertionError("no " + screen.getSimpleName() + " was started");
    }

    @Test
    public void doneBuildsAPlaylistThatTheMainScreenOpens() throws Exception {
        NewGuideRecommendResponse picks = ApiClient.getMainApi().getNewGuideRecommend(0, 15).blockingFirst().getData();
        Intent intent = new Intent(MusicApplication.getInstance(), NewGuidePageActivity.class)
                .putExtra(NewGuidePageActivity.EXTRA_RECOMMEND_DATA, picks);
        ActivityController<NewGuidePageActivity> guide = Robolectric.buildActivity(NewGuidePageActivity.class, intent).setup();
        View done = guide.get().findViewById(R.id.jump_home_done);
        // Done stays disabled until at least one item is picked.
        assertFalse(done.isEnabled());

        RecyclerView grid = guide.get().findViewById(R.id.recycler_view);
        // The grid needs a layout pass before view holders exist; without it,
        // findViewHolderForAdapterPosition returns null.
        AccountFixture.layOut(guide.get());
        AccountFixture.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_root_view));
        // Runs the work the click posted to the main looper, so Done's enabled state is up to
        // date.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isEnabled());

        AccountFixture.tap(AccountFixture.scrolledTo(done));
        Intent toMain = waitForStart(guide.get(), MainActivity.class);
        // A -1 default marks a missing extra, so this assertion fails when MainActivity was
        // started without a playlist id.
        long colId = toMain.getLongExtra("colId", -1L);
        assertTrue(colId != -1L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toDetail = waitForStart(main, DetailColActivity.class);
        // The same id travels as a long in "colId" but as a String in "colID", so it is compared
        // through String.valueOf.
        assertEquals(String.valueOf(colId), toDetail.getStringExtra("colID"));
        // Checks on the server that Done built a non-empty playlist, not only that the screens
        // passed an id along.
        DetailColBean built = ApiClient.getMainApi()
                .getColDetail(0, 100, String.valueOf(colId), null, 0, null, null).blockingFirst();
        assertNotNull(built.getMusics());
        assertFalse(built.getMusics().isEmpty());
    }
}
