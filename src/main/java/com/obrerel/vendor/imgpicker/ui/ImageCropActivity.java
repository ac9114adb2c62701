/*
 * Crops the first selected picker image. In onCreate it reads the crop frame and output settings
 * from the ImagePicker singleton, decodes the image scaled down to about screen size, and shows it
 * rotated by its EXIF angle. Tapping done asks the crop view to save. The save callback swaps the
 * first selected entry for the cropped file and returns the list to the caller with result code
 * 1004. Back returns RESULT_CANCELED instead.
 */
package com.obrerel.vendor.imgpicker.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.obrerel.vendor.imgpicker.view.CropImageView;
import com.galviza.obrerel.lite.R;

import picker.ImagePicker;

import pickerutil.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageCropActivity extends ImageBaseActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {

    private CropImageView cropImageView;
    private ImagePicker imagePicker;
    /**
     * The decoded source bitmap, kept so onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private ArrayList<ImageItem> images;

    private int outputWidth;
    private int outputHeight;
    private boolean circleOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        imagePicker = ImagePicker.getInstance();

        findViewById(R.id.btn_back).setOnClickListener(this);
        Button btnOk = findViewById(R.id.btn_done);
        btnOk.setText(getString(R.string.ip_complete));
        btnOk.setOnClickListener(this);
        TextView tvDes = findViewById(R.id.tv_des);
        tvDes.setText(getString(R.string.ip_photo_crop));

        cropImageView = findViewById(R.id.cv_crop_image);
        cropImageView.setOnBitmapSaveCompleteListener(this);

        outputWidth = imagePicker.getOutputWidth();
        outputHeight = imagePicker.getOutputHeight();
        circleOutput = imagePicker.isCircleOutput();

        images = imagePicker.getSelectedImages();
        // The picker's selected list must hold at least one item, or get(0) throws.
        String imagePath = images.get(0).path;

        cropImageView.setFocusStyle(imagePicker.getFocusStyle());
        cropImageView.setFocusWidth(imagePicker.getFocusWidth());
        cropImageView.setFocusHeight(imagePicker.getFocusHeight());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        int digree = ImageUtils.getExifRotation(imagePath);
        cropImageView.setImageBitmap(cropImageView.rotateBitmap(bitmap, digree));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the crop view before the source bitmap is released.
        cropImageView.setOnBitmapSaveCompleteListener(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Returns the integer ratio of the source's longer side to the matching requested side, or 1
     * when the source already fits. For example, a 4000x3000 source on a 1080x1920 screen: 3000 >
     * 1920 triggers scaling, width is the longer side, and 4000 / 1080 = 3.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_done) {
            // The crop bitmap from the picker plus the output size and circle flag read in
            // onCreate decide what gets written out.
            cropImageView.cropAndSave(imagePicker.getCropBitmap(this), outputWidth, outputHeight, circleOutput);
        }
    }

    @Override
    public void onBitmapSaved(File file) {
        // Replaces only the first entry with a new item pointing at the saved crop, so the cropped
        // file takes the original's place and any other entries keep their positions.
        images.remove(0);
        ImageItem imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();
        images.add(0, imageItem);

        Intent intent = new Intent();
        intent.putExtra("extra_result_items", images);
        setResult(1004, intent);
        finish();

    }

    @Override
    public void onBitmapSaveError(File file) {

    }
}
