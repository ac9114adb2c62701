package com.obrerel.ui.chart.activity;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.chart.adapter.OtherChartsAdapter;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "more" of a chart group on the charts screen opens ChartMoreActivity, which lists the group's playlists. */
@RunWith(RobolectricTestRunner.class)
public class ChartMoreActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void moreOfAChartGroupListsItsPlaylists() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), ChartsActivity.class)
                .putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Test", "Test"));
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class, intent).setup().get();
        RecyclerView list = charts.findViewById(R.id.recycler_view);
        OtherChartsAdapter adapter = (OtherChartsAdapter) list.getAdapter();
        waitUntil(() -> !adapter.getData().isEmpty());
        int header = adapter.getHeaderLayoutCount();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(header).itemView.findViewById(R.id.layoutMore).performClick();
        Intent started = shadowOf(charts).getNextStartedActivity();
        assertNotNull(started);
        Activity more = Robolectric.buildActivity(ChartMoreActivity.class, started).setup().get();
        int[] shown = new int[1];
        waitUntil(() -> (shown[0] = largestList(more.getWindow().getDecorView())) > 0);
    }
}
