package com.obrerel.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The verified-badge page, opened from a profile's badge as the profile opens it; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class VerifyInfoActivityTest {
    @Test
    public void showsTheVerifiedPageAndBackClosesIt() {
        Intent intent = new Intent(MusicApplication.getInstance(), VerifyInfoActivity.class);
        VerifyInfoActivity page = Robolectric.buildActivity(VerifyInfoActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.boom_verified), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }
}
