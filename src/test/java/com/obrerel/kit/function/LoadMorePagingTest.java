/*
 * Logs in an account and posts fifteen comments on the first trending song, then opens the comment
 * screen for that song and watches its adapter's data and load-more module. The first load fills
 * twelve rows. Scrolling to the last position requests the next page, and the asserts then check
 * the row order and the footer's state.
 */
package com.obrerel.kit.function;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Comment;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** A song's comment list pages with the load-more footer: 12 comments, then the rest, then the end. */
@RunWith(RobolectricTestRunner.class)
public class LoadMorePagingTest {
    private static final String EMAIL = "pager@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    /**
     * Music id of the first trending song, read in setUp and used as the comment target and the
     * screen's targetID extra.
     */
    private String songId;

    @Before
    public void setUp() throws Exception {
        AccountFixture.createAccount(server.get(), EMAIL, "secret1");
        TudcAuthBean auth = ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null).blockingFirst();
        // Stores the session through the user manager, as the login screens would, before any
        // comment is posted.
        UserManager.getInstance().onLoginSuccess(auth, auth.getSessionID(), auth.getUser(), EMAIL, "byEmail", null, 0);
        songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0).getMusicID();
        // Fifteen comments give one full page of twelve and a second page of three, which is the
        // split the test expects.
        for (int i = 1; i <= 15; i++) {
            ApiClient.getMainApi().postComment("Comment " + i, songId, null, "MUSIC").blockingFirst();
        }
    }

    @Test
    public void commentsLoadPageByPageUntilTheEnd() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), CommentActivity.class)
                .putExtra("targetID", songId).putExtra("targetType", "MUSIC");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.comment_recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        BaseLoadMoreModule loadMore = adapter.getLoadMoreModule();
        // The list fills asynchronously, so the test polls until twelve rows are present before
        // asserting.
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals(12, adapter.getData().size());
        assertTrue(loadMore.getLoadMoreView() instanceof LoadMoreFooterView);

        // scrolling to the footer asks for the next page
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 15);
        assertEquals(15, adapter.getData().size());
        // Index 14 is the last of the fifteen rows, and it must hold "Comment 1", the first one
        // posted, so the oldest comment comes last.
        assertEquals("Comment 1", ((Comment) adapter.getData().get(14)).getComment());

        // the last page ends paging: the footer is in its end state and hidden, as the screen asks
        assertEquals(LoadMoreStatus.End, loadMore.getLoadMoreStatus());
        assertFalse(loadMore.hasLoadMoreView());
    }
}
