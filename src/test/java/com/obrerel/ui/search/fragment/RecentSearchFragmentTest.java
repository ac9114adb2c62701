/*
 * Drives the app from the main screen through one search and then checks the recent-searches clear
 * flow. The confirmation dialog's visible leaf views must be exactly the message, Cancel and Yes,
 * in that order and all inside the window. The message must sit above Yes. Yes must empty the
 * stored history, close the dialog once the main looper has advanced, and hide the Clear row. The
 * helper shown walks the view tree depth first, so the order of its list follows each group's
 * child index order.
 */
package com.obrerel.ui.search.fragment;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.search.activity.OnLineSearchMainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prefs.PreferenceUtils;

/** Search's recent searches: clear asks first, and Yes empties them and takes Clear away. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchFragmentTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** Adds the views under view that show with a size and hold no other views; each must lie on the screen. */
    private static void shown(View view, Rect screen, List<View> found) {
        // Only leaves are collected: a ViewGroup is descended into and is never added itself, and
        // its children are visited by index.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), screen, found);
            }
        } else if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            Rect at = new Rect();
            // getGlobalVisibleRect returns false when nothing of the view is visible, which also
            // fails here; contains requires the whole visible rectangle to lie inside the screen
            // bounds.
            assertTrue("off the screen: " + view, view.getGlobalVisibleRect(at) && screen.contains(at));
            found.add(view);
        }
    }

    @Test
    public void clearAsksWithTheMessageAndTwoButtonsThenEmptiesTheHistory() throws Exception {
        MainActivity main = StartFlowTest.launch(server.get(), true);
        OnLineSearchMainActivity search = OnLineSearchMainActivityTest.searchFromTheSearchTab(main, "Morning");
        // Waiting until the stored history starts with the searched word makes sure there is
        // something to clear before Clear is tapped.
        waitUntil(() -> PreferenceUtils.getString("search_history", "").startsWith("Morning"));
        // the field's clear goes back to the recent searches
        tap(layOut(search).findViewById(R.id.ib_clear));
        tap(layOut(search).findViewById(R.id.clear_layout));

        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = layOut(dialog.getWindow());
        List<View> shown = new ArrayList<>();
        // The bounds are the dialog window's root size, so "on the screen" here means inside the
        // dialog's window.
        shown(root.findViewById(android.R.id.content), new Rect(0, 0, root.getWidth(), root.getHeight()), shown);
        List<String> texts = new ArrayList<>();
        for (View view : shown) {
            // Leaves that are not text are recorded by toString, so an unexpected image or spacer
            // shows up in the failed comparison.
            texts.add(view instanceof TextView ? ((TextView) view).getText().toString() : view.toString());
        }
        // The order matters: index 0 is the message and index 2 is Yes, and the position check
        // below relies on both.
        assertEquals(Arrays.asList(search.getString(R.string.clear_all_history_searches),
                search.getString(R.string.cancel), search.getString(R.string.yes)), texts);
        // the message before the buttons
        int[] message = new int[2];
        int[] yes = new int[2];
        shown.get(0).getLocationOnScreen(message);
        shown.get(2).getLocationOnScreen(yes);
        // Index 1 of each location array is y. The message's bottom edge must not pass the top of
        // Yes; for example, a message at y 100 with height 40 needs Yes at y 140 or lower.
        assertTrue(message[1] + shown.get(0).getHeight() <= yes[1]);

        tap(dialog.findViewById(R.id.btn_done));
        // The stored history is already empty right at the tap, before the dialog has closed.
        assertEquals("", PreferenceUtils.getString("search_history", ""));
        // the window closes 50 ms after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(dialog.isShowing());
        // with no history left, its title and Clear are gone
        assertFalse(layOut(search).findViewById(R.id.clear_layout).isShown());
    }
}
