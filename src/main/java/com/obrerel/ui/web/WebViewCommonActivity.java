/*
 * Shows a web page in a WebViewCommonFragment beneath a title bar with a back button. onCreate
 * reads the title and url from the intent, and rewrites the url through IspManager for bundle
 * users. A url not starting with http or www is handed off as a deep link and the activity
 * finishes; the fragment is then added and event bus observers are registered. A close message
 * finishes with RESULT_CLOSE, and login or logout messages reload the page. Every resume reloads
 * when the network is connected, or shows a tap-to-retry error view when it is not. The back
 * button and system back both finish with RESULT_BACK.
 */
package com.obrerel.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.isp.IspManager;
import skin.SkinManager;

public class WebViewCommonActivity extends TransBaseActivity implements View.OnClickListener {

    /**
     * Passed to setResult so the caller can tell a back press from a close requested over the
     * event bus.
     */
    public static int RESULT_BACK = 10101;
    public static int RESULT_CLOSE = 10102;

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;

    @BindView(R.id.btn_back)
    ImageButton btn_back;

    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;

    private View errorView;

    private String title;
    private String url;

    private WebViewCommonFragment webFragment;

    /**
     * Does nothing for a null or empty url. For example, a url beginning "www" stays in the web
     * view, while any other scheme goes to openDeepLink.
     */
    private void launchNonHttpUrl() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("https") && !url.startsWith("http") && !url.startsWith("www")) {
            AppUtils2.openDeepLink(this, url);
            this.finish();
        }
    }

    /**
     * The observers are bound to this activity's lifecycle through observe(this, ...). The close
     * handler checks isFinishing so a repeated message does not reset the result. Login and logout
     * share one observer that reloads the fragment.
     */
    private void registerBroadcastObservers() {
        LiveEventBus.get("web.view.broadcast.action.close", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!isFinishing()) {
                    WebViewCommonActivity.this.setResult(RESULT_CLOSE);
                    WebViewCommonActivity.this.finish();
                }
            }
        });
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                WebViewCommonActivity.this.webFragment.reload();
            }
        };
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this,observer);
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class).observe(this,observer);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept in errorView and reused.
     * A tap on it hides it and reloads only when the network is connected; otherwise the tap does
     * nothing.
     */
    private void showErrorView(boolean isShow) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }
        if (isShow) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils3.isNetworkConnected()) {
                        errorView.setVisibility(View.INVISIBLE);
                        webFragment.reload();
                    }
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The title bar turns black for either dark theme name, and imgColor2 otherwise.
     */
    @Override
    public void onAfterResume() {
        super.onAfterResume();
        boolean isDarkTheme = "Dark".equals(SkinManager.getInstance().getThemeName()) ||
                "default_skin_dark".equals(SkinManager.getInstance().getThemeName());
        int color = isDarkTheme ? Color.BLACK : SkinAttribute.imgColor2;
        findViewById(R.id.common_title).setBackgroundColor(color);
    }

    /**
     * By default the status bar icons are dark-on-light and content is laid out behind the system
     * bars. Root insets are null while the decor view is not attached, and then the default flags
     * stay. This is one reason onWindowFocusChanged applies the style again.
     */
    @Override
    protected void applyStatusBarStyle() {
        Window window = getWindow();
        int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                if (insets.bottom < 50) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // small navigation bar on Android 14+: drop the translucent status bar and hide the navigation bar
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }
                }
            }
        }

        window.getDecorView().setSystemUiVisibility(flag);
    }

    public String getTitleText() {
        return title;
    }

    /**
     * The fragment receives the url and a hardware-layer flag as arguments and is marked pending
     * start. Each call creates a new fragment and overwrites webFragment; onCreate calls it once.
     */
    public void attachWebFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        webFragment = new WebViewCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url_key", url);
        bundle.putBoolean("is_open_layer_type_hardware", true);
        webFragment.setArguments(bundle);
        webFragment.setPendingStart(true);
        beginTransaction.add(R.id.web_container, webFragment);
        beginTransaction.commit();
    }

    public void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so it is delivered to the caller.
        setResult(RESULT_BACK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_BACK);
            finish();
        }
    }

    /**
     * Order matters: views are bound before tvTitle and btn_back are used, and the url is
     * rewritten before launchNonHttpUrl checks its prefix. The fragment must also exist before
     * onResume calls reload.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        ButterKnife.bind(this);

        btn_back.setImageResource(R.drawable.btn_download_delete_p);

        title = getIntent().getStringExtra("title_key");
        url = getIntent().getStringExtra("url_key");
        if (IspManager.bundleUser) {
            url = IspManager.toIspUrl(url);
        }

        tvTitle.setText(title);
        btn_back.setOnClickListener(this);
        btn_back.setOnLongClickListener(null);
        launchNonHttpUrl();
        attachWebFragment();
        registerBroadcastObservers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webFragment != null) {
            webFragment.releaseWebView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when pausing, if an input method is active.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().peekDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils3.isNetworkConnected()) {
            if (errorView != null) {
                errorView.setVisibility(View.INVISIBLE);
            }
            // webFragment is created in onCreate, which runs before every onResume.
            webFragment.reload();
        } else {
            showErrorView(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change; any exception is swallowed so a styling failure cannot
        // crash the page.
        try {
            applyStatusBarStyle();
        } catch (Exception e) {
        }
    }
}
