package com.obrerel.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.guide.NewGuidePageActivity;
import com.obrerel.ui.home.fragment.MusicHomeFragment2;
import com.obrerel.ui.library.fragment.LibraryHomeFragment;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.search.fragment.SearchMainFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
    private static Application providersOf;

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
        return launch(server, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), firstStart).get();
    }

    /**
     * Starts the app as the phone does for an intent (the launcher's, a link's) against the stand-in server: the
     * manifest's providers first, then the activity the manifest routes the intent to, followed to MainActivity.
     */
    public static ActivityController<MainActivity> launch(StubServer server, Intent intent, boolean firstStart) {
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
        createProviders();
        ResolveInfo routed = MusicApplication.getInstance().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ControllerActivity.class.getName(), routed == null ? null : routed.activityInfo.name);
        ActivityController<? extends Activity> current = Robolectric.buildActivity(ControllerActivity.class, intent).setup();
        current.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        boolean accepted = !firstStart;
        for (int i = 0; i < 400; i++) {
            // The splash's timers (onboarding load timeout, ad display) run on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A person reads the terms before accepting them: by then the start's config reply, naming the terms'
            // versions, has come and is kept (accepting copies it as the accepted one).
            if (!accepted && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_ok) != null
                    && PreferenceUtils.getString("remote_eula_and_privacy_policy_key", null) != null) {
                AccountFixture.tap(AccountFixture.layOut(dialog.getWindow()).findViewById(R.id.bt_ok));
                accepted = true;
            }
            Intent next = shadowOf(current.get()).getNextStartedActivity();
            if (next != null) {
                String target = next.getComponent().getClassName();
                // The phone pauses the screen that starts another, and stops it once the new one shows.
                current.pause();
                if (target.equals(MainActivity.class.getName())) {
                    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
                    leave(current);
                    return main;
                }
                assertTrue("only a first start shows onboarding, not " + target,
                        firstStart && target.equals(NewGuidePageActivity.class.getName()));
                ActivityController<? extends Activity> guide = Robolectric.buildActivity(NewGuidePageActivity.class, next).setup();
                leave(current);
                current = guide;
                AccountFixture.tap(AccountFixture.scrolledTo(current.get().findViewById(R.id.skip)));
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("MainActivity was not reached");
    }

    /** A screen that another covers: stopped, and destroyed when it finished itself. */
    private static void leave(ActivityController<? extends Activity> screen) {
        screen.stop();
        if (screen.get().isFinishing()) {
            screen.destroy();
        }
    }

    /**
     * The phone creates each content provider of the manifest, in its order, when the app's process starts (before
     * Application.onCreate; here before the launcher). Once per process: a later start in the same one finds them.
     */
    private static void createProviders() {
        if (providersOf == MusicApplication.getInstance()) {
            return;
        }
        providersOf = MusicApplication.getInstance();
        // Robolectric gives each test a new Application in the same JVM: AppAdUtils, which registers itself once
        // per process, is handed this one as a new process would have it.
        providersOf.unregisterActivityLifecycleCallbacks(AppAdUtils.getInstance());
        providersOf.registerActivityLifecycleCallbacks(AppAdUtils.getInstance());
        try {
            PackageInfo app = providersOf.getPackageManager().getPackageInfo(providersOf.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : app.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
