package com.obrerel.ui.library.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The player's "playlists with this song" page lists the playlists that hold the song. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerPlaylistByIdActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void listsThePlaylistsHoldingTheSong() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), MusicPlayerPlaylistByIdActivity.class);
        intent.putExtra("musicID", "1009"); // as the player's info page opens it
        MusicPlayerPlaylistByIdActivity activity = Robolectric.buildActivity(MusicPlayerPlaylistByIdActivity.class, intent).setup().get();
        // The adapter is read once, so the waits below rely on the activity filling this same
        // adapter instance.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recycler_layout)).getAdapter();
        // Waits only until the list has some rows, then checks what they are.
        AccountFixture.waitFor(() -> !adapter.getData().isEmpty());
        AccountFixture.assertShowsRows(activity, activity.findViewById(R.id.recycler_layout));
        List<String> names = new ArrayList<>();
        for (Object col : adapter.getData()) {
            names.add(((Col) col).getName());
        }
        // The names are printed on failure. The absence check below means a page that listed every
        // playlist would fail.
        assertTrue(names.toString(), names.contains("Praise Mornings"));
        assertFalse(names.toString(), names.contains("Sunday Chill"));
    }
}
