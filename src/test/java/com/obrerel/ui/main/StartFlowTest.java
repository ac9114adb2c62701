package com.obrerel.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.guide.NewGuidePageActivity;
import com.obrerel.ui.home.fragment.MusicHomeFragment2;
import com.obrerel.ui.library.fragment.LibraryHomeFragment;
import com.obrerel.ui.search.fragment.SearchMainFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppInitializer;
import app.net.HostConfig;
import prefs.PreferenceUtils;
import stubserver.StubServer;

import java.time.Duration;

/** The program's start, from the launcher through consent, onboarding and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static MainActivity launch(boolean firstStart) {
        return launch(server, firstStart);
    }

    /** Launches the launcher activity as the phone does and follows its route to MainActivity. */
    public static MainActivity launch(StubServer server, boolean firstStart) {
        // The stored host setting points every host at the stand-in server on this machine.
        String host = "\"http://127.0.0.1:" + server.port() + "\"";
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"msg\":[" + host
                + "],\"log\":[" + host + "],\"upload\":[" + host + "],\"source\":[" + host + "]}");
        HostConfig.initHosts();
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
        // A start is a new process: its first splash counts towards the onboarding entries.
        AppInitializer.getInstance().enabled = true;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(ControllerActivity.class, launcher).setup().get();
        current.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        boolean accepted = !firstStart;
        for (int i = 0; i < 400; i++) {
            // The splash's timers (onboarding load timeout, ad display) run on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!accepted && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_ok) != null) {
                dialog.findViewById(R.id.bt_ok).performClick();
                accepted = true;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                String target = next.getComponent().getClassName();
                if (target.equals(MainActivity.class.getName())) {
                    return Robolectric.buildActivity(MainActivity.class, next).setup().get();
                }
                assertTrue("only a first start shows onboarding, not " + target,
                        firstStart && target.equals(NewGuidePageActivity.class.getName()));
                current = Robolectric.buildActivity(NewGuidePageActivity.class, next).setup().get();
                current.findViewById(R.id.skip).performClick();
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("MainActivity was not reached");
    }

    @Test
    public void firstStartWithConsentLandsOnMainWithItsTabs() {
        MainActivity main = launch(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof MusicHomeFragment2);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PlayCtrlBarFragment"));
        main.onTabItemClick(null, R.string.search, MainActivity.TAB_SEARCH);
        assertTrue(main.getCurrentFragment() instanceof SearchMainFragment);
        main.onTabItemClick(null, R.string.lib, MainActivity.TAB_LIBRARY);
        Fragment library = main.getCurrentFragment();
        assertTrue(library instanceof LibraryHomeFragment);
        assertTrue(library.isVisible());
    }

    @Test
    public void secondStartSkipsOnboarding() {
        launch(true);
        // Policy accepted and the guide entry counted: the next start goes straight to the main screen.
        MainActivity main = launch(false);
        assertTrue(main.getCurrentFragment() instanceof MusicHomeFragment2);
    }
}
