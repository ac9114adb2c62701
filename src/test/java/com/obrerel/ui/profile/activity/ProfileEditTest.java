package com.obrerel.ui.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** Editing the profile: a new name is saved on the server and kept with the user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    private static final String EMAIL = "editor@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    @Test
    public void savesTheNewName() throws Exception {
        // as the profile page's edit button starts it
        MyProfileEditActivity activity = Robolectric.buildActivity(MyProfileEditActivity.class,
                new Intent(MusicApplication.getInstance(), MyProfileEditActivity.class)).setup().get();
        assertEquals(UserManager.getInstance().getUser().getUserName(),
                ((EditText) activity.findViewById(R.id.edit_username)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Grace Hopper");
        AccountFixture.tap(AccountFixture.layOut(activity).findViewById(R.id.btn_done));
        AccountFixture.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("Grace Hopper", UserManager.getInstance().getUser().getName());
        assertEquals("Grace Hopper", ApiClient.getMainApi()
                .loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null).blockingFirst().getUser().getName());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        MyProfileEditActivity activity = Robolectric.buildActivity(MyProfileEditActivity.class,
                new Intent(MusicApplication.getInstance(), MyProfileEditActivity.class)).setup().get();
        AccountFixture.tap(AccountFixture.layOut(activity).findViewById(R.id.imgPic));
        AccountFixture.pickAndCropAvatar(activity);
        AccountFixture.waitUntil(() -> !ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null)
                .blockingFirst().getUser().getAvatar().isEmpty());
    }
}
