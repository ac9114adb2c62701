package com.obrerel.ui.home.fragment;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.ui.chart.activity.ChartsActivity;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.activity.NewSongOrReleaseMoreActivity;
import com.obrerel.ui.home.adapter.MusicHomeAdapter;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** The "more" link of a For-You group opens its more-screen, which lists the group from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicHomeMoreRoutesTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    private MainActivity main;
    private RecyclerView feed;
    private MusicHomeAdapter adapter;

    @Before
    public void openMusicTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicHomeFragment2 musicTab = (MusicHomeFragment2) main.getCurrentFragment();
        waitUntil(() -> {
            for (Fragment f : musicTab.getChildFragmentManager().getFragments()) {
                if (f instanceof MusicHomeFragment && f.getView() != null) {
                    feed = f.getView().findViewById(R.id.recycler_view);
                    adapter = (MusicHomeAdapter) feed.getAdapter();
                }
            }
            return adapter != null && !adapter.getData().isEmpty();
        });
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started on its own (e.g. a permission request)
        }
    }

    /** Taps "more" on the group of the given value and returns the screen it starts. */
    private Activity openMore(String groupValue) {
        int position = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (groupValue.equals(adapter.getData().get(i).getValue())) {
                position = adapter.getHeaderLayoutCount() + i;
            }
        }
        feed.scrollToPosition(position);
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 20000);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvMore).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        try {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The largest list a screen shows, once it has loaded. */
    private static int shown(Activity screen) throws InterruptedException {
        int[] most = new int[1];
        waitUntil(() -> (most[0] = largestList(screen.getWindow().getDecorView())) > 0);
        return most[0];
    }

    @Test
    public void popularArtistsMoreListsThePagedArtists() throws Exception {
        Activity screen = openMore("Artists");
        assertTrue(screen instanceof ColsMoreActivity);
        assertEquals(ApiClient.getMainApi().getArtists("", 0, 12).blockingFirst().getArtists().size(), shown(screen));
    }

    @Test
    public void newReleasesMoreListsTheNewAlbums() throws Exception {
        Activity screen = openMore("NewRelAlbum");
        assertTrue(screen instanceof NewSongOrReleaseMoreActivity);
        int served = ApiClient.getMainApi().getNewItems(0, "ALBUM", 0, 12).blockingFirst().getAsJsonArray("data").size();
        assertEquals(served, shown(screen));
    }

    @Test
    public void chartsMoreListsTheChartGroups() throws Exception {
        Activity screen = openMore("ChartsMusic");
        assertTrue(screen instanceof ChartsActivity);
        assertTrue(shown(screen) > 0);
    }
}
