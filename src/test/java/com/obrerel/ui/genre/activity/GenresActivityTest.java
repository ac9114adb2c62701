/*
 * Opens GenresActivity through a Robolectric intent that carries a SourceEvtData extra, then waits
 * for its list adapter to fill from the StandInServer rule. Once the list has rows, it compares
 * them with a direct getGenres request for offset 0 and 12 items.
 */
package com.obrerel.ui.genre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Genre;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;

/** The genres screen, opened as the web action "AK_GoToMusicGenres" opens it, lists the stand-in server's genres. */
@RunWith(RobolectricTestRunner.class)
public class GenresActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void listsTheServersGenres() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), GenresActivity.class)
                .putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Test", "Test"));
        GenresActivity screen = Robolectric.buildActivity(GenresActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The screen loads its genres asynchronously, so the adapter starts out empty and is
        // polled until data arrives.
        AccountFixture.waitFor(() -> !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
        AccountFixture.assertShowsRows(screen, list);
        List<?> shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Requests the same page directly from the API, giving an independent copy to compare
        // with.
        List<Genre> served = ApiClient.getMainApi().getGenres(0, 12).blockingFirst().getGenres();
        // The screen's first load must yield exactly as many genres as this 0/12 request returns.
        assertEquals(served.size(), shown.size());
        assertTrue(shown.get(0) instanceof Genre);
        assertEquals(served.get(0).getName(), ((Genre) shown.get(0)).getName());
    }
}
