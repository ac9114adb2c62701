package com.obrerel.ui.comment.activity;

import static org.junit.Assert.assertEquals;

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

/** A comment's trends page, opened as the comment list opens it, lists the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentTrendsDetailTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("trends@example.org", "secret1");

    @Test
    public void listsReplies() throws Exception {
        String songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0).getMusicID();
        Comment root = ApiClient.getMainApi().postComment("Root", songId, null, "MUSIC").blockingFirst();
        ApiClient.getMainApi().replyComment("One", null, root.getCommentID()).blockingFirst();
        ApiClient.getMainApi().replyComment("Two", null, root.getCommentID()).blockingFirst();

        Intent intent = new Intent(MusicApplication.getInstance(), CommentTrendsDetailActivity.class);
        intent.putExtra("commentID", root.getCommentID());
        intent.putExtra("targetID", songId + "");
        CommentTrendsDetailActivity activity = Robolectric.buildActivity(CommentTrendsDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        AccountFixture.waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);

        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(2, adapter.getData().size());
        assertEquals("Two", ((Comment) adapter.getData().get(0)).getComment());
    }
}
