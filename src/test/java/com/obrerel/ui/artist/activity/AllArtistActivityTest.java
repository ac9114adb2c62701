/*
 * Checks that the all-artists page, opened with the library's group type and source, shows the
 * same ranked artists the server returns. The test fetches the first page of artists straight from
 * the API, then starts the page through a caller activity and builds it from the intent that
 * caller launched. It polls the main looper until the ArtistsListFragment's adapter holds data.
 * Then it compares the count and the first artist's ID, and checks that the list draws rows.
 */
package com.obrerel.ui.artist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.artist.ArtistsListFragment;
import app.net.ApiClient;

/** All artists, ranked, as the library's and the discoveries' entries open the page. */
@RunWith(RobolectricTestRunner.class)
public class AllArtistActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void firstTabRanksTheArtists() throws Exception {
        // Page 0 with a size of 50: the shown list must match this response in count and first ID,
        // so the page has to load the same first page.
        List<Col> served = ApiClient.getMainApi().getArtistList(0, 50, null).blockingFirst().getData();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, AllArtistActivity.class);
        intent.putExtra("groupType", "search_all_artists");
        intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Lib_Artists", "Lib_Artists"));
        // Starting the intent from a caller and reading it back as the next started activity
        // builds the page from exactly the intent a launch would deliver.
        caller.startActivity(intent);
        AllArtistActivity activity = Robolectric.buildActivity(AllArtistActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        List<?> shown = null;
        // Up to 200 rounds of idling plus a 25 ms sleep, at least 5 seconds, give background loads
        // time to post results. The loop stops as soon as the adapter holds any data; if it never
        // fills, shown stays null and the size check throws.
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ArtistsListFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recycler_layout);
                    if (list.getAdapter() instanceof BaseQuickAdapter) {
                        shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
                    }
                    // Only the first ArtistsListFragment with a view is read in each round, even
                    // when its adapter is not yet a BaseQuickAdapter.
                    break;
                }
            }
            Thread.sleep(25);
        }
        // At least two artists must be served, so matching the first row really checks the order
        // and not just a single item.
        assertTrue(served.size() > 1);
        assertEquals(served.size(), shown.size());
        assertEquals(served.get(0).getColID(), ((Col) shown.get(0)).getColID());
        AccountFixture.assertShowsRows(activity, activity.findViewById(R.id.recycler_layout));
    }
}
