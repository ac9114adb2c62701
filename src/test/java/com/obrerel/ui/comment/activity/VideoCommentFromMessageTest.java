/*
 * Builds a likes message through real server calls: the reader posts a video comment, the fan
 * likes it, and the reader's messages are pulled until one unread like is counted. The test then
 * opens the likes screen, taps its first row and builds CommentActivity from the recorded intent.
 * It checks that the video's name shows in the top info before posting a second comment. Accounts
 * are switched with AccountFixture.logIn, so each API call runs as whichever account logged in
 * last.
 */
package com.obrerel.ui.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.model.Comment;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.message.activity.MessageLikesActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** A like on the reader's video comment, tapped in the likes messages, opens the video's comments with the video on top; a comment is posted there. */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentFromMessageTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    /**
     * The first video of the first category, used for the comment, the top info check and the
     * server count.
     */
    private Video video;

    @Before
    public void setUp() throws Exception {
        AccountFixture.createAccount(server.get(), "reader@example.org", "secret1");
        AccountFixture.createAccount(server.get(), "fan@example.org", "secret1");
        AccountFixture.logIn("reader@example.org", "secret1");
        String cateId = ApiClient.getMainApi().getVideoCates().blockingFirst().getCates().get(0).getCateID();
        video = ApiClient.getMainApi().getCategoryVideos(cateId, 0, 1).blockingFirst().getVideos().get(0);
        // The reader's own comment, which the fan then likes.
        Comment mine = ApiClient.getMainApi().postComment("Great clip", video.getVideoID(), null, "VIDEO").blockingFirst();
        AccountFixture.logIn("fan@example.org", "secret1");
        // execute() completes the like before the switch back to the reader.
        ApiClient.getUserApi().likeComment(mine.getCommentID()).execute();
        AccountFixture.logIn("reader@example.org", "secret1");
        // the reader's messages are pulled, as a refresh of the message screens does
        String uid = UserManager.getInstance().getCurrentUid();
        // Pulls again on each check, since the like may only reach the message store on a later
        // pull.
        AccountFixture.waitFor(() -> {
            MessageManager.getInstance().pullNow();
            // Exactly one unread likes message: the fan's single like.
            return MessageManager.getInstance().countUnread(uid, Message.MSG_TYPE_MESSAGE_LIKES) == 1;
        });
    }

    /**
     * The video's comment count on the server; it starts at 1 from setUp's comment.
     */
    private int serverCount() {
        return ApiClient.getMainApi().getTargetComments(0, 20, null, video.getVideoID(), "VIDEO", null)
                .blockingFirst().getCommentCount();
    }

    @Test
    public void likeMessageOpensTheVideoCommentsAndACommentIsPosted() throws Exception {
        MessageLikesActivity likes = Robolectric.buildActivity(MessageLikesActivity.class).setup().get();
        RecyclerView list = likes.findViewById(R.id.recycler);
        // Rows load asynchronously; the adapter may still be null until then.
        AccountFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Laying out creates the row views, so getChildAt(0) returns the first row.
        AccountFixture.layOut(likes);
        AccountFixture.tap(list.getChildAt(0).findViewById(R.id.private_msg_item_layout));
        Intent opened = shadowOf(likes).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        // The intent must carry VIDEO as the target type for the comments to open on the video.
        assertEquals("VIDEO", opened.getStringExtra("targetType"));

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
        // The top info view may not exist until the video loads, hence the null check.
        AccountFixture.waitFor(() -> {
            TextView top = comments.findViewById(R.id.tv_top_info_name);
            return top != null && video.getName().contentEquals(top.getText());
        });
        assertEquals(video.getName(), ((TextView) comments.findViewById(R.id.tv_top_info_name)).getText().toString());

        EditText input = comments.findViewById(R.id.editInput);
        input.setText("Love this video");
        comments.onDone(input);
        // Two: setUp's comment and this one.
        AccountFixture.waitFor(() -> serverCount() == 2);
        assertEquals(2, serverCount());
    }
}
