package app.ads;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.event.EvlSqlUtils;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.trackpoint.ListImpressionTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ads.AdResult;
import ads.waterfall.AdRequestListener;
import ads3.NativeAdAdapter;
import stubserver.StubServer;

/** A native ad of the library list: loaded for its space and shown in an AdView with the space's ad item layout; pausing the screen reports no click. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    private Activity activity;
    private int format;
    private String source = "GO";

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        main = AdTestApp.start(server);
        activity = main.get();
    }

    @After
    public void tearDown() {
        // the spaces outlive the test in this process: give the library space back as the server sent it
        AdcManager.getInstance().getSpace("lite-library").getPlacements().get(0).setFormat(format);
        AdcManager.getInstance().getSpace("lite-library").getPlacements().get(0).setSource(source);
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void aNativeAdFillsItsListItem() throws Exception {
        // the library space as a native ad of the network (format 1), in this test's copy only
        format = AdcManager.getInstance().getSpace("lite-library").getPlacements().get(0).getFormat();
        AdcManager.getInstance().getSpace("lite-library").getPlacements().get(0).setFormat(1);
        AdResult[] got = new AdResult[1];
        AdcManager.getInstance().startDisplayDefault("lite-library", new AdRequestListener() {
            @Override
            public void onAdLoaded(AdResult result) {
                got[0] = result;
            }
        });
        AdTestApp.await(() -> got[0] != null);
        assertNotNull("no native ad loaded", got[0]);
        assertTrue(got[0].getAdapter() instanceof NativeAdAdapter);

        got[0].getAdapter().showWithTag(activity, "lite-library");
        AdView item = got[0].getAdapter().getView();
        assertNotNull(item);
        View headline = item.findViewById(R.id.native_title);
        assertNotNull("no ad_library_go_item in the AdView", headline);
        assertTrue(((TextView) headline).getText().length() > 0);
    }

    private View libraryAd() {
        View page = main.get().getCurrentFragment() == null ? null : main.get().getCurrentFragment().getView();
        ViewGroup slot = page == null ? null : page.findViewById(R.id.ad_layout);
        return slot == null || slot.getChildCount() == 0 ? null : slot.getChildAt(0);
    }

    /** The library space as the app's own banner (source BP, format 4), in this test's copy only, shown on the Library tab. */
    private void openLibraryWithItsHouseBanner() throws InterruptedException {
        AdPlacement placement = AdcManager.getInstance().getSpace("lite-library").getPlacements().get(0);
        format = placement.getFormat();
        source = placement.getSource();
        placement.setSource("BP");
        placement.setFormat(4);
        main.get().onTabItemClick(null, R.string.lib, MainActivity.TAB_LIBRARY);
        AdTestApp.await(() -> libraryAd() != null);
        assertNotNull("no banner in the library", libraryAd());
    }

    @Test
    public void leavingTheLibraryReportsNoClickOnItsHouseBanner() throws Exception {
        openLibraryWithItsHouseBanner();

        // events stay in the local table while the server is away; the phone's Home key pauses the screen
        server.stop();
        main.pause();
        AdTestApp.await(() -> false, 40);
        for (EvlEvent event : EvlSqlUtils.getEvents("evl_events_green", false)) {
            assertNotEquals(event.getEvtID(), "CLICK", event.getEvtTrigger());
        }
    }

    @Test
    public void closingTheLibraryBannerReportsTheClose() throws Exception {
        openLibraryWithItsHouseBanner();

        // the app keeps its events on the phone while the server is away; a finger taps the banner's close button
        server.stop();
        AccountFixture.layOut(activity);
        AccountFixture.tap(((AdView) libraryAd()).getCloseView());
        AdTestApp.await(() -> false, 40);
        assertNull("the banner stays after its close", libraryAd());
        boolean closed = false;
        for (EvlEvent event : ListImpressionTest.logged()) {
            closed |= "AD_CLOSED".equals(event.getEvtID());
        }
        assertTrue("the close was not reported", closed);
    }
}
