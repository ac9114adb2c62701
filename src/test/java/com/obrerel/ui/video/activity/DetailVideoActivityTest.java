/*
 * Follows a user from the Library to one video's page and checks that the page plays the video and
 * lists its comments, including one posted from the page. Before the page opens, the test reads
 * the first category's first video through the app's API, logs in a new account and posts a
 * comment on it. It also makes the phone report Wi-Fi and teaches the shadow media player that
 * video's URL. Each screen is built from the intent the previous one started, through next. The
 * page's comments are read through shownComments, and playback through the player's media-system
 * state.
 */
package com.obrerel.ui.video.activity;

import static com.obrerel.ui.login.AccountFixture.clickRow;
import static com.obrerel.ui.login.AccountFixture.findText;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.scrolledTo;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitForStart;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.widget.HomeBottomTabLayout;
import com.obrerel.model.Comment;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.comment.adapter.CommentExpandAdapter;
import com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;
import com.obrerel.vendor.video.BPJZVideoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import app.net.ApiClient;
import app.video.VideoListFragment;

/** A video's page, reached from the Library, plays the video and lists its comments, one just posted too. */
@RunWith(RobolectricTestRunner.class)
public class DetailVideoActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @After
    public void tearDown() {
        // Logs out after each test, so the account logged in here does not carry over to the next
        // test.
        UserManager.getInstance().logout(true, false);
    }

    /**
     * Blocks until the from screen starts another activity, fails if that activity is not of the
     * expected class, and builds and sets it up from the same intent.
     */
    private static <A extends Activity> A next(Activity from, Class<A> type) throws InterruptedException {
        Intent started = waitForStart(from);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The comments that the page's comments group lists, newest first; null before the group is laid out. */
    private static List<Comment> shownComments(DetailVideoActivity page) {
        // Only the children currently attached to the outer list are scanned, so a comments group
        // scrolled out of view also gives null.
        RecyclerView groups = page.findViewById(R.id.video_detail_recycler);
        for (int i = 0; i < groups.getChildCount(); i++) {
            RecyclerView inner = groups.getChildAt(i).findViewById(R.id.video_inner_item_recycler);
            // The comments group is told apart from the page's other groups by its adapter type
            // alone.
            if (inner.getAdapter() instanceof CommentExpandAdapter) {
                return ((CommentExpandAdapter) inner.getAdapter()).getData();
            }
        }
        return null;
    }

    @Test
    public void aVideoPageFromTheLibraryPlaysAndShowsTheCommentJustPosted() throws Exception {
        // The first category's first video, read through the same API the Videos screen uses, is
        // the one the first row of the video list will show.
        String cate = ApiClient.getMainApi().getVideoCates().blockingFirst().getCates().get(0).getCateID();
        Video video = ApiClient.getMainApi().getCategoryVideos(cate, 0, 12).blockingFirst().getVideos().get(0);
        AccountFixture.createAccount(server.get(), "critic@example.org", "secret1");
        AccountFixture.logIn("critic@example.org", "secret1");
        // Posted before the page opens, so the page must load this comment from the server rather
        // than from its own input.
        ApiClient.getMainApi().postComment("Great clip", video.getVideoID(), null, "VIDEO").blockingFirst();
        // a phone on Wi-Fi, whose media player knows the video and reports its first frame
        ConnectivityManager network = (ConnectivityManager) MusicApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The MediaInfo constructor takes the duration and the preparation delay, in milliseconds:
        // a 30-second video that prepares at once.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(30000, 0);
        // Reporting the first rendered frame at offset 0 is what lets the player leave its
        // preparing state once playback starts.
        media.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);

        // Library -> favourite videos -> Discover -> the videos -> the first video's page
        MainActivity main = StartFlowTest.launch(server.get(), true);
        // Registered under the same URL the app builds for this source, so the player's data
        // source matches and the shadow player accepts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ItemCache.getInstance().buildMediaUrl(video.getSourceID())), media);
        layOut(main);
        tap(((HomeBottomTabLayout) main.findViewById(R.id.homeBottomTabLayout)).getChildAt(MainActivity.TAB_LIBRARY));
        String favouriteVideos = main.getString(R.string.library_title_favourite_videos);
        // A one-element array lets the polling lambda hand the found view back out, since a lambda
        // cannot assign a local variable.
        View[] row = new View[1];
        // Lays the screen out again on every poll, because the row appears only after the Library
        // tab loads its sections.
        waitUntil(() -> (row[0] = findText(layOut(main), favouriteVideos)) != null);
        clickRow(scrolledTo(row[0]));
        LibraryFavouriteMusicActivity favourites = next(main, LibraryFavouriteMusicActivity.class);
        View[] discover = new View[1];
        waitUntil(() -> (discover[0] = findText(layOut(favourites), favourites.getString(R.string.discover))) != null);
        tap(discover[0]);
        VideoActivity videos = next(favourites, VideoActivity.class);
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            Fragment first = videos.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof VideoListFragment).findFirst().orElse(null);
            // The fragment or its view may not exist yet while the pager is still setting up, and
            // both cases count as not ready.
            list[0] = first == null || first.getView() == null ? null : first.getView().findViewById(R.id.recycler_view);
            layOut(videos);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        tap(list[0].getChildAt(0).findViewById(R.id.video_info));
        DetailVideoActivity page = next(videos, DetailVideoActivity.class);

        // Waits for exactly one comment, the one posted before the page opened.
        waitUntil(() -> shownComments(page) != null && shownComments(page).size() == 1);
        assertEquals("Great clip", shownComments(page).get(0).getComment());
        AccountFixture.assertShowsRows(page, page.findViewById(R.id.video_detail_recycler));

        // the page starts its video shortly after it opens; the phone's display hands the player its surface
        BPJZVideoPlayer player = page.findViewById(R.id.video_player);
        // Advances the looper clock by one second so the page's delayed start of playback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws nothing, so the test hands the player a 320x200 surface itself, which
        // lets the player go on to prepare and start.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        waitUntil(() -> player.state == Jzvd.STATE_PLAYING);
        MediaPlayer playing = ((JZMediaSystem) player.mediaInterface).mediaPlayer;
        assertTrue(playing.isPlaying());
        // The player is playing the URL built from the video's source ID, not some other media.
        assertEquals(DataSource.toDataSource(ItemCache.getInstance().buildMediaUrl(video.getSourceID())), shadowOf(playing).getDataSource());

        EditText input = page.findViewById(R.id.editInput);
        input.setText("Loved the ending");
        layOut(page);
        tap(page.findViewById(R.id.btnDone));
        // The post goes through the server, and the list refreshes to two comments.
        waitUntil(() -> shownComments(page).size() == 2);
        // The new comment takes index 0, which holds because the group lists newest first.
        assertEquals("Loved the ending", shownComments(page).get(0).getComment());
        assertNotNull(findText(page.findViewById(R.id.video_detail_recycler), "Loved the ending"));
        assertNull(findText(page.findViewById(R.id.video_detail_recycler), "Popup content")); // no stray placeholder among the rows
    }
}
