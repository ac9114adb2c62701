package com.obrerel.ui.chart.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.chart.adapter.OtherChartsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.net.ApiClient;
import stubserver.StubServer;

/** The "more" of a chart group on the charts screen opens ChartMoreActivity, which lists the group's playlists. */
@RunWith(RobolectricTestRunner.class)
public class ChartMoreActivityTest {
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

    private static int largestList(View view) {
        int most = 0;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BaseQuickAdapter) {
            most = ((BaseQuickAdapter<?, ?>) ((RecyclerView) view).getAdapter()).getData().size();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                most = Math.max(most, largestList(((ViewGroup) view).getChildAt(i)));
            }
        }
        return most;
    }

    @Test
    public void moreOfAChartGroupListsItsPlaylists() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), ChartsActivity.class)
                .putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Test", "Test"));
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class, intent).setup().get();
        RecyclerView list = charts.findViewById(R.id.recycler_view);
        OtherChartsAdapter adapter = (OtherChartsAdapter) list.getAdapter();
        waitFor(() -> !adapter.getData().isEmpty());
        int header = adapter.getHeaderLayoutCount();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(header).itemView.findViewById(R.id.layoutMore).performClick();
        Intent started = shadowOf(charts).getNextStartedActivity();
        assertNotNull(started);
        Activity more = Robolectric.buildActivity(ChartMoreActivity.class, started).setup().get();
        int[] shown = new int[1];
        waitFor(() -> (shown[0] = largestList(more.getWindow().getDecorView())) > 0);
    }
}
