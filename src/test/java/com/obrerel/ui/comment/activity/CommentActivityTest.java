/*
 * Exercises a song's comment screen against the server. It refuses a blank comment and posts a
 * text one, keeps the server's total after a second page loads, and leaves the load-more status at
 * Fail when a later page cannot be fetched. setUp creates an account, logs it in through the API
 * and UserManager, and picks the first trending song, whose ID every test uses. The server is
 * queried again to confirm what each post changed.
 */
package com.obrerel.ui.comment.activity;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiClient;

/** Comments on a song: an empty comment is refused, a text comment reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private static final String EMAIL = "critic@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    /**
     * ID of the song picked in setUp; every comment request and count targets it.
     */
    private String songId;

    @Before
    public void setUp() throws Exception {
        AccountFixture.createAccount(server.get(), EMAIL, "secret1");
        // Logs in through the API and passes the result to UserManager, so the screens act as this
        // user.
        TudcAuthBean auth = ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null).blockingFirst();
        UserManager.getInstance().onLoginSuccess(auth, auth.getSessionID(), auth.getUser(), EMAIL, "email", null, 1);
        // Takes the first trending song, so the server must hold at least one.
        MusicFile song = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0);
        songId = song.getMusicID();
    }

    /**
     * Reads the server's comment total for the song from the response for the first 20 MUSIC
     * comments.
     */
    private int serverCommentCount() {
        return ApiClient.getMainApi().getTargetComments(0, 20, null, songId, "MUSIC", null)
                .blockingFirst().getCommentCount();
    }

    @Test
    public void emptyCommentIsRefusedAndTextCommentIsPosted() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), CommentActivity.class)
                .putExtra("targetID", songId).putExtra("targetType", "MUSIC");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.editInput);
        // the comment box's hint and Emoji read on its skin fill
        AccountFixture.assertTextsRead(AccountFixture.layOut(activity).findViewById(R.id.layoutEdit));

        // Spaces only: the screen must reject it with the prompt toast and post nothing, so the
        // server count stays 0.
        input.setText("   ");
        activity.onDone(input);
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.prompt_input_your_comment), toast.getText().toString());
        assertEquals(0, serverCommentCount());

        input.setText("Great track");
        activity.onDone(input);
        // Posting runs asynchronously, so the count is polled until the server holds the one
        // comment.
        waitFor(() -> serverCommentCount() == 1);
        assertEquals(1, serverCommentCount());
        assertEquals("Great track", ApiClient.getMainApi().getTargetComments(0, 20, null, songId, "MUSIC", null)
                .blockingFirst().getComments().get(0).getComment());
    }

    /** The song holds 13 comments; its comments screen shows the first page of 12. */
    private CommentActivity openAfterThirteenComments() throws Exception {
        // Thirteen comments are one more than the first page of 12, so exactly one comment is left
        // for a second page.
        for (int i = 0; i < 13; i++) {
            ApiClient.getMainApi().postComment("Comment " + i, songId, null, "MUSIC").blockingFirst();
        }
        Intent intent = new Intent(MusicApplication.getInstance(), CommentActivity.class)
                .putExtra("targetID", songId).putExtra("targetType", "MUSIC");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.comment_recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Returns only after the first page of 12 is on screen.
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals(12, adapter.getData().size());
        return activity;
    }

    @Test
    public void secondPageKeepsTheServersCommentCount() throws Exception {
        CommentActivity activity = openAfterThirteenComments();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.comment_recycler)).getAdapter();

        // the user scrolls down and the last comment arrives on a second page
        for (int i = 0; i < 200 && adapter.getData().size() < 13; i++) {
            // Pushes the list up every 20th round, at least every 500 ms, to ask for the next
            // page; idling each round lets responses reach the adapter.
            if (i % 20 == 0) {
                AccountFixture.pushUp(activity, AccountFixture.layOut(activity).findViewById(R.id.comment_recycler));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(13, adapter.getData().size());
        // The title must show the server's total of 13 after the second page arrives.
        assertEquals(activity.getString(R.string.comment_counts_dynamic, "13"),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void failedLaterPageLeavesTheFooterRetryable() throws Exception {
        CommentActivity activity = openAfterThirteenComments();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.comment_recycler)).getAdapter();

        // the network drops, then the user scrolls down to the next page
        ApiClient.updateApiHost("http://127.0.0.1:1/");
        // Keeps scrolling and idling for up to 200 rounds until the load-more status turns Fail.
        for (int i = 0; i < 200 && adapter.getLoadMoreModule().getLoadMoreStatus() != LoadMoreStatus.Fail; i++) {
            if (i % 20 == 0) {
                AccountFixture.pushUp(activity, AccountFixture.layOut(activity).findViewById(R.id.comment_recycler));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The loop also exits after 200 rounds without failing, so the final status is checked
        // here.
        assertEquals(LoadMoreStatus.Fail, adapter.getLoadMoreModule().getLoadMoreStatus());
    }
}
