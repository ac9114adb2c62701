package com.obrerel.ui.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrerel.model.net.PodcastTab;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net.ApiClient;

/** Discover Podcasts' tab editor: a logged-in listener reorders the tabs and the order is saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPodcastTabEditActivityTest {
    private static final String EMAIL = "tabs@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    /**
     * Reads the "data" array of the tabs response; the TypeToken carries the generic list type
     * that Gson needs.
     */
    private static List<PodcastTab> servedTabs() {
        return new Gson().fromJson(ApiClient.getMainApi().getPodcastTabs().blockingFirst().getAsJsonArray("data"),
                new TypeToken<List<PodcastTab>>() {
                }.getType());
    }

    /**
     * Tabs are compared by label id, in order, not as objects.
     */
    private static List<Integer> ids(List<PodcastTab> tabs) {
        List<Integer> ids = new ArrayList<>();
        for (PodcastTab t : tabs) {
            ids.add(t.getLabelID());
        }
        return ids;
    }

    @Test
    public void editedTabOrderIsSaved() throws Exception {
        List<PodcastTab> tabs = servedTabs();
        // More than two tabs are needed for the swap of positions 1 and 2.
        assertTrue(tabs.size() > 2);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoverPodcastTabEditActivity.start(caller, tabs);
        Intent started = shadowOf(caller).getNextStartedActivity();
        DiscoverPodcastTabEditActivity activity = Robolectric.buildActivity(DiscoverPodcastTabEditActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        DiscoverPodcastTabEditActivity.TabEditAdapter adapter = (DiscoverPodcastTabEditActivity.TabEditAdapter) list.getAdapter();
        // The editor first lists the tabs in the order served.
        assertEquals(ids(tabs), ids(adapter.getData()));

        TextView done = activity.findViewById(R.id.btn_done);
        // Laid out before each tap so the button has a size to be tapped.
        AccountFixture.layOut(activity);
        AccountFixture.tap(done); // edit mode (logged in)
        assertEquals(activity.getString(R.string.done), done.getText().toString());

        // Changes the list the adapter holds directly, so the save sees the new order.
        Collections.swap(adapter.getData(), 1, 2); // what a drag of the second tab past the third leaves
        adapter.notifyDataSetChanged();
        List<Integer> edited = ids(adapter.getData());
        AccountFixture.layOut(activity);
        AccountFixture.tap(done); // save
        // The button's text turns back to edit once saving ends; the wait polls for that.
        AccountFixture.waitFor(() -> activity.getString(R.string.edit).equals(done.getText().toString()));

        assertEquals(activity.getString(R.string.edit), done.getText().toString());
        assertEquals(edited, ids(servedTabs()));
    }
}
