/*
 * Checks that home-feed rows staying in view and a data prompt being shown both get logged as
 * impression events. Before each test the log host is pointed at a server that has just stopped,
 * so the events the app would upload stay on the phone. The logged helper gathers them from the
 * event table and from the channel's pending list, and impressionOf looks for an IMPRESS event
 * whose ID is the list name plus "_IMPRESS". The first test waits for a home list with rows, waits
 * past one second, then scrolls so the list checks its visible rows. The second test opens the
 * local library through a deep link and checks the impression of the prompt shown there.
 */
package com.obrerel.util.trackpoint;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.event.EvlSqlUtils;
import com.obrerel.biz.event.RedChannel;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.ui.home.adapter.MusicHomeItemAdapter;
import com.obrerel.ui.home.fragment.MusicHomeFragment;
import com.obrerel.ui.home.fragment.MusicHomeFragment2;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.NetworkTipDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiClient;
import stubserver.StubServer;

/** The rows of a home list that stay in view for a second are logged as impressions of their list, a prompt as it shows. */
@RunWith(RobolectricTestRunner.class)
// a phone's screen, on which the first group of the feed is in view
@Config(qualifiers = "w411dp-h891dp")
public class ListImpressionTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        // the log server is away, so the events stay on the phone
        StubServer away = StubServer.start(0);
        ApiClient.updateLogHost(away.baseUrl());
        away.stop();
    }

    private static RecyclerView firstTrackedList(MainActivity main) {
        // The cast assumes the Music tab is the current fragment at launch; any other tab would
        // throw here.
        MusicHomeFragment2 musicTab = (MusicHomeFragment2) main.getCurrentFragment();
        for (Fragment f : musicTab.getChildFragmentManager().getFragments()) {
            if (f instanceof MusicHomeFragment && f.getView() != null) {
                return findTracked(f.getView());
            }
        }
        return null;
    }

    /**
     * Depth first, it returns the first list bound to the home-item adapter that already has
     * laid-out rows, or null if there is none.
     */
    private static RecyclerView findTracked(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof MusicHomeItemAdapter
                && ((RecyclerView) v).getChildCount() > 0) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findTracked(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<EvlEvent> logged() {
        // Reads stored events and then the channel's in-memory pending list, taken by reflection,
        // so events not yet written to the table are counted too.
        List<EvlEvent> all = new ArrayList<>(EvlSqlUtils.getEvents("evl_events", false));
        all.addAll(ReflectionHelpers.<List<EvlEvent>>getField(RedChannel.getInstance(), "pendingEvents"));
        return all;
    }

    private static boolean impressionOf(String list) {
        for (EvlEvent e : logged()) {
            // A match needs both the IMPRESS trigger and the ID; for a list named "Charts" the ID
            // must be "Charts_IMPRESS".
            if ("IMPRESS".equals(e.getEvtTrigger()) && (list + "_IMPRESS").equals(e.getEvtID())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rowsInViewAreLoggedAsImpressions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView[] shown = new RecyclerView[1];
        waitFor(() -> (shown[0] = firstTrackedList(main)) != null);
        RecyclerView list = shown[0];
        assertTrue("no home list shown", list != null);
        // The adapter's modelName is the list name under which its impressions are logged.
        String name = ((MusicHomeItemAdapter) list.getAdapter()).modelName;
        // a second later the list moves, and its check finds the rows still in view
        Thread.sleep(1100);
        // A one-pixel scroll is enough to fire the list's scroll listener, which runs the
        // visibility check.
        list.scrollBy(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no impression of " + name, impressionOf(name));
    }

    @Test
    public void theLocalLibrarysDataPromptIsLoggedAsAnImpression() {
        // a link (or a push) to the songs on the phone opens them with the prompt to turn data on
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bpmain://ra?actionKey=AK_GoToLibLocal"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the activity the main screen started from the link, so its prompt is created and
        // shown.
        Robolectric.buildActivity(LibraryLocalMusicNewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkTipDialog && ShadowDialog.getLatestDialog().isShowing());
        // The prompt logs under the name "PREINSTALLED_POPUP", so its event ID is
        // "PREINSTALLED_POPUP_IMPRESS".
        assertTrue("the prompt's showing is not logged as its impression", impressionOf("PREINSTALLED_POPUP"));
    }
}
