package com.obrerel.ui.play;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;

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
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** The full player screen, opened from the app, shows the playing song. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerCoverActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ServiceController<PlayerService> startService() {
        ApiClient.updateApiHost(server.baseUrl());
        PreferenceUtils.putBoolean("private_policy_and_eula", true);
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        return Robolectric.buildService(PlayerService.class).create();
    }

    @Test
    public void openedFromTheAppShowsThePlayingSong() throws Exception {
        ServiceController<PlayerService> service = startService();
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        playQueueAt(songs, 1);
        deliverCommands(service);
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));

        MusicPlayerCoverActivity screen = Robolectric.buildActivity(MusicPlayerCoverActivity.class,
                new Intent(MusicApplication.getInstance(), MusicPlayerCoverActivity.class)).setup().get();
        waitFor(() -> {
            View name = screen.findViewById(R.id.song_name);
            return name instanceof TextView && songs.get(1).getName().equals(((TextView) name).getText().toString());
        });
        service.destroy();
    }
}
