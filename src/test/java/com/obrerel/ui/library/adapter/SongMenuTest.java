/*
 * Two tests share a player service that setUp creates with fake media lengths and tearDown
 * destroys. The first signs a user in, favourites the third trending song, and plays the first
 * two. It then opens the favourite music page, taps the shown row's more button and then "play
 * next", and expects that song queued right after the one playing. The second starts from the
 * launcher, searches "Morning", and opens that song's menu. There, Comments must start the
 * comments page with the song's type and ID and close the menu. idle, find and scrollTo are the
 * helpers both tests lean on.
 */
package com.obrerel.ui.library.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.home.adapter.TopSongAdapter;
import com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.search.activity.OnLineSearchMainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import app.net.ApiClient;

/** A song's menu: in the library it queues the song to play next; from search results it opens the song's comments. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Each round drains the main looper and then sleeps 10 ms so background work can post its
     * results, making idle(n) a wait of about n × 10 ms.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * findViewById returns the first match in the subtree even when it is hidden. When that match
     * is not shown, each child is searched in turn, depth first, so a shown view with the same ID
     * deeper in another branch is still found. Null means no shown match.
     */
    private static View find(View root, int id) {
        View found = root.findViewById(id);
        if (found != null && found.isShown()) {
            return found;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View inner = find(((ViewGroup) root).getChildAt(i), id);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** A finger's scroll that brings the view onto the screen. */
    private static void scrollTo(View view) {
        // The rectangle is the view's own bounds in its coordinates, and true asks the scrolling
        // parents to move at once, so a later tap lands on a visible entry.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
    }

    @Test
    public void songMenuPlaysNext() throws Exception {
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 3).blockingFirst().getData().data;
        User user = new User();
        user.setAfid(4242);
        // A user must be signed in first, because the favourite cache used next belongs to that
        // user.
        UserManager.getInstance().onLoginSuccess(new TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);
        // The third song is not in the queue started below, so adding it as next makes a visible
        // change; toggleItem must report true for the test to go on.
        assertTrue(UserManager.getInstance().getFavoriteCache().toggleItem(songs.get(2)));
        PlayParamBean params = new PlayParamBean();
        // Index 0 of the two-song queue is the song that plays.
        params.setSelected(0);
        params.setTrackListType(0);
        params.setSourceEvtData(new SourceEvtData("Trending", "Trending"));
        params.setOkResultHandler(-1);
        params.setOnlyForPremiumHanlder(-1);
        PalmMusicPlayer.getInstance().playWithParams(songs.subList(0, 2), params);
        // About 200 ms for the service to take the queue.
        idle(20);

        MusicApplication app = MusicApplication.getInstance();
        LibraryFavouriteMusicActivity.start(app, 0);
        LibraryFavouriteMusicActivity activity = Robolectric.buildActivity(LibraryFavouriteMusicActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View more = null;
        // Polls up to 200 rounds (about 2 s) for a shown more button on the favourites list.
        for (int i = 0; i < 200 && more == null; i++) {
            idle(1);
            more = find(activity.getWindow().getDecorView(), R.id.imgMore);
        }
        assertNotNull(more);
        // Lays out the activity so the button has bounds before it is tapped.
        AccountFixture.layOut(activity);
        AccountFixture.tap(more);
        // The menu opened by the tap is taken as the most recent dialog.
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu is laid out, its entry is scrolled into view, and the menu is laid out again so
        // the tap uses the entry's position after the scroll.
        View playNext = AccountFixture.layOut(menu.getWindow()).findViewById(R.id.play_next_layout);
        scrollTo(playNext);
        AccountFixture.layOut(menu.getWindow());
        AccountFixture.tap(playNext);
        idle(10);

        List<Item> queue = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist().getItemList();
        // Two queued songs plus the one added make 3; "next" means index 1, right after the
        // playing song at index 0.
        assertEquals(3, queue.size());
        assertEquals(songs.get(2).getMusicID(), queue.get(1).getItemID());
    }

    /** From the launcher, Search: a found song's more opens its menu, whose Comments opens the song's comments. */
    @Test
    public void songMenuOpensTheSongsComments() throws Exception {
        MainActivity main = StartFlowTest.launch(server.get(), true);
        OnLineSearchMainActivity search = OnLineSearchMainActivityTest.searchFromTheSearchTab(main, "Morning");
        // A one-element array lets the lambda below store the row, since captured locals must stay
        // effectively final.
        View[] row = new View[1];
        AccountFixture.waitUntil(() -> {
            for (View r : AccountFixture.rows(AccountFixture.layOut(search), TopSongAdapter.class)) {
                // Checks every row and keeps the last one named "Morning Light". contentEquals
                // compares the CharSequence from getText with the string.
                row[0] = "Morning Light".contentEquals(((TextView) r.findViewById(R.id.list_music_name)).getText()) ? r : row[0];
            }
            return row[0] != null;
        });
        View more = row[0].findViewById(R.id.list_operation);
        scrollTo(more);
        AccountFixture.layOut(search);
        AccountFixture.tap(more);
        Dialog menu = ShadowDialog.getLatestDialog();
        View comments = AccountFixture.findText(AccountFixture.layOut(menu.getWindow()), search.getString(R.string.comments));
        scrollTo(comments);
        AccountFixture.layOut(menu.getWindow());
        AccountFixture.tap(comments);

        // Waits until the search activity has started an intent, then returns it.
        Intent opened = AccountFixture.waitForStart(search);
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("MUSIC", opened.getStringExtra("targetType"));
        // The expected ID is looked up by name in the same server's trending list, here its first
        // 50 songs.
        String songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 50).blockingFirst().getData().data.stream()
                .filter(song -> "Morning Light".equals(song.getName())).findFirst().get().getMusicID();
        assertEquals(songId, opened.getStringExtra("targetID"));
        // Choosing Comments must also dismiss the menu.
        assertFalse(menu.isShowing());
    }
}
