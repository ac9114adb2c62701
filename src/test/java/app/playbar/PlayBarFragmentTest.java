package app.playbar;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.net.ApiClient;
import stubserver.StubServer;

/** The mini play bar of the main screen shows the playing song and pauses and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class PlayBarFragmentTest {
    /**
     * One stub server is started for the whole class and stopped after its last test.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The bar's pager stands on the selected song's page (after one leading page) and that page names it. */
    private static boolean shows(View bar, int index, String name) {
        // Scans every page the pager currently holds, not only the current one, for a music_name
        // label equal to the name.
        ViewPager pager = bar.findViewById(R.id.bottom_viewpager);
        boolean named = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.music_name);
            named |= text != null && name.equals(text.getText().toString());
        }
        // With one leading page, song index 1 sits on pager item 2.
        return pager.getCurrentItem() == index + 1 && named;
    }

    @Test
    public void showsThePlayingSongAndTogglesPlayback() throws Exception {
        // The launcher intent takes the app's start flow to the main screen, which is where the
        // bar lives.
        MainActivity main = StartFlowTest.launch(server, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true).get();
        // Every media source gets a 30 000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        // Plays the second song, so the expected pager item is offset from zero.
        playQueueAt(songs, 1);
        deliverCommands(service);
        // The wait needs both conditions: a prepared player alone does not prove that song 1 is
        // the selected track.
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));

        PlayBarFragment bar = (PlayBarFragment) main.getSupportFragmentManager().findFragmentByTag("PlayCtrlBarFragment");
        View root = bar.getView();
        // Layout runs inside the wait because the pager only gets its pages after it has been laid
        // out.
        waitFor(() -> layOut(main) != null && shows(root, 1, songs.get(1).getName()));

        // Queued service starts are drained and the screen laid out again before each tap, so the
        // tap hits a button drawn for the current state.
        deliverCommands(service);
        layOut(main);
        tap(root.findViewById(R.id.bottom_play_button));
        // The first tap pauses, which leaves the player unprepared.
        waitFor(() -> !player().isPrepared());
        deliverCommands(service);
        layOut(main);
        tap(root.findViewById(R.id.bottom_play_button));
        // Delivered after the second tap, so that any start command the tap queued reaches the
        // service before the wait.
        deliverCommands(service);
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));
        // Destroyed here because the service was built in this test rather than in a shared setup.
        service.destroy();
    }
}
