/*
 * Drives the image picker's crop screen under Robolectric and checks the crop it saves.
 * choosePhoto writes a 400x300 red PNG to the app's cache. It then loads the shared ImagePicker
 * singleton with the crop style, a 200x200 focus area, a 120x120 output size and that file as the
 * only selection. crop drains the main looper, taps the done button, waits for the activity to
 * finish and asserts result code 1004, and result reads the returned items from the result intent
 * and decodes the saved file. Because the singleton carries all of this set-up, choosePhoto has to
 * run before the activity is built.
 */
package com.obrerel.vendor.imgpicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.galviza.obrerel.lite.R;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.obrerel.vendor.imgpicker.view.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import picker.ImagePicker;

/** The picker's crop step: the chosen photo comes back cropped, at the output size. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {

    private ImageCropActivity cropPhoto(CropImageView.Style style) throws Exception {
        choosePhoto(style);
        return crop(Robolectric.buildActivity(ImageCropActivity.class).setup().get());
    }

    private static void choosePhoto(CropImageView.Style style) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The source is 400x300, neither square nor at the 120x120 output size, so a 120x120
        // result can only come from the crop step and not from the file being copied.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "photo.png");
        // try-with-resources closes the stream, so the PNG is fully written before the crop screen
        // opens it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImagePicker picker = ImagePicker.getInstance();
        picker.setStyle(style);
        picker.setFocusWidth(200);
        picker.setFocusHeight(200);
        picker.setOutputWidth(120);
        picker.setOutputHeight(120);
        // Clearing first drops any selection an earlier test left in the singleton, since result()
        // requires exactly one returned item.
        picker.clearSelection();
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        picker.getSelectedImages().add(item);
    }

    private static ImageCropActivity crop(ImageCropActivity activity) throws Exception {
        // Runs the tasks posted during setup before the done button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.btn_done));
        // Waits at most 200 rounds of 25 ms (about 5 s) for the activity to finish, draining the
        // main looper each round so tasks posted to it can run; if it never finishes, the loop
        // simply ends and the result-code assertion fails instead of hanging.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1004, shadowOf(activity).getResultCode());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Bitmap result(ImageCropActivity activity) {
        // getSerializableExtra returns a Serializable, hence the unchecked cast; a missing extra
        // gives null, and the size check then throws.
        List<ImageItem> items = (List<ImageItem>) shadowOf(activity).getResultIntent().getSerializableExtra("extra_result_items");
        assertEquals(1, items.size());
        // The saved crop must be a new file, not the chosen photo's path handed back unchanged.
        assertNotEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png").getAbsolutePath(), items.get(0).path);
        // decodeFile returns null when the file cannot be decoded, so the callers' size checks
        // would then throw.
        return BitmapFactory.decodeFile(items.get(0).path);
    }

    @Test
    public void chosenPhotoComesBackCroppedAtTheOutputSize() throws Exception {
        Bitmap saved = result(cropPhoto(CropImageView.Style.RECTANGLE));
        assertEquals(120, saved.getWidth());
        assertEquals(120, saved.getHeight());
    }

    @Test
    public void cropScreenRecreatedAfterTheProcessDiedStillCropsTheChosenPhoto() throws Exception {
        choosePhoto(CropImageView.Style.RECTANGLE);
        Bundle state = new Bundle();
        // This first screen is built only to fill the bundle: it is paused, saves its state into
        // state and is stopped, and its result is never read.
        Robolectric.buildActivity(ImageCropActivity.class).setup().pause().saveInstanceState(state).stop();
        // The new process starts with an empty picker; the screen comes back from its saved state.
        ImagePicker.getInstance().setSelectedImages(null);
        // With the picker's selection gone, the 120-pixel result can only come from what the first
        // screen wrote to the bundle, which setup(state) hands to the new activity's creation.
        Bitmap saved = result(crop(Robolectric.buildActivity(ImageCropActivity.class).setup(state).get()));
        assertEquals(120, saved.getWidth());
    }
}
