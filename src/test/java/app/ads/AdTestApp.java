package app.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.main.StartFlowTest;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ads3.AbstractAdHandler;
import app.net.HostConfig;
import prefs.PreferenceUtils;
import stubserver.StubServer;

/** The app as the ad tests find it: pointed at the stand-in server, spaces loaded, SDK ready, main screen up. */
final class AdTestApp {
    private AdTestApp() {
    }

    static void pointAt(StubServer server) {
        String host = "\"http://127.0.0.1:" + server.port() + "\"";
        PreferenceUtils.putString("baseconfig_hosts", "{\"api\":[" + host + "],\"log\":[" + host + "]}");
        HostConfig.initHosts();
    }

    /** The app started as a phone starts it, from the launcher to the main screen, with the spaces and SDK ready. */
    static ActivityController<MainActivity> start(StubServer server) throws InterruptedException {
        ActivityController<MainActivity> main = StartFlowTest.launch(server,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
        await(() -> AdcManager.getInstance().getSpace("lite-scene-guide-rewarded") != null && AbstractAdHandler.sdkReady);
        return main;
    }

    /** Closes the screen the way the phone does, so the next test's app starts in the foreground again. */
    static void close(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Waits up to 30 s of wall clock: the stand-in's answers come later on a loaded machine. */
    static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 1200);
    }

    static void await(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The stand-in network's full-screen ad, if one is showing: a block saying "Ad". */
    static Dialog adOnScreen() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ViewGroup content = d.isShowing() ? d.findViewById(android.R.id.content) : null;
            if (content != null && content.getChildCount() > 0 && content.getChildAt(0) instanceof TextView
                    && ((TextView) content.getChildAt(0)).getText().toString().startsWith("Ad")) {
                return d;
            }
        }
        return null;
    }

    /** Waits for the ad and taps it, which closes it. False when no ad came. */
    static boolean watchTheAd() throws InterruptedException {
        await(() -> adOnScreen() != null);
        Dialog ad = adOnScreen();
        if (ad == null) {
            return false;
        }
        AccountFixture.tap(((ViewGroup) AccountFixture.layOut(ad.getWindow()).findViewById(android.R.id.content)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        return !ad.isShowing();
    }
}
