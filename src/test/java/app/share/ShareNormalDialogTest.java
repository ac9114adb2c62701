package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import app.core.AppFlags;
import app.net.ApiClient;
import stubserver.StubServer;

/** Share a video: the normal dialog's WhatsApp channel fires its intent and the share record reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareNormalDialogTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ApiClient.updateApiHost(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private int serverShareCount(String videoId) {
        return ApiClient.getMainApi().getVideoDetail(videoId, null, null).blockingFirst().getShareCount();
    }

    private static View channel(Dialog dialog, String name) {
        for (int id : new int[]{R.id.rv_share_top, R.id.rv_share_middle, R.id.rv_share_bottom}) {
            RecyclerView list = dialog.findViewById(id);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 400);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no channel " + name);
    }

    @Test
    public void videoIsSharedThroughWhatsApp() throws Exception {
        String cateId = ApiClient.getMainApi().getVideoCates().blockingFirst().getCates().get(0).getCateID();
        Video video = ApiClient.getMainApi().getCategoryVideos(cateId, 0, 1).blockingFirst().getVideos().get(0);
        waitFor(() -> AppFlags.daemonsStopped);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PackageInfo whatsAppPackage = new PackageInfo();
        whatsAppPackage.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsAppPackage);
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);

        Dialog dialog = ShareDialogs.shareVideo(activity, activity.getShareManager(), video, null, null);
        assertTrue(dialog instanceof ShareNormalDialog);
        assertTrue(dialog.isShowing());

        ShadowActivity shadow = shadowOf(activity);
        channel(dialog, activity.getString(R.string.share_whatsapp)).performClick();
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).contains("/share/video/" + video.getVideoID()));
        shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
        waitFor(() -> serverShareCount(video.getVideoID()) == 1);
        assertEquals(1, serverShareCount(video.getVideoID()));
    }
}
