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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppFlags;
import app.net.ApiClient;

/** Share a playlist, a podcast and one's own profile through WhatsApp: each share record reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareRecordsTest {
    /**
     * The rule is given an email and a password; the profile share below uses UserManager's
     * current user and uid.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("sharer@example.org", "secret1");
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // The activity is only built once the app's background daemons have stopped.
        AccountFixture.waitFor(() -> AppFlags.daemonsStopped);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // WhatsApp is on the device
        PackageInfo whatsAppPackage = new PackageInfo();
        whatsAppPackage.packageName = "com.whatsapp";
        // Registering the package, its main activity and a launcher filter lets WhatsApp resolve
        // on the device.
        shadowOf(activity.getPackageManager()).installPackage(whatsAppPackage);
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
    }

    /**
     * Searches the view tree depth first for a row of a shown RecyclerView whose name label
     * matches, and returns null if none does. Unlike ShareDialogsTest.tap it does not scroll, so
     * only rows already placed are found.
     */
    private static View channel(View view, String name) {
        // isShown also needs every ancestor to be visible.
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.name);
                if (label != null && name.contentEquals(label.getText())) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = channel(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shares through WhatsApp in the dialog shown, and waits for the server's record of the item. */
    private void shareThroughWhatsApp(Dialog dialog, String itemId) throws InterruptedException {
        assertTrue(dialog.isShowing());
        // The window is laid out first so the lists have rows to search.
        AccountFixture.tap(channel(AccountFixture.layOut(dialog.getWindow()), activity.getString(R.string.share_whatsapp)));
        ShadowActivity shadow = shadowOf(activity);
        // Waits on the for-result queue, since WhatsApp is started for a result.
        AccountFixture.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals("com.whatsapp", sent.intent.getPackage());
        shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
        // Exactly one is expected because each item in the test is shared only once.
        AccountFixture.waitFor(() -> server.get().shareCount(itemId) == 1);
        assertEquals(1, server.get().shareCount(itemId));
    }

    @Test
    public void playlistPodcastAndProfileSharesAreRecorded() throws Exception {
        // Takes the first column of the first group on the music home screen.
        Col home = ApiClient.getMainApi().getMusicHome(false, 6, 0, "").blockingFirst().getGrps().get(0).getCols().get(0);
        ColDetail playlist = ApiClient.getMainApi().getColDetail(0, 20, home.getColID(), null, 0, null, null)
                .blockingFirst().getDetailCol();
        // The test expects column type 1.
        assertEquals(1, playlist.getColType());
        Dialog playlistDialog = ShareDialogs.shareCol(activity, activity.getShareManager(), playlist, null, null);
        assertTrue(playlistDialog instanceof ShareBottomDialog);
        shareThroughWhatsApp(playlistDialog, playlist.getColID());
        // The share count is also read back through the playlist's own detail from the API.
        assertEquals(1, ApiClient.getMainApi().getColDetail(0, 20, playlist.getColID(), null, 0, null, null)
                .blockingFirst().getShareCount());

        ShowDTO show = ApiClient.getMainApi().getMorePodcasts(0, 12, null).blockingFirst().getData().get(0);
        // a show has no share templates: the full-screen dialog without them
        Dialog showDialog = ShareDialogs.shareShow(activity, activity.getShareManager(), show, null, null);
        assertTrue(showDialog instanceof ShareBottomDialog);
        // The show's count is keyed by its show ID.
        shareThroughWhatsApp(showDialog, show.getShowID());

        // The returned dialog is not kept; the latest dialog shown is used instead.
        ShareDialogs.shareUser(activity, activity.getShareManager(), UserManager.getInstance().getUserCopy(), true, null, null);
        // A profile share is recorded under the current user's uid.
        shareThroughWhatsApp(ShadowDialog.getLatestDialog(), UserManager.getInstance().getCurrentUid());
    }
}
