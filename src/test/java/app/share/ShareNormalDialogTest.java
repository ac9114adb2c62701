package app.share;

import static app.share.ShareDialogsTest.installWhatsApp;
import static app.share.ShareDialogsTest.tap;
import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.Video;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.core.AppFlags;
import app.net.ApiClient;

/** Share a video: the normal dialog's WhatsApp channel fires its intent and the share record reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareNormalDialogTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Reads the count from the server's video detail each time, so the wait below polls the
     * server.
     */
    private int serverShareCount(String videoId) {
        return ApiClient.getMainApi().getVideoDetail(videoId, null, null).blockingFirst().getShareCount();
    }

    @Test
    public void videoIsSharedThroughWhatsApp() throws Exception {
        String cateId = ApiClient.getMainApi().getVideoCates().blockingFirst().getCates().get(0).getCateID();
        // Fetches a single video of that category and takes it.
        Video video = ApiClient.getMainApi().getCategoryVideos(cateId, 0, 1).blockingFirst().getVideos().get(0);
        waitFor(() -> AppFlags.daemonsStopped);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Without an installed WhatsApp the channel would have nothing to start.
        installWhatsApp(activity);

        Dialog dialog = ShareDialogs.shareVideo(activity, activity.getShareManager(), video, null, null);
        assertTrue(dialog instanceof ShareNormalDialog);
        assertTrue(dialog.isShowing());

        ShadowActivity shadow = shadowOf(activity);
        // The channel may sit in any of the top, middle or bottom lists; they are searched in that
        // order.
        tap(dialog, activity.getString(R.string.share_whatsapp), () -> shadow.peekNextStartedActivity() != null,
                dialog.findViewById(R.id.rv_share_top), dialog.findViewById(R.id.rv_share_middle), dialog.findViewById(R.id.rv_share_bottom));
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals("com.whatsapp", sent.intent.getPackage());
        // The shared text must carry the video's own share link.
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).contains("/share/video/" + video.getVideoID()));
        shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
        // The count reaches one only after the OK result is delivered.
        waitFor(() -> serverShareCount(video.getVideoID()) == 1);
        assertEquals(1, serverShareCount(video.getVideoID()));
    }
}
