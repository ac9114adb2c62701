package com.obrerel.ui.home.activity;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.home.adapter.NewMusicHomeTrendingAdapter;
import com.obrerel.ui.home.fragment.MusicHomeFeedTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** "More" on a Trending section opens its more-screen, which lists the section's items from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrendingMoreScreensTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps "more" of the section of the given type on the Music tab's Trending feed and opens the started screen. */
    private Activity openMore(int type, Class<? extends Activity> expected) throws Exception {
        View section = MusicHomeFeedTest.trendingSection(main, type);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started on its own (e.g. a permission request)
        }
        AccountFixture.tap(AccountFixture.scrolledTo(section.findViewById(R.id.tvMore)));
        Intent started = AccountFixture.waitForStart(main);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, started).setup().get();
        waitUntil(() -> largestList(screen.getWindow().getDecorView()) > 0);
        return screen;
    }

    /** Laid out as on a phone, the album-style screen's list shows its rows, with no blank beside it. */
    private static void showsRows(Activity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recycler_bottom);
        waitUntil(() -> !AccountFixture.rows(AccountFixture.layOut(screen), list.getAdapter().getClass()).isEmpty());
        assertEquals(0, AccountFixture.blankBeside(list));
    }

    @Test
    public void trendingSongsMoreListsTheSongs() throws Exception {
        Activity screen = openMore(NewMusicHomeTrendingAdapter.ITEM_TYPE_SONGS, TrendingSongActivity.class);
        assertTrue(largestList(screen.getWindow().getDecorView()) > 0);
        AccountFixture.assertShowsRows(screen, screen.findViewById(R.id.recycler_layout));
        // the genre chips read on their skin fill
        AccountFixture.assertTextsRead(AccountFixture.layOut(screen).findViewById(R.id.magic_indicator));
    }

    @Test
    public void topAlbumsMoreListsTheAlbums() throws Exception {
        Activity screen = openMore(NewMusicHomeTrendingAdapter.ITEM_TYPE_ALBUMS, TrendingAlbumActivity.class);
        int served = ApiClient.getMainApi().getTrendingAlbums(5).blockingFirst().getData().data.size();
        assertEquals(served, largestList(screen.getWindow().getDecorView()));
        showsRows(screen);
    }

    @Test
    public void topShowsMoreListsTheShows() throws Exception {
        Activity screen = openMore(NewMusicHomeTrendingAdapter.ITEM_TYPE_SHOWS, TrendingShowActivity.class);
        assertTrue(largestList(screen.getWindow().getDecorView()) > 0);
        showsRows(screen);
    }
}
