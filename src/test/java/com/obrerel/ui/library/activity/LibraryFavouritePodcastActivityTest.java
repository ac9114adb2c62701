package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.User;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.fragment.LibShowFragment;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;

/** The favourite podcasts screen opens on its "followed" tab, listing the shows the user follows. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFavouritePodcastActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** The first list under root whose adapter is a BaseQuickAdapter, or null. */
    static BaseQuickAdapter<?, ?> listOf(View root) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof BaseQuickAdapter) {
            return (BaseQuickAdapter<?, ?>) ((RecyclerView) root).getAdapter();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BaseQuickAdapter<?, ?> found = listOf(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void followedTabListsTheFollowedShows() throws Exception {
        ShowDTO show = ApiClient.getMainApi().getMorePodcasts(0, 12).blockingFirst().getData().get(0);
        User user = new User();
        user.setAfid(4242);
        UserManager.getInstance().onLoginSuccess(new TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);
        assertTrue(UserManager.getInstance().getFavoriteCache().toggleItem(show));

        MusicApplication app = MusicApplication.getInstance();
        LibraryFavouritePodcastActivity.launch(app, 2); // the library tab's "followed podcasts" row
        LibraryFavouritePodcastActivity activity = Robolectric.buildActivity(LibraryFavouritePodcastActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        BaseQuickAdapter<?, ?> shows = null;
        for (int i = 0; i < 300 && (shows == null || shows.getData().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof LibShowFragment && f.getView() != null) {
                    shows = listOf(f.getView());
                }
            }
        }
        List<?> shown = shows.getData();
        assertEquals(1, shown.size());
        assertEquals(show.getShowID(), ((ShowDTO) shown.get(0)).getShowID());
    }
}
