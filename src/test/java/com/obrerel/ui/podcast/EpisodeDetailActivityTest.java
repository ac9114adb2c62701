package com.obrerel.ui.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.galviza.obrerel.lite.service.PlayerService;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.PodcastPlayHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.net.ApiClient;

/** An episode's page, opened as the show page opens it, shows the episode and plays it. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDetailActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void episodePageShowsTheEpisodeAndPlaysIt() throws Exception {
        // The expected episode is fetched straight from the API, with the same id the page is
        // launched with.
        Episode served = ApiClient.getMainApi().getEpisodeDetail("", "6001", null).blockingFirst().getData();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EpisodeDetailActivity.launch(caller, "6001", new SourceEvtData("ShowDetail", "ShowDetail"));
        Intent started = shadowOf(caller).getNextStartedActivity();
        EpisodeDetailActivity activity = Robolectric.buildActivity(EpisodeDetailActivity.class, started).setup().get();

        TextView name = activity.findViewById(R.id.tv_name);
        // The name is filled in asynchronously, so the test waits before comparing.
        AccountFixture.waitFor(() -> name.getText().length() > 0);
        assertEquals(served.getTitle(), name.getText().toString());
        TextView show = activity.findViewById(R.id.tv_title);
        assertEquals(served.getBeShow().getTitle(), show.getText().toString());
        // the show name reads on what the page draws beside it, the head under the title bar
        View root = AccountFixture.layOut(activity);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        show.getLocationInWindow(at);
        // This samples the pixel one left of the show name, at its vertical middle: a view at (40,
        // 100) and 20 high samples (39, 110).
        AccountFixture.assertTextsRead(show, screen.getPixel(at[0] - 1, at[1] + show.getHeight() / 2));

        // The playback service the app starts on launch
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The service is built by hand with a six-second stream so the play tap has a player to
        // reach.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        try {
            // Laying out first gives iv_play a size and place before the tap.
            AccountFixture.tap(AccountFixture.layOut(activity).findViewById(R.id.iv_play));
            shadowOf(Looper.getMainLooper()).idle();
            // Idling runs the work posted by the tap before the selection is checked.
            assertTrue(PodcastPlayHelper.isEpisodeSelected("6001"));
        } finally {
            // The service is destroyed even when an assertion fails.
            service.destroy();
        }
    }
}
