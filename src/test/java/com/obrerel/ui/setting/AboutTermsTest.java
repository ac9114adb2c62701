/*
 * Builds the About screen directly and checks its title and version text. It then taps the privacy
 * row and follows the started intent into the legal page. That page's title must read the privacy
 * policy, and its web view must have loaded a url that begins with the one passed in the intent.
 * The web view is taken as the first child of the page's content frame.
 */
package com.obrerel.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.common.base.MusicApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About from the account menu shows the version and build; its privacy link opens the legal page with its title and url. */
@RunWith(RobolectricTestRunner.class)
public class AboutTermsTest {

    @Test
    public void aboutOpensPrivacyPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(MusicApplication.getInstance(), AboutActivity.class)).setup().get();
        assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        // the version name with the build number the manifest gives
        assertEquals("V1.0 (1)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        AccountFixture.tap(AccountFixture.swipedTo(about, R.id.privacy));
        Intent toTerms = shadowOf(about).getNextStartedActivity();
        assertEquals(TermsAndPrivacyActivity.class.getName(), toTerms.getComponent().getClassName());
        TermsAndPrivacyActivity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class, toTerms).setup().get();
        assertEquals(about.getString(R.string.privacy_policy), ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) ((FrameLayout) terms.findViewById(R.id.content_fl)).getChildAt(0);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // startsWith instead of equality accepts anything the page appends after the passed url.
        // The loaded url is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(loaded, loaded.startsWith(toTerms.getStringExtra("ndpr_url_key")));
    }
}
