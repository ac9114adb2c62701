/*
 * Finds the first discovery with content type 2 and counts the first page (offset 0, 12 items) of
 * its playlists on the server. It then lets SearchEventTracker open the discovery from a bare
 * Activity, which must start ColsMoreActivity. Built from that intent, the see-more screen must
 * load exactly that many playlists, show rows, and carry the discovery's name as its title.
 */
package com.obrerel.ui.home.activity;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;
import app.search.evt.SearchEventTracker;

/** A playlists discovery of the Search tab opens the see-more screen, which pages the discovery's playlists. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryPlaylistsMoreTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void playlistsDiscoveryListsItsPlaylists() throws Exception {
        DiscoveriesInfo playlists = null;
        for (DiscoveriesInfo info : ApiClient.getMainApi().getDiscoveries(0, 50).blockingFirst().getData()) {
            // The null check keeps the first type-2 entry rather than the last.
            if (info.getContentType() == 2 && playlists == null) {
                playlists = info;
            }
        }
        assertNotNull(playlists);
        int served = ApiClient.getMainApi().getDiscoveryPlaylist(0, 12, playlists.getContentId()).blockingFirst().getList().size();
        // An empty first page would make the later size wait pass without proving anything.
        assertTrue(served > 0);

        // the Search tab's discovery item hands its entry to the tracker, which opens the screen
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        SearchEventTracker.openDiscoveryContent(search, playlists);
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ColsMoreActivity.class.getName(), started.getComponent().getClassName());
        ColsMoreActivity more = Robolectric.buildActivity(ColsMoreActivity.class, started).setup().get();
        RecyclerView list = more.findViewById(R.id.recycler_layout);
        // Waits for the exact served count, so an extra page loaded beyond the first would make
        // the wait time out.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == served);
        AccountFixture.assertShowsRows(more, list);
        assertEquals(playlists.getContentName(), ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
    }
}
