/*
 * Drives artist 2001's page as search opens it. One test checks that the songs tab lists the songs
 * the server returns. The other plays the first song, stops it with a media key and plays it again
 * from the play-all button. Both tests launch through ArtistsDetailActivity.launch on a caller and
 * build the page from the intent it started. The playback test uses PlayerServiceTest helpers to
 * hand queued commands to a created PlayerService, read the player's state and selected song, and
 * send media keys.
 */
package com.obrerel.ui.artist.activity;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.pressMediaKey;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static com.obrerel.ui.login.AccountFixture.findText;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.scrolledTo;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Music;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import app.artist.ArtistDetailFragment;
import app.artist.ArtistSongsFragment;
import app.net.ApiClient;

/** An artist's page, opened as the search results open it, lists the artist's songs. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsDetailActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void artistPageListsTheArtistsSongs() throws Exception {
        // A null type asks for the default list; the songs tab must show exactly this response's
        // songs.
        PeopleInfoBean served = ApiClient.getMainApi().getPeopleInfo(null, 2001, 0, 12, null, null).blockingFirst();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistsDetailActivity.launch(caller, "2001", new SourceEvtData("Search", "Search"), 0);
        Intent started = shadowOf(caller).getNextStartedActivity();
        ArtistsDetailActivity activity = Robolectric.buildActivity(ArtistsDetailActivity.class, started).setup().get();

        List<?> shown = null;
        // Polls up to 200 rounds of idle plus 25 ms; shown stays null until an adapter with data
        // is found, and the size check throws if that never happens.
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The song list lives in an ArtistSongsFragment that is a child of the
            // ArtistDetailFragment in frameMain, so the loop walks both fragment managers.
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
            if (page instanceof ArtistDetailFragment) {
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    if (f instanceof ArtistSongsFragment && f.getView() != null) {
                        RecyclerView list = f.getView().findViewById(R.id.recycler_layout);
                        if (list.getAdapter() instanceof BaseQuickAdapter) {
                            shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
                        }
                    }
                }
            }
            Thread.sleep(25);
        }
        // With an empty response the loop would run all 200 rounds and the row checks would prove
        // nothing, so songs must be served.
        assertTrue(served.getMusics().size() > 0);
        assertEquals(served.getMusics().size(), shown.size());
        assertEquals(served.getMusics().get(0).getMusicID(), ((Music) shown.get(0)).getMusicID());
        AccountFixture.assertShowsRows(activity, activity.findViewById(R.id.recycler_layout));
    }

    /** An artist's song that a media key stopped plays again from the page's play-all button. */
    @Test
    public void playAllPlaysTheArtistsStoppedSongAgain() throws Exception {
        // Each media source reports a 30000 ms duration and no preparation delay, so the shadow
        // player can prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The service is only created; after each tap, deliverCommands hands it the commands the
        // page sent.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistsDetailActivity.launch(caller, "2001", new SourceEvtData("Search", "Search"), 0);
        ArtistsDetailActivity activity = Robolectric.buildActivity(ArtistsDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // A one-slot array lets the polling lambda pass the first song back out.
        Music[] first = new Music[1];
        waitFor(() -> {
            RecyclerView list = layOut(activity).findViewById(R.id.recycler_layout);
            List<?> rows = list == null ? null : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
            first[0] = rows == null || rows.isEmpty() ? null : (Music) rows.get(0);
            // Waits until the first row is bound and its title can be found in the list, so the
            // tap below lands on a laid-out row.
            return first[0] != null && findText(list, first[0].getName()) != null;
        });
        View page = layOut(activity);
        tap(scrolledTo(findText(page.findViewById(R.id.recycler_layout), first[0].getName())));
        deliverCommands(service);
        // The song counts as playing once the player is prepared and the service's selected ID
        // matches the tapped song.
        waitFor(() -> player().isPrepared() && first[0].getMusicID().equals(selected()));

        pressMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        // STOP must leave the player unprepared, so the play-all tap starts from a stopped state.
        waitFor(() -> !player().isPrepared());

        // Play-all must select the same first song again and prepare the player a second time.
        tap(layOut(activity).findViewById(R.id.imgbtnPlayAll));
        deliverCommands(service);
        waitFor(() -> player().isPrepared() && first[0].getMusicID().equals(selected()));
        // Destroys the service so its playback does not carry into the next test.
        service.destroy();
    }
}
