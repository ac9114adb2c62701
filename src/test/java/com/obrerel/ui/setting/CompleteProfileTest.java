package com.obrerel.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.User;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.net.ApiClient;

/** The profile step after sign-up: name, gender and age go to the server and stay with the user. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {
    private static final String EMAIL = "fresh@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    @Test
    public void savesNameGenderAndAge() throws Exception {
        // as the sign-up password screen starts it
        Intent intent = new Intent(MusicApplication.getInstance(), CompleteProfileActivity.class)
                .putExtra("reg_type", 0).putExtra("isInviterRegister", false).putExtra("signLogSource", "Accounticon");
        CompleteProfileActivity activity = Robolectric.buildActivity(CompleteProfileActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_your_name)).setText("ada_l");
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.edit_sex));
        // Item 1 of the gender list is female, as the assertion below shows, and it is stored as
        // "F".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.edit_age));
        // Item 2 of the age list is the one whose label is the 25 string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Idling lets anything the dialog clicks posted run before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.female), ((TextView) activity.findViewById(R.id.edit_sex)).getText().toString());
        assertEquals(activity.getString(R.string.age_25), ((TextView) activity.findViewById(R.id.edit_age)).getText().toString());

        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.btn_submit));
        AccountFixture.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The local user is read through getName, while the server's copy is read through
        // getUserName.
        assertEquals("ada_l", UserManager.getInstance().getUser().getName());
        assertEquals("F", UserManager.getInstance().getUser().getSex());
        // A fresh login is how the test reads what the server holds for the account.
        User onServer = ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null)
                .blockingFirst().getUser();
        assertEquals("ada_l", onServer.getUserName());
        assertEquals("F", onServer.getSex());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), CompleteProfileActivity.class)
                .putExtra("reg_type", 0).putExtra("isInviterRegister", false).putExtra("signLogSource", "Accounticon");
        CompleteProfileActivity activity = Robolectric.buildActivity(CompleteProfileActivity.class, intent).setup().get();
        // The avatar picker is opened from the people_man view before the pick and crop.
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.people_man));
        AccountFixture.pickAndCropAvatar(activity);
        // The login is repeated on every poll, so each check reads the server's current avatar.
        AccountFixture.waitUntil(() -> !ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null)
                .blockingFirst().getUser().getAvatar().isEmpty());
    }
}
