package com.obrerel.ui.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.ApiClient;
import stubserver.StubServer;

/** An own playlist opened as My playlists opens it lists its songs and is renamed through EditPlayListInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class OwnPlaylistDetailTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ApiClient.updateApiHost(server.baseUrl());
        ApiClient.updateLogHost(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private Col playlist;

    /** Logs in, makes an own playlist of two songs and opens it as My playlists opens it. */
    private DetailColActivity openOwnPlaylist() throws Exception {
        User user = new User();
        user.setAfid(4242);
        UserManager.getInstance().onLoginSuccess(new TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);
        List<Music> songs = new ArrayList<>();
        songs.add(new MusicFile("1001", "Morning Light"));
        songs.add(new MusicFile("1002", "Evening Rain"));
        playlist = UserManager.getInstance().getLocalColCache().createCol("Road trip", songs, false);

        MusicApplication app = MusicApplication.getInstance();
        DetailColActivity.startColPageSimple(app, playlist, new SourceEvtData("Test", "Test"));
        Intent started = shadowOf(app).getNextStartedActivity();
        DetailColActivity activity = Robolectric.buildActivity(DetailColActivity.class, started).setup().get();
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.ryvCol);
            return list != null && list.getAdapter() instanceof BaseQuickAdapter
                    && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2;
        });
        return activity;
    }

    @Test
    public void listsItsSongsAndRenamesThroughTheEditScreen() throws Exception {
        DetailColActivity activity = openOwnPlaylist();
        RecyclerView list = activity.findViewById(R.id.ryvCol);
        assertEquals("1001", ((Music) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).getMusicID());

        activity.findViewById(R.id.ll_edit).performClick();
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPlayListInfoActivity.class.getName(), editIntent.getComponent().getClassName());
        EditPlayListInfoActivity edit = Robolectric.buildActivity(EditPlayListInfoActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Night drive");
        edit.findViewById(R.id.tv_edit_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(activity).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Night drive",
                UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID()).getName());
    }
}
