package com.obrerel.ui.chart.activity;

import static com.obrerel.ui.login.AccountFixture.largestList;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.ColViewUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** The "more" of a top-albums chart group opens ChartArtistOrAlbumMoreActivity: the top three above, the rest ranked below. */
@RunWith(RobolectricTestRunner.class)
public class ChartArtistOrAlbumMoreActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void moreOfATopAlbumsChartRanksTheGroupsCollections() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), ChartsActivity.class)
                .putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Test", "Test"));
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class, intent).setup().get();
        // the "more" of a layout-10 (top albums) chart group, as OtherChartsAdapter opens it
        ColViewUtils.openChartMore(charts, "Top Albums", "ChartsMusic", "ChartsMusic", "ChartsMusic",
                10, true, null, 0, 0, null, new SourceEvtData("Icon_Charts_Top", "Icon_Charts_Top"));
        Intent started = shadowOf(charts).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ChartArtistOrAlbumMoreActivity.class.getName(), started.getComponent().getClassName());
        Activity more = Robolectric.buildActivity(ChartArtistOrAlbumMoreActivity.class, started).setup().get();
        int served = ApiClient.getMainApi().getMoreCols(0, 12, "ChartsMusic", "", null).blockingFirst().getCols().size();
        int expected = served > 3 ? served - 3 : served;
        int[] shown = new int[1];
        waitUntil(() -> (shown[0] = largestList(more.getWindow().getDecorView())) > 0);
        assertEquals(expected, shown[0]);
    }
}
