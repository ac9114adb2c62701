/*
 * Hosts an image-picking grid whose title depends on the cover type passed to launch. The type
 * travels in the "changeCoverType" extra, is read back in onCreate, and is forwarded to the grid
 * fragment. The screen closes on its back button or when "close_change_cover_activity" is posted
 * on the event bus.
 */
package com.obrerel.ui.search.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.vendor.imgpicker.ui.ImageGridFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

public class OnlineChangeCoverActivityNew extends TransBaseActivity {


    //关闭
    private void bindEvents() {
        // Observing with this activity as lifecycle owner ties the subscription to the screen's
        // lifecycle. Any other string posted under the same key is ignored.
        LiveEventBus.get("close_change_cover_activity", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                if ("close_change_cover_activity".equals(message)) {
                    finish();
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }


    public static void launch(Context context, String changeCoverType) {
        Bundle bundle = new Bundle();
        bundle.putString("changeCoverType", changeCoverType);
        ActivityLauncher.startActivity(context, OnlineChangeCoverActivityNew.class, bundle);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_change_cover_new);

        TextView viewById = findViewById(R.id.tv_title);
        String changeCoverType = getIntent().getStringExtra("changeCoverType");
        // Both skin-related types get the select-image title. Any other value, including null when
        // the screen was started without launch, falls back to the profile-picture title.
        if ("changeCoverPhotoType_skin_detail".equals(changeCoverType) || "changeCoverPhotoType_skin".equals(changeCoverType)) {
            viewById.setText(R.string.select_image);
        } else {
            viewById.setText(R.string.change_profile_picture);
        }

        // commitAllowingStateLoss lets the transaction go through even if state was already saved,
        // at the cost of possibly losing it on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, ImageGridFragment.newInstance(null, changeCoverType, false))
                .commitAllowingStateLoss();
        bindEvents();
    }

}
