/*
 * Relays an intent built from a download's file type to another screen. createIntent maps the file
 * type to a target name and a fromNotify code, and onCreate reads both back. Outside search mode
 * it opens ControllerActivity; in search mode it opens the local music or favourite podcast
 * library. Both extras are passed on in a new task, and nothing is started when the target name is
 * empty or unknown.
 */
package com.obrerel.ui.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity;
import com.obrerel.ui.library.activity.LibraryLocalMusicNewActivity;
import com.obrerel.util.FormatUtils;

import app.evl.tracking.EvlTracker;

public class TrampolineActivity extends TransBaseActivity {

    /**
     * For example, "EPISODE" gives download_podcast_activity with fromNotify 1, and "VIDEO" gives
     * download_local_music_activity with 4. "MUSIC" gives the same target with 0, and any other
     * type leaves the target null with 0.
     */
    public static Intent createIntent(String fileType) {
        String toActivity = null;
        int fromNotify = 0;
        if ("MUSIC".equals(fileType)) {
            toActivity = "download_local_music_activity";
        } else if ("EPISODE".equals(fileType)) {
            toActivity = "download_podcast_activity";
            fromNotify = 1;
        } else if ("VIDEO".equals(fileType)) {
            toActivity = "download_local_music_activity";
            fromNotify = 4;
        }

        Intent toIntent = new Intent(MusicApplication.getInstance(), TrampolineActivity.class);
        toIntent.putExtra("fromNotify", fromNotify);
        toIntent.putExtra("toActivity", toActivity);
        return toIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int fromNotify = intent.getIntExtra("fromNotify", 0);
        String toActivity = intent.getStringExtra("toActivity");
        Intent toIntent = null;
        // When search mode is off, the target name only has to be non-empty, and
        // ControllerActivity receives it as an extra.
        if (!FormatUtils.isSearchMode) {
            toIntent = new Intent(MusicApplication.getInstance(), ControllerActivity.class);
        } else {
            if ("download_local_music_activity".equals(toActivity)) {
                toIntent = new Intent(MusicApplication.getInstance(), LibraryLocalMusicNewActivity.class);
            } else if ("download_podcast_activity".equals(toActivity)) {
                toIntent = new Intent(MusicApplication.getInstance(), LibraryFavouritePodcastActivity.class);
            }
        }

        if (toIntent != null && !TextUtils.isEmpty(toActivity)) {
            toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toIntent.putExtra("toActivity", toActivity);
            toIntent.putExtra("fromNotify", fromNotify);
            startActivity(toIntent);
            finish();
            // The click is reported after finish, and only when a screen was actually started.
            EvlTracker.getInstance().reportClick("NOT_DOWNLOAD_FINISHED_CLICK");
        }
    }


}
