/*
 * Base activity that, right after BaseActivity's onCreate, lets content draw under the status bar
 * and picks the style of the status-bar icons from the current skin.
 */
package com.obrerel.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrerel.ui.login.SignupOrLoginBaseActivity;

import skin.SkinManager;

public abstract class TransBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
    }

    protected void applyStatusBarStyle() {
        Window window = getWindow();

        int flags;
        // Sign-up and login screens under the "Dark" skin leave out the light-status-bar flag so
        // their icons stay light; every other screen asks for dark icons.
        if (this instanceof SignupOrLoginBaseActivity && TextUtils.equals("Dark", SkinManager.getInstance().getThemeName())) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            ;
        }

        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** A transparent status bar, over which the content shows. */
    protected void setTranslucentStatus() {
        Window window = getWindow();
        // The window must draw system bar backgrounds for setStatusBarColor to take effect;
        // onCreate doesn't call this method, so subclasses must.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
