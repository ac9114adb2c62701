package com.obrerel.ui.genre.activity;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.GenresDetail;
import com.obrerel.model.net.GenresNewBean;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** A genre tapped on the genres screen opens its detail, which shows the genre's sections from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailGenresActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    private static RecyclerView laidOut(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static Activity open(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        try {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the first genre of the genres screen and returns its loaded detail screen. */
    private DetailGenresActivity openFirstGenre() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), GenresActivity.class)
                .putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Test", "Test"));
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class, intent).setup().get();
        RecyclerView list = genres.findViewById(R.id.recycler_view);
        waitUntil(() -> !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
        laidOut(genres);
        list.findViewHolderForAdapterPosition(((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount())
                .itemView.performClick();
        Activity detail = open(genres);
        assertTrue(detail instanceof DetailGenresActivity);
        RecyclerView sections = detail.findViewById(R.id.recycler_view);
        waitUntil(() -> !((BaseQuickAdapter<?, ?>) sections.getAdapter()).getData().isEmpty());
        AccountFixture.assertShowsRows(detail, sections);
        return (DetailGenresActivity) detail;
    }

    @Test
    public void genreDetailShowsItsSections() throws Exception {
        DetailGenresActivity detail = openFirstGenre();
        assertTrue(largestList(detail.getWindow().getDecorView()) > 0);
    }

    /** Each section's "more" opens its full list: artists, albums and playlists of the genre. */
    @Test
    public void sectionMoreOpensTheGenresFullList() throws Exception {
        DetailGenresActivity detail = openFirstGenre();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) laidOut(detail).getAdapter();
        int opened = 0;
        for (int i = 0; i < adapter.getData().size(); i++) {
            RecyclerView sections = laidOut(detail);
            int type = ((GenresDetail) adapter.getData().get(i)).getItemType();
            sections.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount() + i)
                    .itemView.findViewById(R.id.layoutMore).performClick();
            Intent started = shadowOf(detail).peekNextStartedActivity();
            Activity more = open(detail);
            GenresNewBean served = ApiClient.getMainApi().getGenresDetail(started.getIntExtra("categoryID", -1), 0, 12,
                    type == 0 ? "ARTISTS" : type == 1 ? "ALBUMS" : "PLAYLISTS").blockingFirst();
            int expected = type == 0 ? served.getArtists().size() : type == 1 ? served.getAlbums().size() : served.getPlaylists().size();
            assertEquals(type == 0 ? GenresArtistsActivity.class : GenresAlbumsOrPlaylistActivity.class, more.getClass());
            RecyclerView list = more.findViewById(R.id.recycler_view);
            waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == expected);
            AccountFixture.assertShowsRows(more, list);
            assertTrue(expected > 0);
            opened++;
        }
        assertEquals(3, opened);
    }
}
