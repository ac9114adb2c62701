/*
 * Seeds a root comment with three replies through the API, opens the song's comments and taps the
 * view-all link on the row of the reply "Three". The started CommentTrendsDetailActivity is then
 * built from the recorded intent and must list three rows with that reply first. The row's adapter
 * position is derived from its data index plus the header count, because
 * findViewHolderForAdapterPosition counts header views and getData does not.
 */
package com.obrerel.ui.comment.activity;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Comment;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** A song's comment list shows the replies; "view all" of a reply in a thread of three opens the thread's trends page. */
@RunWith(RobolectricTestRunner.class)
public class CommentTrendsDetailTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("trends@example.org", "secret1");

    @Test
    public void viewAllOfAReplyListsItsThread() throws Exception {
        String songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0).getMusicID();
        Comment root = ApiClient.getMainApi().postComment("Root", songId, null, "MUSIC").blockingFirst();
        // Replies are posted in the order One, Two, Three, so Three is the newest.
        ApiClient.getMainApi().replyComment("One", null, root.getCommentID()).blockingFirst();
        ApiClient.getMainApi().replyComment("Two", null, root.getCommentID()).blockingFirst();
        ApiClient.getMainApi().replyComment("Three", null, root.getCommentID()).blockingFirst();

        Intent intent = new Intent(MusicApplication.getInstance(), CommentActivity.class)
                .putExtra("targetID", songId).putExtra("targetType", "MUSIC");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.comment_recycler);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // At least four rows: the root and its three replies.
        waitUntil(() -> rows.getData().size() >= 4);
        // -1 marks not found; the loop condition stops at the first match.
        int newest = -1;
        for (int i = 0; i < rows.getData().size() && newest < 0; i++) {
            if ("Three".equals(((Comment) rows.getData().get(i)).getComment())) {
                // The data index shifts by the header views: with one header, data index 3 sits at
                // adapter position 4.
                newest = rows.getHeaderLayoutCount() + i;
            }
        }
        // Scrolling and then laying out gives the row a view holder; an off-screen row has none
        // and the lookup would return null.
        list.scrollToPosition(newest);
        AccountFixture.layOut(comments);
        AccountFixture.tap(AccountFixture.scrolledTo(list.findViewHolderForAdapterPosition(newest).itemView.findViewById(R.id.view_all_trend_layout)));

        Intent started = shadowOf(comments).getNextStartedActivity();
        assertEquals(CommentTrendsDetailActivity.class.getName(), started.getComponent().getClassName());
        CommentTrendsDetailActivity trends = Robolectric.buildActivity(CommentTrendsDetailActivity.class, started).setup().get();
        BaseQuickAdapter<?, ?> thread = (BaseQuickAdapter<?, ?>) ((RecyclerView) trends.findViewById(R.id.recycler)).getAdapter();
        // Three rows, the number of replies posted on the root.
        waitUntil(() -> thread.getData().size() == 3);
        AccountFixture.assertShowsRows(trends, trends.findViewById(R.id.recycler));
        // The tapped reply, the newest, is the first row.
        assertEquals("Three", ((Comment) thread.getData().get(0)).getComment());
    }
}
