/*
 * Checks that StringResourceManager first serves the app's own string for TEXT. Launching the
 * launcher activity then runs the app's start, which fetches the configuration from a local
 * StubServer. The test drives the main looper, taps OK on any dialog the start shows, and stops
 * waiting once a config version other than 0 is stored. It then reads the native IAB switch fresh,
 * the replaced text and the stored version. The host list, granted permissions and cleared
 * replacements are set up before each run, and the cached IAB value is reset afterwards.
 */
package com.obrerel.biz.cks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galviza.obrerel.lite.R;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.guide.ControllerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.core.AppInitializer;
import app.iab.OmidAdSessions;
import app.net.HostConfig;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** The server's configuration, fetched at the app's start and kept by the classes that use it. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    /**
     * The same name serves as the R.string resource and as the key for the server's replacement
     * text.
     */
    private static final String TEXT = "song_egional_copyright_issues";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        String host = "\"http://127.0.0.1:" + server.port() + "\"";
        // Every host role the start may use points at the one local server.
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"msg\":[" + host
                + "],\"log\":[" + host + "],\"upload\":[" + host + "],\"source\":[" + host + "]}");
        HostConfig.initHosts();
        // Granting these up front keeps the start from waiting on permission requests.
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
        AppInitializer.getInstance().enabled = true;
        // no replacements kept from an earlier start
        StockSub.getInstance().clearPrefs();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets the cached switch so a later test reads it again rather than seeing this test's
        // value.
        ReflectionHelpers.setStaticField(OmidAdSessions.class, "nativeAdIabOpen", null);
    }

    @Test
    public void theStartKeepsTheServersConfig() throws Exception {
        String local = MusicApplication.getInstance().getString(R.string.song_egional_copyright_issues);
        // No replacements are stored yet, so the lookup falls back to the app's resource text.
        assertEquals(local, StringResourceManager.getInstance().getString(TEXT));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(ControllerActivity.class, launcher).setup().get();
        // Fires the splash's draw listeners, as a first real frame would, since the start may wait
        // for it.
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        // At most 400 rounds of 50 ms of looper time and a 25 ms real sleep, so about 10 s of real
        // time before giving up; the loop does not fail by itself, and the asserts below do if the
        // version never arrives.
        for (int i = 0; i < 400 && StringResourceManager.getInstance().getConfigVersion() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Any dialog with an OK button that the start shows is tapped away so the start can go
            // on.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_ok) != null) {
                AccountFixture.tap(AccountFixture.layOut(dialog.getWindow()).findViewById(R.id.bt_ok));
            }
            // idleFor only moves the looper clock, so a real sleep gives background threads, such
            // as the network fetch, time to run.
            Thread.sleep(25);
        }

        // the IAB switch as a fresh read finds it
        ReflectionHelpers.setStaticField(OmidAdSessions.class, "nativeAdIabOpen", null);
        assertTrue(OmidAdSessions.isNativeAdIabOpen());
        // the server's text replaces the app's own, and its version is kept for the next request
        assertEquals("This song is not available in your region", StringResourceManager.getInstance().getString(TEXT));
        // The version the server sent, 2, is kept so the next configuration request can send it.
        assertEquals(2, StringResourceManager.getInstance().getConfigVersion());
    }
}
