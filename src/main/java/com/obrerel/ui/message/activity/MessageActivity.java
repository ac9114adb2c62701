/*
 * Shows the notifications screen by placing a MessageMainFragment straight into the window's
 * content view, optionally seeded with a title and a trending bean. The fragment asks for the
 * notification permission through this activity, and a granted result is reported back to it.
 */
package com.obrerel.ui.message.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.message.fragment.MessageMainFragment;

import app.core.BackPressListener;

/**
 * Hosts the notifications screen (content, messages and activity tabs). The "fromNotify" extra
 * picks the starting tab.
 */
public class MessageActivity extends BaseActivity implements BackPressListener {

    /**
     * Request code that ties the permission request to its result callback; results with any other
     * code are ignored there.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 714;
    private MessageMainFragment mainFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainFragment = MessageMainFragment.newInstance(this, getIntent().getIntExtra("fromNotify", 0));
        // Putting the constant first means a missing intent_flag just skips this block. A bean of
        // any other type is ignored, and only the title is set.
        if ("from_trending".equals(getIntent().getStringExtra("intent_flag"))) {
            mainFragment.setTitle(getIntent().getStringExtra("title"));
            Object bean = getIntent().getSerializableExtra("bean");
            if (bean instanceof TrendingHomeBean) {
                mainFragment.setTrendingHome((TrendingHomeBean) bean);
            }
        }
        // Each onCreate builds a new fragment and replaces whatever sits in android.R.id.content.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mainFragment).commitAllowingStateLoss();
    }

    /** Asks for the notification permission; the result hides the fragment's tip. */
    public void requestPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older systems get no
        // prompt and no result callback.
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can return an empty result array, hence the length check. A
        // denial leaves the tip as it is.
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mainFragment != null) {
            mainFragment.updatePhonePermissionTip(false);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
