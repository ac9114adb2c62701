package com.obrerel.ui.comment.activity;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Comment;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.LoginSignupDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.net.ApiClient;

/** Another listener's comment on a song: liking it asks to log in, then reaches the server; a reply is posted; "view more" lists the top comments under their count. */
@RunWith(RobolectricTestRunner.class)
public class CommentLikeReplyTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    /**
     * The first trending song's id, shared by setUp, the server reads and the screen's intent;
     * every comment in both tests is posted on it.
     */
    private String songId;

    @Before
    public void setUp() throws Exception {
        // Only one song is asked for; get(0) fails the setup if the trending list comes back
        // empty.
        songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0).getMusicID();
        logIn("author@example.org");
        // Posted before any screen opens, so the comment is already on the server when
        // CommentActivity loads its list.
        ApiClient.getMainApi().postComment("First!", songId, null, "MUSIC").blockingFirst();
        // The screen then opens with no user, which the first like relies on to raise the log-in
        // dialog instead of a request.
        UserManager.getInstance().logout(true, false);
    }

    private void logIn(String email) {
        AccountFixture.createAccount(server.get(), email, "secret1");
        TudcAuthBean auth = ApiClient.getMainApi().loginByEmail(email, "F", "secret1", null, null, null, null, null).blockingFirst();
        UserManager.getInstance().onLoginSuccess(auth, auth.getSessionID(), auth.getUser(), email, "email", null, 1);
    }

    /** The author's comment: the oldest of the list, which holds the replies too. */
    private Comment serverComment() {
        List<Comment> all = ApiClient.getMainApi().getTargetComments(0, 20, null, songId, "MUSIC", null)
                .blockingFirst().getComments();
        // With the root comment and one reply the list has two entries and index 1, the last, is
        // taken; an empty list would throw here.
        return all.get(all.size() - 1);
    }

    /**
     * True only once the adapter is a BaseQuickAdapter with data and a row's like icon is
     * inflated, so callers can look up R.id.click_like_img without getting null.
     */
    private static boolean listed(RecyclerView list) {
        return list.getAdapter() instanceof BaseQuickAdapter
                && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty()
                && list.findViewById(R.id.click_like_img) != null;
    }

    private CommentActivity openComments() throws InterruptedException {
        Intent intent = new Intent(MusicApplication.getInstance(), CommentActivity.class)
                .putExtra("targetID", songId).putExtra("targetType", "MUSIC");
        // setup() takes the activity through create, start and resume, so the screen starts its
        // own load of the comments.
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.comment_recycler);
        // The load is asynchronous; returning before rows exist would leave the like icon lookup
        // empty.
        waitFor(() -> listed(list));
        return activity;
    }

    @Test
    public void likeAsksToLogInThenReachesTheServerAndReplyIsPosted() throws Exception {
        CommentActivity activity = openComments();
        RecyclerView list = activity.findViewById(R.id.comment_recycler);

        // The only comment at this point is the author's, so the first like icon found is its.
        AccountFixture.tap(AccountFixture.scrolledTo(list.findViewById(R.id.click_like_img)));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof LoginSignupDialog && asked.isShowing());
        asked.dismiss();
        // Read from the server, so the guest tap is shown not to have reached it.
        assertEquals(0, serverComment().getLikeCount());

        // A different account from the author, so the like comes from another listener.
        logIn("fan@example.org");
        waitFor(() -> listed(list)); // the list reloads for the new session
        AccountFixture.tap(AccountFixture.scrolledTo(list.findViewById(R.id.click_like_img)));
        // The like request completes asynchronously; the server count is polled until it turns to
        // 1.
        waitFor(() -> serverComment().getLikeCount() == 1);
        assertEquals(1, serverComment().getLikeCount());

        // tapping the comment starts a reply to its author
        AccountFixture.tap(AccountFixture.scrolledTo(list.findViewById(R.id.comment_layout)));
        EditText input = activity.findViewById(R.id.editInput);
        // The reply box is expected to be prefilled with "@", the author's user name and a colon.
        String mention = "@" + serverComment().getUserName() + ":";
        assertEquals(mention, input.getText().toString());
        input.append(" Thanks");
        // Runs pending main-looper tasks so the edited text is handled before the send tap.
        shadowOf(Looper.getMainLooper()).idle();
        AccountFixture.tap(AccountFixture.scrolledTo(activity.findViewById(R.id.btnDone)));
        // A reply raises the root comment's chat count, not its like count; polled because the
        // post is asynchronous.
        waitFor(() -> serverComment().getChatCount() == 1);
        assertEquals(1, serverComment().getChatCount());
    }

    @Test
    public void viewMoreOfTheTopCommentsListsThemAll() throws Exception {
        // Logs in to seed data; the screen later opens with this user still logged in.
        logIn("fan@example.org");
        for (String text : new String[]{"Second", "Third", "Fourth", "Fifth"}) {
            Comment liked = ApiClient.getMainApi().postComment(text, songId, null, "MUSIC").blockingFirst();
            // execute() runs the like before the next comment is posted, so each of the four
            // comments ends with exactly one like.
            ApiClient.getUserApi().likeComment(liked.getCommentID()).execute();
        }

        // four liked comments: the top list shows three and "view more", which lists all four
        CommentActivity activity = openComments();
        // view_more_top_hint lives in the adapter's header layout, not in a row, so it is looked
        // up there.
        View viewMore = ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.comment_recycler)).getAdapter())
                .getHeaderLayout().findViewById(R.id.view_more_top_hint);
        waitFor(() -> viewMore.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, viewMore.getVisibility());
        AccountFixture.tap(AccountFixture.scrolledTo(viewMore));
        // The started intent is only recorded, so the test builds HotCommentActivity from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotCommentActivity.class.getName(), started.getComponent().getClassName());
        HotCommentActivity hot = Robolectric.buildActivity(HotCommentActivity.class, started).setup().get();
        RecyclerView list = hot.findViewById(R.id.comment_recycler);
        // Waits for exactly the four seeded comments.
        waitFor(() -> listed(list) && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 4);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(4, adapter.getData().size());
        // Every seeded comment has one like, so the first row shows 1 whichever comment sorts
        // first.
        assertEquals(1, ((Comment) adapter.getData().get(0)).getLikeCount());
        // The count in parentheses is the number of liked comments: four give "Top comments (4)";
        // setUp's unliked comment is not among them.
        assertEquals("Top comments (4)", ((TextView) hot.findViewById(R.id.tv_title)).getText().toString());
    }
}
