/*
 * Routes links by starting MainActivity through StartFlowTest with a browsable VIEW intent, then
 * reading the first activity that the main screen started. Each test checks that activity's class
 * and the extras taken from the link: ids, the collection type and web URLs. A JUnit rule supplies
 * the account server that every launch uses.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.genre.activity.GenresActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;
import com.obrerel.ui.message.activity.MessageActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.video.activity.DetailVideoActivity;
import com.obrerel.ui.web.WebViewCommonActivity;

import app.net.HostConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link starts the app (at the launcher activity the manifest routes it to) on its page. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** The screen that the main screen opens when the phone starts the app with the link. */
    private Intent opened(String link) {
        // CATEGORY_BROWSABLE matches the intents a browser sends for a tapped link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        MainActivity main = StartFlowTest.launch(server.get(), view, true).get();
        // Returns the first started intent not yet taken, or null if none was started; the
        // callers' getComponent would then throw.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void collectionLinkOpensTheCollectionPage() {
        Intent toCol = opened("bpmain://col/42?colType=5");
        assertEquals(DetailColActivity.class.getName(), toCol.getComponent().getClassName());
        assertEquals("42", toCol.getStringExtra("colID"));
        // colType comes from the query string as an int: colType=5 gives 5, and the 0 passed here
        // is only the default for a missing extra.
        assertEquals(5, toCol.getIntExtra("colType", 0));
    }

    @Test
    public void routeActionLinksOpenTheAccountNotificationsAndGenresScreens() {
        assertEquals(BPAccountActivity.class.getName(),
                opened("bpmain://ra?actionKey=AK_GoToAccountHome").getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(),
                opened("bpmain://ra?actionKey=AK_GoToNotificationsMessages").getComponent().getClassName());
        assertEquals(GenresActivity.class.getName(),
                opened("bpmain://ra?actionKey=AK_GoToMusicGenres").getComponent().getClassName());
    }

    @Test
    public void songLinkPlaysTheSongOnThePlayerScreen() {
        // the playback service that the app starts at its start
        Robolectric.buildService(PlayerService.class).create();
        // The service is created first so that the song link can start playback. The selected
        // track's id must then equal the path segment 1001.
        assertEquals(MusicPlayerCoverActivity.class.getName(), opened("bpmain://music/1001").getComponent().getClassName());
        assertEquals("1001", PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack().getItemID());
    }

    @Test
    public void videoLinkOpensTheVideo() {
        Intent toVideo = opened("bpmain://video/7001");
        assertEquals(DetailVideoActivity.class.getName(), toVideo.getComponent().getClassName());
        assertEquals("7001", toVideo.getStringExtra("videoID"));
    }

    @Test
    public void sharedPlaylistWebLinkOpensThePlaylist() {
        Intent toCol = opened("https://www.webportal.example/share/playlist/4001");
        assertEquals(DetailColActivity.class.getName(), toCol.getComponent().getClassName());
        assertEquals("4001", toCol.getStringExtra("colID"));
    }

    @Test
    public void gameWebLinkOpensTheGamePage() {
        Intent toGame = opened("https://www.streamapp.example/GameCentre/home");
        assertEquals(WebViewCommonActivity.class.getName(), toGame.getComponent().getClassName());
        // Game links keep their whole URL as the url_key extra for the web view.
        assertEquals("https://www.streamapp.example/GameCentre/home", toGame.getStringExtra("url_key"));
    }

    @Test
    public void inviteLinkOpensTheInvitePage() {
        Intent toInvite = opened("bpmain://invite/friends");
        assertEquals(WebViewCommonActivity.class.getName(), toInvite.getComponent().getClassName());
        // The invite path is appended to HostConfig.webHost, so the expected URL follows whatever
        // host is configured.
        assertEquals(HostConfig.webHost + "/friends", toInvite.getStringExtra("url_key"));
    }
}
