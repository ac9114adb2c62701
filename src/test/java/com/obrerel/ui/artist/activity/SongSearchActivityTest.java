/*
 * Checks that searching within an artist's songs filters them by name. The test opens artist
 * 2001's page and polls until the songs tab inside ArtistDetailFragment holds songs. It takes up
 * to five leading characters of the first song's name as the search key. Tapping the tab's search
 * button must start SongSearchActivity, and typing the key there must keep the source song while
 * showing fewer results than the tab.
 */
package com.obrerel.ui.artist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Music;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.artist.ArtistDetailFragment;
import app.artist.ArtistSongsFragment;

/** Searching an artist's songs from the search button of the artist page's song tab. */
@RunWith(RobolectricTestRunner.class)
public class SongSearchActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void searchFiltersTheArtistsSongsByName() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistsDetailActivity.launch(caller, "2001", new SourceEvtData("Search", "Search"), 0);
        ArtistsDetailActivity artistPage = Robolectric.buildActivity(ArtistsDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Both values are kept from the last poll round, so the search button and the source song
        // can be read after the loop.
        View songsTab = null;
        List<?> songs = null;
        for (int i = 0; i < 200 && (songs == null || songs.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = artistPage.getSupportFragmentManager().findFragmentById(R.id.frameMain);
            if (page instanceof ArtistDetailFragment) {
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    if (f instanceof ArtistSongsFragment && f.getView() != null) {
                        songsTab = f.getView();
                        RecyclerView list = songsTab.findViewById(R.id.recycler_layout);
                        // The adapter may not be attached yet; a null result keeps the loop going.
                        songs = list.getAdapter() == null ? null : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
                    }
                }
            }
            Thread.sleep(25);
        }
        String name = ((Music) songs.get(0)).getName();
        // Example: "Midnight Drive" gives the key "Midni", while a three-letter name is used
        // whole.
        String key = name.substring(0, Math.min(5, name.length()));

        // Lays out the page so the search button has a size and can be scrolled to and tapped.
        AccountFixture.layOut(artistPage);
        AccountFixture.tap(AccountFixture.scrolledTo(songsTab.findViewById(R.id.search)));
        Intent started = shadowOf(artistPage).getNextStartedActivity();
        assertEquals(SongSearchActivity.class.getName(), started.getComponent().getClassName());
        SongSearchActivity search = Robolectric.buildActivity(SongSearchActivity.class, started).setup().get();
        EditText field = search.findViewById(R.id.et_title);
        field.setText(key);
        // One idle must be enough, because the results are read right after it without polling, so
        // the filter has to apply within the looper's queued work.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = search.findViewById(R.id.recycler);
        List<String> shown = new ArrayList<>();
        for (Object song : ((BaseQuickAdapter<?, ?>) results.getAdapter()).getData()) {
            shown.add(((Music) song).getMusicID());
        }
        // the song the key was taken from is found, the artist's other songs are filtered out
        assertTrue(shown.contains(((Music) songs.get(0)).getMusicID()));
        // Fewer results than songs means at least one was filtered out; this needs some song in
        // the tab whose name lacks the key.
        assertTrue(shown.size() < songs.size());
    }
}
