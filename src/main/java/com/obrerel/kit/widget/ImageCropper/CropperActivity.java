/*
 * Hosts the crop screen. startCropper passes a photo path and a cover type. onCreate stores both
 * in preferences and loads the photo into ClipImageLayout, and the done controls crop, save and
 * close the screen. In later steps the cover type is read back from preferences, not from the
 * intent, and it chooses the frame padding, the output file name, the JPEG quality and the
 * LiveEventBus channel on which the saved file's absolute path is posted. Skin types close the
 * screen when multi-window mode changes; other types rebuild the crop view.
 */
package com.obrerel.kit.widget.ImageCropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jeremyliao.liveeventbus.utils.ThreadUtils;
import com.galviza.obrerel.lite.R;

import app.rx.Schedulers;
import prefs.PreferenceUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends TransBaseActivity implements View.OnClickListener{
    private ClipImageLayout clipImageLayout;
    /**
     * This is set by a multi-window change; while it is true, a crop is not saved.
     */
    private boolean inMultiWindow = false;
    public static void startCropper(Context context, String changeCoverType, String photoPath) {
        Bundle b = new Bundle();
        b.putString("changeCoverType", changeCoverType);
        b.putString("photoPath", photoPath);
        ActivityLauncher.startActivity(context, CropperActivity.class, b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("photoPath");
        String type = getIntent().getStringExtra("changeCoverType");
        // The values are persisted because saveCropped, which receives only a context and a
        // bitmap, and onMultiWindowModeChanged both read the type from preferences.
        PreferenceUtils.putString("camera photo path", path);
        PreferenceUtils.putString("camera photo type", type);

        setContentView(R.layout.cropper_activity);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Button btn_done = (Button) findViewById(R.id.btn_done);
        TextView tv_bottom_layout = (TextView) findViewById(R.id.bottom_layout);
        // By default the bottom text control is shown; skin types swap it for the done button
        // below.
        btn_done.setVisibility(View.GONE);
        tv_bottom_layout.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(this);
        tv_bottom_layout.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.change_cover));
        btn_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);

        if ("changeCoverPhotoType_skin".equals(type)
                || "changeCoverPhotoType_skin_detail".equals(type)) {
            btn_done.setVisibility(View.VISIBLE);
            tv_bottom_layout.setVisibility(View.GONE);
            // These values are in dp. They are converted when setImage runs below, so they must be
            // set before that call.
            clipImageLayout.setHorizontalPadding(40);
            clipImageLayout.setVerticalPadding(10);
        }

        clipImageLayout.setImage(this, path);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        String type = PreferenceUtils.getString("camera photo type", "");
        if ("changeCoverPhotoType_skin".equals(type)
                || "changeCoverPhotoType_skin_detail".equals(type)) {
            ToastUtils.showToastResId(R.string.not_support_multiscreen);
            finish();
        } else {
            inMultiWindow = isInMultiWindowMode;
            // reset reloads the image so the frame fits the new window size.
            clipImageLayout.reset();
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_layout:
            case R.id.btn_done:
                // Both controls share this path.
                Bitmap bitmap = this.clipImageLayout.getClippedBitmap();
                if (bitmap != null && !inMultiWindow) {
                    CropperActivity.saveCroppedAsync(CropperActivity.this, bitmap);
                } else {
                    ToastUtils.showToastResId(R.string.not_support_multiscreen);
                }
                // The close event and finish run whether or not a save was started. When the save
                // is started from the main thread, the write continues on the IO thread after the
                // activity finishes.
                LiveEventBus.get("close_change_cover_activity").post("close_change_cover_activity");
                finish();
                break;
        }
    }

    private static void saveCroppedInBackground(Context context,Bitmap bitmap, ObservableEmitter emitter) throws Exception {
        saveCropped(context,bitmap);
        // The emitter completes only after saveCropped has returned.
        emitter.onComplete();
    }

    public static void saveCropped(Context context, Bitmap bitmap) {
        // mkdir creates only the last directory level, so the parent path must already exist.
        File imgDirFile = new File(AppUtils3.getImgDir());
        if (!imgDirFile.exists()) {
            imgDirFile.mkdir();
        }

        String type = PreferenceUtils.getString("camera photo type", "");
        String imgBgName;
        if ("changeCoverPhotoType_skin".equals(type)
                || "changeCoverPhotoType_skin_detail".equals(type)) {
            imgBgName = "skinBoomPlayer_temp.jpg";
        } else if ("changeCoverPhotoType_playlistEdit".equals(type)) {
            imgBgName = "playlistCropperBoomPlayer.jpg";
        } else if ("changeCoverPhotoType_artist_ProfileInfo".equals(type)) {
            imgBgName = "artistProfileCropperBoomPlayer.jpg";
        } else if ("changeCoverPhotoType_live_cover".equals(type)) {
            imgBgName = "liveCoverCropperBoomPlayer.jpg";
        } else {
            imgBgName = "myProfileCropperBoomPlayer.jpg";
        }
        // The file names are fixed, so each save overwrites the previous file of the same type.
        File myCaptureFile = new File(imgDirFile, imgBgName);

        try {
            FileOutputStream bos = new FileOutputStream(myCaptureFile);

            if ("changeCoverPhotoType_skin".equals(type)
                    || "changeCoverPhotoType_skin_detail".equals(type)) {
                // Skin covers are written at quality 70 and all other types at 50.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            }

            bos.flush();
            bos.close();
            // The bitmap is recycled after writing, so the caller's bitmap cannot be drawn or
            // reused afterwards.
            bitmap.recycle();

        } catch (IOException e) {
        }

        // The event is posted after the try block, whether or not the write succeeded.
        if ("changeCoverPhotoType_skin".equals(type)
                || "changeCoverPhotoType_skin_detail".equals(type)) {
            LiveEventBus.get("notification_skin_photo_change").post(myCaptureFile.getAbsolutePath());
        } else if ("changeCoverPhotoType_playlistEdit".equals(type)) {
            // The playlist type posts an IconChangeEvent object instead of a bare path. The artist
            // type has no branch of its own, so it reaches the head photo channel.
            LiveEventBus.get("notification_change_header_icon_img_response").post(
                    new DetailColActivity.IconChangeEvent(myCaptureFile.getAbsolutePath(), true));
        } else if ("changeCoverPhotoType_live_cover".equals(type)) {
            LiveEventBus.get("notification_live_cover_change").post(myCaptureFile.getAbsolutePath());
        } else {
            LiveEventBus.get("notification_head_photo_change").post(myCaptureFile.getAbsolutePath());
        }
    }

    /**
     * On the main thread the write runs on Schedulers.io(); on any other thread it runs inline
     * and blocks the caller.
     */
    public static void saveCroppedAsync(Context context,Bitmap bitmap){
        if (ThreadUtils.isMainThread()) {
            // Observable.create runs the write only on subscription, and subscribeOn moves that
            // subscription to the IO scheduler.
            Observable.create(emitter ->{
                saveCroppedInBackground(context, bitmap, emitter);
            }).subscribeOn(Schedulers.io()).subscribe();
        }else{
            saveCropped(context, bitmap);
        }
    }
}
