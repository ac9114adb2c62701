package com.obrerel.ui.mall.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Opens a file picker for a page's file input and hands the chosen files back. */
public interface OpenFileChooserListener {
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                           WebChromeClient.FileChooserParams fileChooserParams);

    void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture);
}
