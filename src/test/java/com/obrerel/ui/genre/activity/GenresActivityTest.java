package com.obrerel.ui.genre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Genre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;
import stubserver.StubServer;

/** The genres screen, opened as the web action "AK_GoToMusicGenres" opens it, lists the stand-in server's genres. */
@RunWith(RobolectricTestRunner.class)
public class GenresActivityTest {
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

    @Test
    public void listsTheServersGenres() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), GenresActivity.class)
                .putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Test", "Test"));
        GenresActivity screen = Robolectric.buildActivity(GenresActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        List<?> shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        List<Genre> served = ApiClient.getMainApi().getGenres(0, 12).blockingFirst().getGenres();
        assertEquals(served.size(), shown.size());
        assertTrue(shown.get(0) instanceof Genre);
        assertEquals(served.get(0).getName(), ((Genre) shown.get(0)).getName());
    }
}
