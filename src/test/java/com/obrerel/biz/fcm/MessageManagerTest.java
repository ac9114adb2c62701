/*
 * Runs against the account test server. setUp creates two accounts, has the second follow the
 * first so the server holds a follower message, and logs back in as the first. One test pulls
 * messages with MessageManager, checks that a second pull finds nothing new, feeds the same
 * comment push twice through FcmMessagingService, counts and marks unread messages, and opens the
 * followers screen. The other test sends pushes flagged to pop up, before and after the main
 * screen starts. It then checks each dialog's title, its button's video or store intent, and that
 * no pop-up is left waiting.
 */
package com.obrerel.biz.fcm;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obrerel.kit.widget.BlurCommonDialog.NotificationsDialog;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;
import com.obrerel.ui.message.activity.MessageFollowersActivity;
import com.obrerel.ui.video.activity.DetailVideoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.net.ApiClient;

/** The local message store filled from the server's message/pull and from a push, and its screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        // Both accounts use the same password; the later calls rely on that.
        TudcAuthBean reader = signUpAndLogIn("reader@example.org", true);
        signUpAndLogIn("fan@example.org", true);
        // the fan follows the reader: the server keeps a follower message for the reader
        ApiClient.getUserApi().follow(reader.getUser().getUid(), null).execute();
        // false logs in without creating the account again, so the reader is the current user for
        // the tests.
        signUpAndLogIn("reader@example.org", false);
    }

    private TudcAuthBean signUpAndLogIn(String email, boolean signUp) {
        if (signUp) {
            AccountFixture.createAccount(server.get(), email, "secret1");
        }
        TudcAuthBean auth = ApiClient.getMainApi().loginByEmail(email, "F", "secret1", null, null, null, null, null).blockingFirst();
        // Stores the session and user, so later API calls and the current uid belong to this
        // account.
        UserManager.getInstance().onLoginSuccess(auth, auth.getSessionID(), auth.getUser(), email, "email", null, 1);
        return auth;
    }

    /**
     * Builds the intent the messaging service receives for a push; the JSON data carries the
     * comment that getComment() reads back.
     */
    private static Intent push(String msgID) {
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msgID", msgID)
                .putExtra("cmd", Message.CMD_REPLY_CM)
                .putExtra("content", "Nice song")
                .putExtra("data", "{\"comment\":{\"commentID\":\"c1\",\"comment\":\"Nice song\"}}");
    }

    @Test
    public void pulledAndPushedMessagesAreKeptAndListed() throws Exception {
        MessageManager manager = MessageManager.getInstance();
        String uid = UserManager.getInstance().getCurrentUid();

        // the follower message (the log-in may have pulled it already), then nothing new after
        // the stored cursor
        manager.pull();
        assertEquals(0, manager.pull());
        assertEquals(1, manager.countUnread(uid, Message.MSG_TYPE_MESSAGE_FOLLOWERS));
        // Long.MAX_VALUE as the cursor is a bound no stored message passes, so the newest message
        // comes first.
        assertEquals(Message.CMD_FOLLOWED, manager.queryFollowersMessages(uid, Long.MAX_VALUE + "").get(0).getCmd());

        // a push through the messaging service; the same message again is kept once
        Robolectric.buildService(FcmMessagingService.class, push("900001")).create().startCommand(0, 1);
        Robolectric.buildService(FcmMessagingService.class, push("900001")).create().startCommand(0, 2);

        assertEquals(1, manager.countUnread(uid, Message.MSG_TYPE_MESSAGE_COMMENTS));
        List<Message> comments = manager.queryCommentMessages(uid, Long.MAX_VALUE + "");
        assertEquals(1, comments.size());
        assertEquals("Nice song", comments.get(0).getComment().getComment());
        // A comment push lands only in the comments type, not in likes.
        assertTrue(manager.queryLikesMessages(uid, Long.MAX_VALUE + "").isEmpty());

        // Marking clears the unread count for that type and sets the read flag on the stored
        // message.
        manager.markAsRead(uid, Message.MSG_TYPE_MESSAGE_COMMENTS);
        assertEquals(0, manager.countUnread(uid, Message.MSG_TYPE_MESSAGE_COMMENTS));
        assertTrue(manager.queryCommentMessages(uid, Long.MAX_VALUE + "").get(0).isReaded());

        // the followers screen lists the pulled message
        MessageFollowersActivity activity = Robolectric.buildActivity(MessageFollowersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The list is filled in the background, so this waits until the adapter holds an item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() >= 1);
    }

    /** A push flagged to pop up, whose button opens the video. */
    private static Intent popUp(String msgID, String title, String videoID) {
        // isPop "T" marks the message for a dialog; data gives the button text and a deeplink
        // whose arguments carry the video id.
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msgID", msgID).putExtra("cmd", Message.CMD_VIDEO).putExtra("isPop", "T")
                .putExtra("title", title).putExtra("content", "Watch it now")
                .putExtra("data", "{\"buttonText\":\"Watch\",\"deeplinkData\":{\"actionKey\":\"AK_GoToVideoDetail\","
                        + "\"actionArgs\":{\"videoID\":\"" + videoID + "\"}}}");
    }

    private static Dialog shownPopUp(String title) throws InterruptedException {
        // The title must match too, so a dialog still showing from an earlier push does not count.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NotificationsDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void messagesFlaggedToPopUpShowTheirDialogOnTheMainScreen() throws Exception {
        // The first video of the first category, so the deeplink points at a video the server
        // knows.
        String cate = ApiClient.getMainApi().getVideoCates().blockingFirst().getCates().get(0).getCateID();
        String videoID = ApiClient.getMainApi().getCategoryVideos(cate, 0, 12).blockingFirst().getVideos().get(0).getVideoID();
        // one pushed before the app's start shows when the main screen comes
        Robolectric.buildService(FcmMessagingService.class, popUp("900002", "Kept", videoID)).create().startCommand(0, 1);
        MainActivity main = StartFlowTest.launch(server.get(), true);
        // Cancelling the first pop-up makes way for the next one to be the latest dialog.
        AccountFixture.tap(AccountFixture.layOut(shownPopUp("Kept").getWindow()).findViewById(R.id.bt_cancel));

        // one pushed on the main screen shows at once; its button opens the video
        Robolectric.buildService(FcmMessagingService.class, popUp("900003", "New video", videoID)).create().startCommand(0, 2);
        Dialog dialog = shownPopUp("New video");
        AccountFixture.tap(AccountFixture.layOut(dialog.getWindow()).findViewById(R.id.bt_ok));
        assertFalse(dialog.isShowing());
        // Returns the next activity start made from the main screen.
        Intent opened = AccountFixture.waitForStart(main);
        assertEquals(DetailVideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(videoID, opened.getStringExtra("videoID"));

        // a rate-the-app one shows its text; its button asks the phone for the app's store page
        Robolectric.buildService(FcmMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msgID", "900004").putExtra("cmd", Message.CMD_APP_COMMENT).putExtra("isPop", "T")
                .putExtra("title", "Enjoying the music?").putExtra("content", "Rate us").putExtra("data", "{}"))
                .create().startCommand(0, 3);
        dialog = shownPopUp("Enjoying the music?");
        assertEquals("Rate us", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        AccountFixture.tap(AccountFixture.layOut(dialog.getWindow()).findViewById(R.id.bt_ok));
        Intent store = AccountFixture.waitForStart(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page address is built from the app's package name.
        assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        // All pop-ups have been shown, so none remain waiting.
        assertTrue(MessageManager.getInstance().popMessages.isEmpty());
    }
}
