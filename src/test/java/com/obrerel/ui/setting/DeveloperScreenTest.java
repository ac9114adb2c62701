/*
 * Opens About and taps its logo three times. Without a change to the build type, no dialog may
 * appear. With the build type set to debug, a select dialog leads to the developer screen. There
 * the current host must read production, and the third upload-threshold option must set the flush
 * limit to 3 and the batch size to 1, and show "3". tearDown restores the hosts and these static
 * values after each test.
 */
package com.obrerel.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.biz.event.RedChannel;
import com.obrerel.common.base.MusicApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.HostConfig;

/** The developer screen: hidden in release builds, opened from About's logo in others. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    @After
    public void tearDown() {
        HostConfig.initHosts();
        // Static fields outlive a test, so the values the debug test sets are put back to 20 and
        // 11 here.
        RedChannel.flushCounterLimit = 20;
        RedChannel.batchSize = 11;
    }

    private static AboutActivity tapLogoThrice() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(MusicApplication.getInstance(), AboutActivity.class)).setup().get();
        for (int i = 0; i < 3; i++) {
            // Each of the three taps reaches the logo again through swipedTo.
            AccountFixture.tap(AccountFixture.swipedTo(about, R.id.imgLogo));
        }
        return about;
    }

    @Test
    public void releaseBuildShowsNoDeveloperDialog() {
        tapLogoThrice();
        // Any dialog shown during the taps would be returned here, so null means none appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void debugBuildOpensTheScreenAndSetsTheUploadThreshold() {
        // The static build type is set before About is built and its logo tapped.
        HostConfig.buildType = "debug";
        AboutActivity about = tapLogoThrice();
        Dialog select = ShadowDialog.getLatestDialog();
        AccountFixture.tap(AccountFixture.layOut(select.getWindow()).findViewById(R.id.btn_debug));
        Intent toDeveloper = shadowOf(about).getNextStartedActivity();
        assertEquals(ChangeApiActivity.class.getName(), toDeveloper.getComponent().getClassName());

        ChangeApiActivity developer = Robolectric.buildActivity(ChangeApiActivity.class, toDeveloper).setup().get();
        assertEquals(developer.getString(R.string.production),
                ((TextView) developer.findViewById(R.id.txtCurrentApiValue)).getText().toString());
        AccountFixture.tap(AccountFixture.swipedTo(developer, R.id.layouChangeEVL));
        // The third option of the threshold dialog; the asserts show it gives a flush limit of 3
        // and a batch size of 1.
        AccountFixture.tap(AccountFixture.layOut(ShadowDialog.getLatestDialog().getWindow()).findViewById(R.id.layoutThree));
        assertEquals(3, RedChannel.flushCounterLimit);
        assertEquals(1, RedChannel.batchSize);
        assertEquals("3", ((TextView) developer.findViewById(R.id.txtEvlUploadThreshold)).getText().toString());
    }
}
