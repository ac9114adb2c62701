package com.obrerel.ui.library.fragment;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

/** A favourite episode's menu in the library opens the episode's comments. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeMenuTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void episodeMenuOpensComments() throws Exception {
        Episode episode = ApiClient.getMainApi().getEpisodeDetail("", "6001", null).blockingFirst().getData();
        AccountFixture.signedInFavouring(episode);

        MusicApplication app = MusicApplication.getInstance();
        LibraryFavouritePodcastActivity.launch(app, 3); // the library tab's "favourite episodes" row
        LibraryFavouritePodcastActivity activity = Robolectric.buildActivity(LibraryFavouritePodcastActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View more = null;
        // Up to 300 rounds of about 10 ms (3 s), and each round scans all fragments again because
        // they may not have views yet.
        for (int i = 0; i < 300 && more == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only a fragment that has a view and is marked visible by getUserVisibleHint is
                // used, so the button comes from the page on screen.
                if (f instanceof LibEpisodeFragment && f.getView() != null && f.getUserVisibleHint()) {
                    // findViewById gives the first row's button, or null while the list is empty,
                    // which keeps the loop going.
                    more = f.getView().findViewById(R.id.list_operation);
                }
            }
        }
        assertNotNull(more);
        // Lays out the activity before the tap so the button has bounds.
        layOut(activity);
        tap(more);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's window is laid out first, and then its comment entry is looked up and tapped.
        tap(layOut(menu.getWindow()).findViewById(R.id.layoutComment));

        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The started page must target this episode by its ID, with the "EPISODE" type checked
        // next.
        assertEquals(episode.getEpisodeID(), comments.getStringExtra("targetID"));
        assertEquals("EPISODE", comments.getStringExtra("targetType"));
    }
}
