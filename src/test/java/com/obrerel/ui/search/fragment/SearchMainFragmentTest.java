package com.obrerel.ui.search.fragment;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.model.SearchMainMultipleItem;
import com.obrerel.model.HotSearchMusicInfo;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.search.activity.TopSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.net.ApiClient;

/** The Search tab shows the hot searches and discoveries of the server; the songs chart opens the top searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainFragmentTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    private static View withTag(View view, Class<?> type) {
        if (type.isInstance(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchTabShowsHotSearchesAndDiscoveries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_SEARCH).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getCurrentFragment();
        assertTrue(tab instanceof SearchMainFragment);

        RecyclerView list = tab.getView().findViewById(R.id.search_main_recyclerview);
        List<Integer> rows = new ArrayList<>();
        waitUntil(() -> {
            rows.clear();
            for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                rows.add(((SearchMainMultipleItem) item).getItemType());
            }
            return rows.contains(SearchMainMultipleItem.LAYOUT_ITEM_TYPE_DISCOVERIES)
                    && rows.contains(SearchMainMultipleItem.LAYOUT_ITEM_TYPE_HOT_SEARCH_SONG_AND_ARTIST);
        });

        // a frame, so the list lays out its rows and the chart pager its pages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View songsChart = withTag(list, HotSearchMusicInfo.class);
        assertNotNull(songsChart);
        songsChart.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TopSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("position", -1));
        TopSearchActivity top = Robolectric.buildActivity(TopSearchActivity.class, started).setup().get();
        int served = ApiClient.getMainApi().getTopSearchSongs().blockingFirst().getData().getMusics().size();
        waitUntil(() -> {
            for (Fragment f : top.getSupportFragmentManager().getFragments()) {
                if (f instanceof TopSearchSongFragment && f.getView() != null) {
                    RecyclerView songs = f.getView().findViewById(R.id.recycler_layout);
                    return songs.getAdapter() != null && ((BaseQuickAdapter<?, ?>) songs.getAdapter()).getData().size() == served;
                }
            }
            return false;
        });
    }
}
