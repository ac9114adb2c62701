/*
 * Follows a user from the account hub into the profile screen and the country picker. The server
 * rule is built with this class's email and password, and the test expects the hub to show its
 * signed-in row. The single test checks the header name against UserManager's user. It samples a
 * drawn bitmap of the screen to check that the tab titles read. It feeds the picked country back
 * into the profile with receiveResult, then moves to About to check the bio row. Native graphics
 * mode lets screen.draw produce real pixels for getPixel.
 */
package com.obrerel.ui.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.setting.CountrySelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * My profile from the account hub: the header names the user, the region is changed through the country list and
 * kept, and the About page shows the bio; the tab titles read on what is drawn under them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest {
    private static final String EMAIL = "owner@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    @Test
    public void showsTheUserAndChangesTheRegion() throws Exception {
        BPAccountActivity account = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        // Waits until the hub's signed-in row exists before tapping it.
        AccountFixture.waitFor(() -> account.findViewById(R.id.already_login_layout) != null);
        AccountFixture.tap(AccountFixture.layOut(account).findViewById(R.id.already_login_layout));
        // Under Robolectric a tap only records the started intent; the profile activity is built
        // from that intent next.
        Intent toProfile = shadowOf(account).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), toProfile.getComponent().getClassName());

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, toProfile).setup().get();
        AccountFixture.waitFor(() -> profile.findViewById(R.id.layoutChangeCountry) != null);
        View screen = AccountFixture.layOut(profile);
        TextView name = screen.findViewById(R.id.user_name);
        assertEquals(UserManager.getInstance().getUser().getUserName(), name.getText().toString());
        assertTrue(name.isShown() && name.getGlobalVisibleRect(new Rect()));
        // a user with no plan is offered no renewal
        assertFalse(screen.findViewById(R.id.btn_renew).isShown());
        // Status (chosen) and About read on the pixels drawn beside their titles
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        for (String title : new String[] {"Status", "About"}) {
            TextView tab = (TextView) AccountFixture.findText(screen.findViewById(R.id.tabs), title);
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            // Samples the pixel one step inside each tab's top-left window corner and uses it as
            // the background its text must read on.
            AccountFixture.assertTextsRead(tab, drawn.getPixel(at[0] + 1, at[1] + 1));
        }
        AccountFixture.tap(screen.findViewById(R.id.layoutChangeCountry));
        // The country screen is started for a result, so its intent is taken with
        // getNextStartedActivityForResult and its result is fed back further down.
        ShadowActivity.IntentForResult toCountry = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CountrySelectActivity.class.getName(), toCountry.intent.getComponent().getClassName());

        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, toCountry.intent).setup().get();
        ListView list = countries.findViewById(R.id.country_list_view);
        // laid out as on a phone, the countries show beside the letter index
        AccountFixture.assertShowsRows(countries, list);
        // row 0 heads the trending countries: Nigeria, Kenya, ...
        list.performItemClick(null, 2, 2);
        // The click must finish the country screen with result code 20; receiveResult then passes
        // that code and the result intent back to the profile.
        assertEquals(20, shadowOf(countries).getResultCode());
        shadowOf(profile).receiveResult(toCountry.intent, 20, shadowOf(countries).getResultIntent());
        AccountFixture.waitFor(() -> "Kenya".equals(((TextView) profile.findViewById(R.id.txtCountry)).getText().toString()));
        assertEquals("Kenya", ((TextView) profile.findViewById(R.id.txtCountry)).getText().toString());
        // Besides the label, the pick updates the cached user's country code.
        assertEquals("KE", UserManager.getInstance().getUser().getCountryCode());

        // the About tab shows the bio row
        AccountFixture.tap(AccountFixture.findText(AccountFixture.layOut(profile).findViewById(R.id.tabs), "About"));
        ViewPager pager = profile.findViewById(R.id.fragment_pager);
        // The About page counts as in view once the pager has scrolled exactly one page width.
        AccountFixture.waitUntil(() -> AccountFixture.layOut(profile) != null && pager.getScrollX() == pager.getWidth());
        AccountFixture.pushUp(profile, pager);
        TextView bio = AccountFixture.layOut(profile).findViewById(R.id.user_bio_value);
        assertTrue(bio.isShown() && bio.getGlobalVisibleRect(new Rect()));
        // The bio row shows the word None for this account.
        assertEquals("None", bio.getText().toString());
    }
}
