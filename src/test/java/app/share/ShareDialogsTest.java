package app.share;

import static com.obrerel.ui.login.AccountFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.login.AccountFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import app.core.AppFlags;
import app.net.ApiClient;

/** Share a song: the dialog lists its channels; copy link, "more", WhatsApp and Facebook each do their part. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @After
    public void tearDown() {
        // Clears the Facebook test account, so a later test does not start signed in.
        LoginManager.setAccountForTest(null);
    }

    /**
     * Reads a song's share count back from the server by searching the first 50 trending songs. It
     * throws if the song is not among them.
     */
    private long serverShareCount(String musicId) {
        for (MusicFile song : ApiClient.getMainApi().getTrendingSongs(0, 0, 50).blockingFirst().getData().data) {
            if (song.getMusicID().equals(musicId)) return song.getShareCount();
        }
        throw new AssertionError("song not served: " + musicId);
    }

    /** WhatsApp is on the device. */
    static void installWhatsApp(Activity activity) {
        // Installs the package, registers its main activity and gives that activity a launcher
        // filter, so the package manager can resolve it.
        PackageInfo whatsAppPackage = new PackageInfo();
        whatsAppPackage.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsAppPackage);
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
    }

    /** Taps the channel in the dialog's lists, laid out and scrolled to it as a finger does, then lets the share run (the channel is handed the content off the main thread). */
    static void tap(Dialog dialog, String name, BooleanSupplier done, RecyclerView... lists) throws InterruptedException {
        // Lists are searched in the order given, so the first row with a matching label wins.
        for (RecyclerView list : lists) {
            // A list without an adapter is skipped. The count is re-read each pass.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // Each position is scrolled to and the window laid out before lookup, because a
                // RecyclerView only has views for rows it has placed.
                list.scrollToPosition(i);
                AccountFixture.layOut(dialog.getWindow());
                // findViewByPosition gives null for a row that is still not placed; such rows are
                // passed over.
                View row = list.getLayoutManager().findViewByPosition(i);
                if (row != null && name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                    AccountFixture.tap(row);
                    // Waits for the caller's condition before returning, since the channel does
                    // its work off the main thread.
                    waitFor(done);
                    return;
                }
            }
        }
        // Reached only when no list holds a row with that label.
        throw new AssertionError("no channel " + name);
    }

    private static RecyclerView channels(Dialog sheet) {
        // The channel list lies inside the sheet's bottom view.
        return sheet.findViewById(R.id.shareDialogBottomView).findViewById(R.id.rv_share);
    }

    @Test
    public void songIsSharedThroughItsChannels() throws Exception {
        MusicFile song = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0);
        // The activity is only built once the app's background daemons have stopped.
        waitFor(() -> AppFlags.daemonsStopped);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // WhatsApp must resolve for its channel to start an intent for it.
        installWhatsApp(activity);

        Dialog dialog = ShareDialogs.shareMusic(activity, activity.getShareManager(), song, null, null);
        assertTrue(dialog instanceof ShareBottomDialog);
        assertTrue(dialog.isShowing());
        // The sheet is expected to list six channels for this song.
        assertEquals(6, channels(dialog).getAdapter().getItemCount()); // WhatsApp, Facebook, Instagram, text, copy link, more

        // each channel closes the sheet: the user opens it again for the next
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A primary clip on the clipboard is the sign that the copy has finished.
        tap(dialog, activity.getString(R.string.copy_url), clipboard::hasPrimaryClip, channels(dialog));
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link is printed as the failure message.
        assertTrue(link, link.contains("/share/music/") && link.endsWith("srModel=COPYLINK&srList=ANDROID"));

        ShadowActivity shadow = shadowOf(activity);
        dialog = ShareDialogs.shareMusic(activity, activity.getShareManager(), song, null, null);
        // peekNextStartedActivity does not consume the intent, so the wait leaves it for
        // getNextStartedActivity.
        tap(dialog, activity.getString(R.string.share_more), () -> shadow.peekNextStartedActivity() != null, channels(dialog));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The "more" chooser carries a link with the same srModel as copy link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("srModel=COPYLINK"));

        dialog = ShareDialogs.shareMusic(activity, activity.getShareManager(), song, null, null);
        tap(dialog, activity.getString(R.string.share_whatsapp), () -> shadow.peekNextStartedActivity() != null, channels(dialog));
        // WhatsApp is started for a result, so its intent is taken from the for-result queue.
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertNotNull(sent);
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).contains("srModel=byWH"));
        // The share count is only awaited after an OK result has been delivered for the WhatsApp
        // intent.
        shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
        // One share so far: the copy link and "more" shares leave the server count at zero.
        waitFor(() -> serverShareCount(song.getMusicID()) == 1);
        assertEquals(1, serverShareCount(song.getMusicID()));

        // Facebook through its stand-in, with an account signed in on the device
        LoginManager.setAccountForTest("fb-token");
        dialog = ShareDialogs.shareMusic(activity, activity.getShareManager(), song, null, null);
        // No activity is expected here; the server count reaching 2 is the sign that the Facebook
        // share is done.
        tap(dialog, activity.getString(R.string.share_facebook), () -> serverShareCount(song.getMusicID()) == 2, channels(dialog));
        assertEquals(2, serverShareCount(song.getMusicID()));
    }

    @Test
    public void songCardSentByTextCarriesTheMessage() throws Exception {
        // WhatsApp is not installed in this test; the text channel does not need it.
        MusicFile song = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0);
        waitFor(() -> AppFlags.daemonsStopped);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // the user swipes from the plain card to the album card, then sends it by text
        Dialog dialog = ShareDialogs.shareMusic(activity, activity.getShareManager(), song, null, null);
        ((androidx.viewpager.widget.ViewPager) dialog.findViewById(R.id.viewPager)).setCurrentItem(1);
        tap(dialog, activity.getString(R.string.via_text), () -> shadow.peekNextStartedActivity() != null, channels(dialog));
        // Text is sent through a chooser, so the message is the intent wrapped in its
        // EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The card is attached as a stream extra, and the message body travels in "sms_body".
        assertNotNull("no card attached", send.getParcelableExtra(Intent.EXTRA_STREAM));
        String body = send.getStringExtra("sms_body");
        assertNotNull("no message text", body);
        assertTrue(body, body.contains("srModel=byTEXT"));
    }
}
