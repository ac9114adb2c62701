package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The anchor space's first scene brings a banner into the main screen's play bar. */
@RunWith(RobolectricTestRunner.class)
public class AnchorAdControllerTest {
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // a new user's first start fetches the ad spaces; the launcher takes up the anchor's scenes on the next start
        AdTestApp.close(AdTestApp.start(server));
        main = StartFlowTest.launch(server, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
    }

    @After
    public void tearDown() {
        AnchorAdController.getInstance().clear();
        AdTestApp.close(main);
        server.stop();
    }

    @Test
    public void thePlayBarShowsTheAnchorBanner() throws Exception {
        ViewGroup slot = main.get().findViewById(R.id.ad_constraint_layout);
        AdTestApp.await(() -> slot.getChildCount() > 0);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getChildAt(0) instanceof AdView);
    }
}
