/*
 * Sets up a reply, a like and a follow sent by a second account to the reader, then opens the
 * comments, likes and followers message screens as the reader and checks that each lists exactly
 * one message. `setUp` builds the server-side state by switching the logged-in account: reader,
 * then fan, then reader again. `listed` opens one screen, waits for its list to fill, checks the
 * phone layout and pull-to-refresh, and returns how many messages the adapter holds.
 */
package com.obrerel.ui.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.model.Comment;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** A reply and a like on the reader's comment and a new follower: the comments, likes and followers message screens list the server's messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCommentsLikesTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        AccountFixture.createAccount(server.get(), "reader@example.org", "secret1");
        AccountFixture.createAccount(server.get(), "fan@example.org", "secret1");
        AccountFixture.logIn("reader@example.org", "secret1");
        // The reader's uid is read now, because once the fan logs in the current uid is the fan's,
        // and the follow below needs the reader's.
        String reader = UserManager.getInstance().getCurrentUid();
        // `blockingFirst` waits for the server's reply, so the comment is posted on a song the
        // server really lists.
        String songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0).getMusicID();
        Comment mine = ApiClient.getMainApi().postComment("My take", songId, null, "MUSIC").blockingFirst();
        AccountFixture.logIn("fan@example.org", "secret1");
        // `blockingFirst` and `execute` run each call synchronously as the fan, so the server
        // holds all three messages before the reader logs back in.
        ApiClient.getMainApi().replyComment("Agreed", null, mine.getCommentID()).blockingFirst();
        ApiClient.getUserApi().likeComment(mine.getCommentID()).execute();
        ApiClient.getUserApi().follow(reader, null).execute();
        // The reader logs back in, so the screens load the reader's messages, not the fan's.
        AccountFixture.logIn("reader@example.org", "secret1");
    }

    private static int listed(Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The screen loads from the server off the main thread, so this polls until its adapter
        // exists and has at least one item.
        AccountFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // laid out as on a phone, the list shows its rows with no blank beside it, and a pull down on them starts the refresh
        assertFalse(AccountFixture.rows(AccountFixture.layOut(activity), list.getAdapter().getClass()).isEmpty());
        assertEquals(0, AccountFixture.blankBeside(activity.findViewById(R.id.lay_refresh)));
        View reply = activity.findViewById(R.id.bottomInputText); // the comments' reply box shows only once a reply is asked for
        assertTrue(reply == null || !reply.isShown());
        AccountFixture.pullDown(activity, list);
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.lay_refresh)).isRefreshing());
        // Counts the adapter's data list, the messages themselves, rather than its item count.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void commentsLikesAndFollowersScreensListMessages() throws Exception {
        // The fan sent one reply, one like and one follow, so each screen lists exactly one
        // message.
        assertEquals(1, listed(MessageCommentsActivity.class));
        assertEquals(1, listed(MessageLikesActivity.class));
        assertEquals(1, listed(MessageFollowersActivity.class));
    }
}
