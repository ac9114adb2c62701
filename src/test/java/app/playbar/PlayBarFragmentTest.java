package app.playbar;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.guide.NewGuidePageActivity;
import com.obrerel.ui.main.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.AppInitializer;
import app.net.ApiClient;
import app.net.HostConfig;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** The mini play bar of the main screen shows the playing song and pauses and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class PlayBarFragmentTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The launcher's route to the main screen, as StartFlowTest.launch goes it on a later start. */
    private static MainActivity launch() {
        String host = "\"http://127.0.0.1:" + server.port() + "\"";
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"msg\":[" + host
                + "],\"log\":[" + host + "],\"upload\":[" + host + "],\"source\":[" + host + "]}");
        HostConfig.initHosts();
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        AppInitializer.getInstance().enabled = true;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(ControllerActivity.class, launcher).setup().get();
        current.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        boolean accepted = false;
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!accepted && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_ok) != null) {
                dialog.findViewById(R.id.bt_ok).performClick();
                accepted = true;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    return Robolectric.buildActivity(MainActivity.class, next).setup().get();
                }
                current = Robolectric.buildActivity(NewGuidePageActivity.class, next).setup().get();
                current.findViewById(R.id.skip).performClick();
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("MainActivity was not reached");
    }

    /** The bar's pager stands on the selected song's page (after one leading page) and that page names it. */
    private static boolean shows(View bar, int index, String name) {
        ViewPager pager = bar.findViewById(R.id.bottom_viewpager);
        boolean named = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.music_name);
            named |= text != null && name.equals(text.getText().toString());
        }
        return pager.getCurrentItem() == index + 1 && named;
    }

    @Test
    public void showsThePlayingSongAndTogglesPlayback() throws Exception {
        MainActivity main = launch();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        playQueueAt(songs, 1);
        deliverCommands(service);
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));

        PlayBarFragment bar = (PlayBarFragment) main.getSupportFragmentManager().findFragmentByTag("PlayCtrlBarFragment");
        View root = bar.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 200);
        waitFor(() -> shows(root, 1, songs.get(1).getName()));

        deliverCommands(service);
        root.findViewById(R.id.bottom_play_button).performClick();
        waitFor(() -> !player().isPrepared());
        deliverCommands(service);
        root.findViewById(R.id.bottom_play_button).performClick();
        deliverCommands(service);
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));
        service.destroy();
    }
}
