package com.obrerel.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.model.Group;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.home.adapter.MusicHomeAdapter;
import com.obrerel.ui.home.adapter.NewMusicHomeTrendingAdapter;
import com.obrerel.ui.home.adapter.TrendingSongRecyclerAdapter;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiClient;

/** The For-You feed of the Music tab fills its groups from the stand-in server; its rows read words, not their views' names. */
@RunWith(RobolectricTestRunner.class)
public class MusicHomeFeedTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void forYouFeedShowsTheServersGroups() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicHomeFragment2 musicTab = (MusicHomeFragment2) main.getCurrentFragment();
        MusicHomeAdapter adapter = null;
        for (int i = 0; i < 200 && (adapter == null || adapter.getData().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : musicTab.getChildFragmentManager().getFragments()) {
                if (f instanceof MusicHomeFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                    adapter = (MusicHomeAdapter) list.getAdapter();
                }
            }
            Thread.sleep(25);
        }
        List<String> shown = new ArrayList<>();
        for (Group group : adapter.getData()) {
            shown.add(group.getName());
        }
        List<String> served = new ArrayList<>();
        for (Group group : ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps()) {
            served.add(group.getName());
        }
        assertTrue(shown.contains("Trending Playlists"));
        assertEquals(served, shown);
        // laid out as on a phone, the rows read their words: a group's more button "More", no view its own id's name
        int groups = 0;
        for (View row : AccountFixture.rows(AccountFixture.layOut(main), MusicHomeAdapter.class)) {
            TextView more = row.findViewById(R.id.tvMore);
            if (more != null) {
                assertEquals(main.getString(R.string.more), more.getText().toString());
                groups++;
            }
            assertShowsNoViewNames(row);
        }
        assertTrue(groups > 0);
    }

    /** Fails where a shown text under the view is that view's id in words ("Txt duration" on txtDuration). */
    private static void assertShowsNoViewNames(View view) {
        if (view instanceof TextView && view.isShown() && view.getId() >>> 24 != 0) {
            String text = ((TextView) view).getText().toString();
            assertFalse(text, text.replaceAll("[^A-Za-z0-9]", "")
                    .equalsIgnoreCase(view.getResources().getResourceEntryName(view.getId()).replace("_", "")));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertShowsNoViewNames(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void trendingTabShowsItsSectionsAndTheChartsRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_right).performClick();
        // laid out as on a phone: the feed's sections, and in the songs chart's pager the songs
        List<?>[] chart = new List<?>[1];
        AccountFixture.waitUntil(() -> !(chart[0] = AccountFixture.rows(AccountFixture.layOut(main),
                TrendingSongRecyclerAdapter.class)).isEmpty());
        assertFalse(AccountFixture.rows(main.getWindow().getDecorView(), NewMusicHomeTrendingAdapter.class).isEmpty());
        String first = null;
        for (TrendingHomeBean section : ApiClient.getMainApi().getTrendingHome().blockingFirst().getData()) {
            if (section.type == NewMusicHomeTrendingAdapter.ITEM_TYPE_SONGS) {
                first = section.musics.get(0).getName();
            }
        }
        assertEquals(first, ((TextView) ((View) chart[0].get(0)).findViewById(R.id.tv_song_name)).getText().toString());
    }
}
