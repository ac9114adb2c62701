/*
 * Starts one local StubServer for the class and points the API host at it. It fakes media
 * durations, creates PlayerService and lists it as a running service. It then puts the app's
 * widget on a shadow home screen, plays two trending songs and checks that the widget's title
 * follows the player, including after its next button is clicked.
 */
package com.obrerel.biz.remote;

import static com.galviza.obrerel.lite.service.PlayerServiceTest.player;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.playQueueAt;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.selected;
import static com.galviza.obrerel.lite.service.PlayerServiceTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;

import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.net.ApiClient;
import stubserver.StubServer;

/** The home-screen widget shows the playing song and its buttons control the player. */
@RunWith(RobolectricTestRunner.class)
public class BoomWidgetTest {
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
    public void theWidgetShowsTheSongAndItsNextButtonSkips() throws Exception {
        MusicApplication app = MusicApplication.getInstance();
        ApiClient.updateApiHost(server.baseUrl());
        // Every media source reports a 4000 ms duration and no preparation delay, so songs prepare
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Robolectric.buildService(PlayerService.class).create();
        // the system lists the running playback service
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PlayerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget of the app's provider with its layout; getViewFor returns the view
        // built for that id.
        int id = widgets.createWidget(BoomWidget_tower.class, R.layout.boom_widget_layout);
        View widget = widgets.getViewFor(id);

        // Asks for two songs because the next-button check needs a second one.
        List<MusicFile> songs = ApiClient.getMainApi().getTrendingSongs(0, 0, 2).blockingFirst().getData().data;
        playQueueAt(songs, 0);
        // Waits for the first song to be prepared and for its name to reach the widget.
        waitFor(() -> player().isPrepared() && songs.get(0).getName().equals(text(widget, R.id.tv_songName)));

        // A click on the widget's view stands in for tapping its next button.
        widget.findViewById(R.id.jumpNextButton).performClick();
        // The player must select the second song and the widget must show its name.
        waitFor(() -> player().isPrepared() && songs.get(1).getItemID().equals(selected())
                && songs.get(1).getName().equals(text(widget, R.id.tv_songName)));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
