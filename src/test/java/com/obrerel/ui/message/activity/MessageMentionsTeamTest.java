/*
 * Opens the message screens the way the app's action routes do, and checks what each lists.
 * `setUp` waits until the log-in has stored the server's team welcome message. `open` hands an
 * action key to `WebActionRouter` from a bare host activity, builds the screen it started, waits
 * for the list, and checks its layout and pull-to-refresh. The mention and link messages arrive as
 * pushes delivered straight to `FcmMessagingService`. The last test checks that paging by
 * scrolling lists each of 30 mentions exactly once, even when 25 of them share one timestamp.
 */
package com.obrerel.ui.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.fcm.FcmMessagingService;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.ActionData;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.web.WebActionRouter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The team's welcome message (from the server), a pushed mention and a pushed link, each on its screen as the app's action routes open them. */
@RunWith(RobolectricTestRunner.class)
public class MessageMentionsTeamTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("reader@example.org", "secret1");

    @Before
    public void setUp() throws Exception {
        // the log-in pulls the server's messages into the store
        String uid = UserManager.getInstance().getCurrentUid();
        // Waits for exactly one unread team message for this uid, so the team screen's count below
        // is fixed before any screen opens.
        AccountFixture.waitFor(() -> MessageManager.getInstance().countUnread(uid, Message.MSG_TYPE_MESSAGE_BOOM_PLAY_TEAM) == 1);
    }

    /** Opens the screen the action key routes to and returns the messages it lists. */
    private static BaseQuickAdapter<?, ?> open(String actionKey, Class<? extends Activity> screen) throws InterruptedException {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Only the action key is given, as JSON in the form the app's actions carry; the
        // `SourceEvtData` labels the event's source.
        WebActionRouter.handleAction(host, ActionData.fromJson("{\"actionKey\":\"" + actionKey + "\"}"), new SourceEvtData("Test", "Test"));
        // Takes the intent the router started, so the screen is built from it, with its extras, as
        // the phone would build it.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        AccountFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // laid out as on a phone, the list shows its rows with no blank beside it, and a pull down on them starts the refresh
        assertFalse(AccountFixture.rows(AccountFixture.layOut(activity), list.getAdapter().getClass()).isEmpty());
        assertEquals(0, AccountFixture.blankBeside(activity.findViewById(R.id.lay_refresh)));
        AccountFixture.pullDown(activity, list);
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.lay_refresh)).isRefreshing());
        // Returns the adapter, so callers can read its messages and its `RecyclerView`.
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    @Test
    public void loggedOutTeamAndMentionsScreensAskForALogIn() throws Exception {
        // Logged out before any screen opens, so each screen should show its no-login layout
        // instead of a list.
        UserManager.getInstance().logout(true, false);
        for (Class<? extends Activity> screen : Arrays.asList(MessageObreRelActivity.class, MessageMentionsActivity.class)) {
            // Each screen is reached through its own action key.
            String key = screen == MessageObreRelActivity.class ? "AK_GoToNotificationsObrerelTeam" : "AK_GoToNotificationsMention";
            BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
            WebActionRouter.handleAction(host, ActionData.fromJson("{\"actionKey\":\"" + key + "\"}"), new SourceEvtData("Test", "Test"));
            Activity activity = Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
            // Laid out first, since `isShown` is only true for a view whose parents are attached
            // and visible.
            assertTrue(AccountFixture.layOut(activity).findViewById(R.id.no_login_layout).isShown());
        }
    }

    @Test
    public void teamMentionsAndNotificationsScreensListTheirMessages() throws Exception {
        BaseQuickAdapter<?, ?> team = open("AK_GoToNotificationsObrerelTeam", MessageObreRelActivity.class);
        assertEquals(1, team.getData().size());
        // The server's welcome message is stored with the `CMD_USER` command.
        assertEquals(Message.CMD_USER, ((Message) team.getData().get(0)).getCmd());

        // Built as Firebase delivers a data message: the messaging-event action, with the
        // message's fields as string extras.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msgID", "900002").putExtra("cmd", "CMD_BUZZ_MENTIONS")
                .putExtra("content", "Ada mentioned you");
        // `create` and then `startCommand` hand the intent to the service as the system would, so
        // it stores the message before the screen opens.
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);
        BaseQuickAdapter<?, ?> mentions = open("AK_GoToNotificationsMention", MessageMentionsActivity.class);
        assertEquals(1, mentions.getData().size());
        assertEquals("Ada mentioned you", ((Message) mentions.getData().get(0)).getContent());

        Intent link = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msgID", "900003").putExtra("cmd", "CMD_LINK").putExtra("content", "New in the app");
        Robolectric.buildService(FcmMessagingService.class, link).create().startCommand(0, 1);
        // The link message is expected on the content notifications screen; its first row is the
        // pushed text.
        BaseQuickAdapter<?, ?> content = open("AK_GoToNotificationsContent", MessageActivity.class);
        assertEquals("New in the app", ((Message) content.getData().get(0)).getContent());
    }

    @Test
    public void mentionsSentInOneMomentAreAllListedOnceWhenScrolledToTheEnd() throws Exception {
        // 25 mentions the server stamped with one time, more than a page of 20, then 5 older ones
        for (int i = 0; i < 30; i++) {
            // For `i` from 0 to 24, `max(0, i-24)` is 0, so all 25 share one timestamp; `i` from
            // 25 to 29 subtracts 1 to 5 ms, making them older. Each delivery gets its own start
            // id, `i+1`.
            Robolectric.buildService(FcmMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .putExtra("msgID", String.valueOf(910000 + i)).putExtra("cmd", "CMD_BUZZ_MENTIONS").putExtra("content", "Mention " + i)
                    .putExtra("timestamp", String.valueOf(1700000000000L - Math.max(0, i - 24)))).create().startCommand(0, i + 1);
        }
        BaseQuickAdapter<?, ?> mentions = open("AK_GoToNotificationsMention", MessageMentionsActivity.class);
        RecyclerView list = mentions.getRecyclerView();
        Activity screen = (Activity) list.getContext();
        // Waits until the first page's refresh has ended before pushing up for more.
        AccountFixture.waitFor(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.lay_refresh)).isRefreshing());
        // Up to 8 push-ups, stopping as soon as all 30 are listed; each is followed by frames so
        // the screen can react.
        for (int i = 0; i < 8 && mentions.getData().size() < 30; i++) {
            AccountFixture.pushUp(screen, list);
            AccountFixture.frames(screen);
        }
        AccountFixture.waitFor(() -> mentions.getData().size() >= 30);
        // The message ids are collected in a set: 30 rows with 30 distinct ids means every mention
        // is listed and none twice.
        Set<Long> ids = new HashSet<>();
        for (Object message : mentions.getData()) {
            ids.add(((Message) message).getMsgID());
        }
        assertEquals(30, mentions.getData().size());
        assertEquals(30, ids.size());
    }
}
