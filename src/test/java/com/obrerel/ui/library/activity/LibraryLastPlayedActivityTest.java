package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.galviza.obrerel.lite.service.PlayerServiceTest;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.login.AccountFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import app.net.ApiClient;

/** Recently played lists a song once it has been played. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLastPlayedActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        // MediaInfo(3000, 0) gives each data source a 3000 ms length and no preparation delay, so
        // the shadow player can prepare any song without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void playedSongIsListed() throws Exception {
        // The first response of the stream is read, and its data list is the queue played below.
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 3).blockingFirst().getData().data;
        PlayerServiceTest.playQueueAt(songs, 1);
        String played = songs.get(1).getItemID();
        // Both conditions are needed: the song must be the selected item and also be prepared, so
        // that it counts as played before the page reads its history.
        PlayerServiceTest.waitFor(() -> PlayerServiceTest.player().isPrepared() && played.equals(PlayerServiceTest.selected()));

        MusicApplication app = MusicApplication.getInstance();
        LibraryLastPlayedActivity.launch(app, new SourceEvtData("Library", "Library"));
        // launch only starts an intent on the application, which Robolectric records instead of
        // running, so the activity is built from that recorded intent with whatever extras launch
        // put in.
        Intent started = shadowOf(app).getNextStartedActivity();
        LibraryLastPlayedActivity activity = Robolectric.buildActivity(LibraryLastPlayedActivity.class, started).setup().get();
        // Runs the main-thread work the page posted while loading, so the adapter holds its rows
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<?> shown = ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).getData();
        assertTrue(shown.size() > 0);
        // Only one song was played, so it must be at index 0.
        assertEquals(played, ((Music) shown.get(0)).getMusicID());
    }
}
