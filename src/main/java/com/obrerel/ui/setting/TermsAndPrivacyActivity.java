/*
 * Shows a terms or privacy page in a WebView created at runtime. onCreate picks the title and page
 * address from the intent extras, falling back to built-in defaults, and rewrites the address
 * through IspManager for bundle users. It then calls loadWebView, which appends the language
 * parameter and loads the page. onDestroy destroys the WebView.
 */
package com.obrerel.ui.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.Logger;
import com.obrerel.util.AppUtils3;
import com.galviza.obrerel.lite.R;

import app.isp.IspManager;

public class TermsAndPrivacyActivity extends TransBaseActivity {

    private FrameLayout webContainer;
    private WebView webView;
    /**
     * Replaced in onCreate before loadWebView reads it.
     */
    private String termsUrl = "https://www.streaming.example/conditions";
    private String pageTitle;

    private void loadWebView() {
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        // Creating a WebView can throw when the system WebView is not installed. webView then
        // stays null and the container is left empty.
        try {
            webView = new WebView(this);
        } catch (Exception e) {
            Logger.e("WebView init error,not install WebView");
        }
        if (webView != null) {
            webContainer.addView(webView);
            WebSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setTextZoom(100);
            webView.setWebViewClient(new WebViewClient());
            // Turns the address into address?bp_lan=code, where code comes from
            // AppUtils3.getLocaleCode.
            termsUrl = termsUrl + "?bp_lan=" + AppUtils3.getLocaleCode();
            webView.loadUrl(termsUrl);
            webView.setFocusable(true);
            webView.requestFocus();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_and_terms_privacy);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        pageTitle = getIntent().getStringExtra("privacy_title");
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getString(R.string.terms_and_conditions);
        }
        tvTitle.setText(pageTitle);

        termsUrl = getIntent().getStringExtra("ndpr_url_key");
        if (TextUtils.isEmpty(termsUrl)) {
            termsUrl = "https://www.streaming.example/conditions";
        }

        // The ISP rewrite runs before loadWebView, so the language parameter is added to the
        // rewritten address.
        if (IspManager.bundleUser) {
            termsUrl = IspManager.toIspUrl(termsUrl);
        }
        findViewById(R.id.btn_back)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Any exception thrown while going back is swallowed.
                                try {
                                    onBackPressed();
                                } catch (Exception e) {
                                }
                            }
                        });

        findViewById(R.id.btn_back).setOnLongClickListener(null);

        // webContainer must be set before loadWebView, because loadWebView adds the WebView to it
        // without a null check.
        webContainer = (FrameLayout) findViewById(R.id.content_fl);
        loadWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources. This is skipped when creation failed.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
