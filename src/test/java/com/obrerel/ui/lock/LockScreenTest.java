package com.obrerel.ui.lock;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.deliverCommands;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;

import java.util.Arrays;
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

/** Turning the screen off while a song plays brings up the lock-screen player, which controls it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenPlayer() throws Exception {
        ApiClient.updateApiHost(server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        playQueueAt(songs, 0);
        waitFor(() -> player().isPrepared());

        MusicApplication app = MusicApplication.getInstance();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        String screen = started.getComponent().getClassName();
        assertTrue(screen, Arrays.asList(LockActivity.class.getName(), LockRecommendActivity.class.getName()).contains(screen));

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen);
        Activity lock = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(songs.get(0).getName(), ((TextView) lock.findViewById(R.id.lock_music_name)).getText().toString());

        deliverCommands(service);
        tap(layOut(lock).findViewById(R.id.lock_music_next));
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected()));
        waitFor(() -> songs.get(1).getName().equals(((TextView) lock.findViewById(R.id.lock_music_name)).getText().toString()));
    }
}
