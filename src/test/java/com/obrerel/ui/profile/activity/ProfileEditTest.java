/*
 * Drives MyProfileEditActivity against the test server, using the account the server rule is built
 * with. Each test builds the edit screen from a bare intent and acts on it. It then confirms the
 * effect by signing in again with loginByEmail and reading the returned user, so the check sees
 * what the server stored. The three cases cover saving a new name, uploading a picked and cropped
 * avatar, and a cropped skin picture. That skin picture must reach the skin event channel and
 * leave the avatar empty.
 */
package com.obrerel.ui.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.galviza.obrerel.lite.R;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.widget.ImageCropper.CropperActivity;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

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
        // The username field starts filled from the cached user.
        assertEquals(UserManager.getInstance().getUser().getUserName(),
                ((EditText) activity.findViewById(R.id.edit_username)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Grace Hopper");
        // Done must save and finish the screen; waitFor polls until isFinishing is true.
        AccountFixture.tap(AccountFixture.layOut(activity).findViewById(R.id.btn_done));
        AccountFixture.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The new name must be in the cached user and also in the user a fresh email login returns
        // from the server.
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
        // Polls fresh logins until the server's avatar for the account is non-empty, which shows
        // the upload reached it.
        AccountFixture.waitUntil(() -> !ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null)
                .blockingFirst().getUser().getAvatar().isEmpty());
    }

    @Test
    public void skinPictureCroppedGoesToTheSkinNotTheAvatar() throws Exception {
        MyProfileEditActivity activity = Robolectric.buildActivity(MyProfileEditActivity.class,
                new Intent(MusicApplication.getInstance(), MyProfileEditActivity.class)).setup().get();
        // A one-slot array lets the observer lambda record the path it receives.
        String[] skin = new String[1];
        // Observes the skin-photo channel with the activity as lifecycle owner, so the observer is
        // tied to that activity.
        LiveEventBus.get("notification_skin_photo_change", String.class).observe(activity, path -> skin[0] = path);
        File picture = new File(activity.getCacheDir(), "skin.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 64x64 PNG into the cache directory as the picture handed to the cropper.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as the skin screen's picture picker hands a picture to the cropper
        CropperActivity.startCropper(activity, "changeCoverPhotoType_skin", picture.getPath());
        // The cropper is built from the intent that startCropper recorded on the edit activity.
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AccountFixture.tap(AccountFixture.layOut(cropper).findViewById(R.id.btn_done));
        // Waits until a path arrives on the skin channel after the cropper's Done.
        AccountFixture.waitUntil(() -> skin[0] != null);
        // The server's avatar must still be empty, so the cropped skin picture was not uploaded as
        // the avatar.
        assertTrue(ApiClient.getMainApi().loginByEmail(EMAIL, "F", "secret1", null, null, null, null, null)
                .blockingFirst().getUser().getAvatar().isEmpty());
    }
}
