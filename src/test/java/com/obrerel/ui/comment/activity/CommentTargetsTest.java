/*
 * Posts comments through CommentActivity on three target types, building each intent with the same
 * extras the corresponding menu passes. Each post is checked by the target's comment count on the
 * server. All posts come from the one account given to the rule, so they share the app's interval
 * between posts. Toast counts mark progress: one per accepted post and one for the refused post,
 * which is why the expected count steps 1, 3, 4.
 */
package com.obrerel.ui.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiClient;

/** Comments on a playlist, a show and an episode, opened as their menus open them; a second post within ten seconds is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentTargetsTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("critic@example.org", "secret1");

    /**
     * Returns the response's count field, not the length of its list.
     */
    private static int serverCount(String targetId, String type) {
        return ApiClient.getMainApi().getTargetComments(0, 20, null, targetId, type, null).blockingFirst().getCommentCount();
    }

    /** Opens the comments of the target with the extras its menu puts, and posts the text. */
    private static void post(Intent intent, String text) {
        // setup() resumes the screen; idle() then runs queued main-looper work so the input is
        // ready before text is set.
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = activity.findViewById(R.id.editInput);
        input.setText(text);
        // Calls the send handler directly with the input view instead of tapping a button.
        activity.onDone(input);
    }

    private static Intent comments(String targetId, String type) {
        return new Intent(MusicApplication.getInstance(), CommentActivity.class)
                .putExtra("targetID", targetId).putExtra("targetType", type);
    }

    /** Waits out the ten seconds the app keeps between two posts (its clock is the real one). */
    private static void waitOutPostInterval() throws InterruptedException {
        // 10.5 s, half a second past the interval, so the next post is not refused on the
        // boundary.
        Thread.sleep(10_500);
    }

    @Test
    public void playlistShowAndEpisodeCommentsArePosted() throws Exception {
        // The first column of the first group on the music home; its colType is carried as an
        // extra on top of the id and type.
        Col playlist = ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps().get(0).getCols().get(0);
        post(comments(playlist.getColID(), "COL").putExtra("colType", playlist.getColType()), "Lovely playlist");
        // the app confirms the post (and starts its ten seconds between posts)
        AccountFixture.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, serverCount(playlist.getColID(), "COL"));

        ShowDTO show = ApiClient.getMainApi().getMorePodcasts(0, 12, null).blockingFirst().getData().get(0);
        // Sent within ten seconds of the playlist post, so it must be refused; the numeric show id
        // is turned into the string extra by concatenation.
        post(comments("" + show.getShowID(), "SHOW"), "Great show");
        // The refusal text is read from the first child of the latest toast's custom view.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(MusicApplication.getInstance().getString(R.string.many_time), toast.getText().toString());
        // The refused post never reached the server.
        assertEquals(0, serverCount(show.getShowID(), "SHOW"));

        waitOutPostInterval();
        post(comments("" + show.getShowID(), "SHOW"), "Great show");
        // Third toast: the playlist post's, the refusal's and this one's.
        AccountFixture.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(1, serverCount(show.getShowID(), "SHOW"));

        // The show's detail is fetched by its id; its first episode becomes the third target.
        String episodeId = ApiClient.getMainApi().getShowDetail(show.getShowID(), 0, -1, null).blockingFirst()
                .getData().getEpisodeList().get(0).getEpisodeID();
        waitOutPostInterval();
        post(comments(episodeId, "EPISODE"), "Best episode yet");
        // Fourth toast confirms the episode post.
        AccountFixture.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(1, serverCount(episodeId, "EPISODE"));
    }
}
