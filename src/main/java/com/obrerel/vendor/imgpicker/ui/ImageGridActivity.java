/*
 * Hosts the image grid screen. On a fresh start it reads the "TAKE" and "IMAGES" extras and places
 * an ImageGridFragment in the container. The fragment then drives the done button through
 * setDoneState and setFooterVisibility. Tapping done returns the ImagePicker's selected images
 * with result code 1004. Back simply finishes.
 */
package com.obrerel.vendor.imgpicker.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.galviza.obrerel.lite.R;

import picker.ImagePicker;

import java.util.ArrayList;

/**
 * 图片选择的主界面
 */
public class ImageGridActivity extends ImageBaseActivity implements View.OnClickListener {

    /**
     * The title-bar done button. Its enabled state, colors and click listener always change
     * together in updateDoneButton.
     */
    private TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_grid);
        findViewById(R.id.btn_back).setOnClickListener(this);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.choose_pic);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // one here would duplicate it.
        if (savedInstanceState != null) {
            //系统由于内存紧张导致Activity被回收，再次进应用，会来到这里
            return;
        }
        updateDoneButton(false);

        Intent data = getIntent();
        boolean directPhoto = data.getBooleanExtra("TAKE", false);

        // May be null. The fragment then starts with an empty selection.
        ArrayList<ImageItem> images = data.getParcelableArrayListExtra("IMAGES");
        //图片显示
        ImageGridFragment fragment = ImageGridFragment.newInstance(images, null, directPhoto);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_done) {
            Intent intent = new Intent();
            intent.putExtra("extra_result_items", ImagePicker.getInstance().getSelectedImages());
            setResult(1004, intent);
            finish();
        }
    }

    /**
     * 更新按钮的显示状态
     */
    private void updateDoneButton(boolean enable) {
        // Enabled means highlight colors and this activity as click listener. Disabled means muted
        // colors and no listener at all. The background is reused when present and must then be a
        // GradientDrawable, or the cast throws. Otherwise a new one is created with 4dp rounded
        // corners.
        int bgColor;
        doneButton.setEnabled(enable);
        if (enable) {
            bgColor = SkinAttribute.imgColor2;
            doneButton.setTextColor(SkinAttribute.bgColor5);
            doneButton.setOnClickListener(this);
        } else {
            bgColor = SkinAttribute.imgColor5;
            doneButton.setTextColor(SkinAttribute.textColor7);
            doneButton.setOnClickListener(null);
        }
        if (doneButton.getBackground() == null) {
            GradientDrawable btnDrawable = new GradientDrawable();
            btnDrawable.setCornerRadius(DensityUtils.dpToPx(this, 4.0F));
            btnDrawable.setColor(bgColor);
            doneButton.setBackground(btnDrawable);
        } else {
            GradientDrawable btnDrawable = (GradientDrawable) doneButton.getBackground();
            btnDrawable.setColor(bgColor);
        }
    }

    /**
     * 对外暴露的一些操作方法
     * 比如：完成按钮的文本显示
     * 选择区域的显示和隐藏
     */
    public void setDoneState(boolean showFooter,String doneText) {
        // Sets the label and then lets updateDoneButton apply the matching enabled state, colors
        // and listener.
        doneButton.setEnabled(showFooter);
        doneButton.setText(doneText);
        if (showFooter){
            updateDoneButton(true);
        } else {
            updateDoneButton(false);
        }
    }


    public void setFooterVisibility(int visibility) {
        doneButton.setVisibility(visibility);
    }

}
