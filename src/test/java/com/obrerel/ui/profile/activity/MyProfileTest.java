package com.obrerel.ui.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;

/** My profile from the account hub: the region is changed through the country list and kept. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    private static final String EMAIL = "owner@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    @Test
    public void changesTheRegion() throws Exception {
        BPAccountActivity account = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> account.findViewById(R.id.already_login_layout) != null);
        account.findViewById(R.id.already_login_layout).performClick();
        Intent toProfile = shadowOf(account).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), toProfile.getComponent().getClassName());

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, toProfile).setup().get();
        AccountFixture.waitFor(() -> profile.findViewById(R.id.layoutChangeCountry) != null);
        profile.findViewById(R.id.layoutChangeCountry).performClick();
        ShadowActivity.IntentForResult toCountry = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CountrySelectActivity.class.getName(), toCountry.intent.getComponent().getClassName());

        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, toCountry.intent).setup().get();
        ListView list = countries.findViewById(R.id.country_list_view);
        // laid out as on a phone, the countries show beside the letter index
        AccountFixture.assertShowsRows(countries, list);
        // row 0 heads the trending countries: Nigeria, Kenya, ...
        list.performItemClick(null, 2, 2);
        assertEquals(20, shadowOf(countries).getResultCode());
        shadowOf(profile).receiveResult(toCountry.intent, 20, shadowOf(countries).getResultIntent());
        AccountFixture.waitFor(() -> "Kenya".equals(((TextView) profile.findViewById(R.id.txtCountry)).getText().toString()));
        assertEquals("Kenya", ((TextView) profile.findViewById(R.id.txtCountry)).getText().toString());
        assertEquals("KE", UserManager.getInstance().getUser().getCountryCode());
    }
}
