/*
 * Hosts a WebView built at runtime inside the layout's container and loads a page whose URL comes
 * from the fragment arguments. onCreateView inflates the layout and creates the web view.
 * onPageShow then runs once: it reads the arguments, sets trustedUrl from
 * RoyalHostManager.isHostAllowed, configures the web view and loads the URL. It is called either
 * from onCreateView when pendingStart is set or by the host. trustedUrl decides whether the URL
 * gets extra query parameters and a header, whether the JS bridge is attached, whether GET
 * subresources go through the fragment's own OkHttp client, and how links are routed. File inputs
 * run as a chain: onShowFileChooser stores the page's callback, openFileChooser launches a picker
 * with a camera option, and onActivityResult hands the picked URI back.
 */
package com.obrerel.ui.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.network.dns.BpDnsResolver;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.lib.util.FileProviderAuthorityUtil;
import com.obrerel.lib.util.Logger;
import com.obrerel.lib.util.MimeTypeMapUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.control.WebControl;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.web.action.ActionManager;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.DeviceIdentifiers;
import com.obrerel.util.RoyalHostManager;
import com.obrerel.util.ToastUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.h5.H5AdsWebViewClient;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.TrackedFragment;
import app.image.ImageLoader;
import app.rx.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.landevex.HostFailoverInterceptor;
import net.landevex.ParamsInterceptor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCommonFragment extends TrackedFragment {
    private RelativeLayout errorLayout;
    private WebView webView;
    private FrameLayout webViewContainer;
    private String url;
    private ProgressBar progressBar;
    /**
     * Read from the "isSkipComment" argument and passed to loadUrlWithParams as isOpenComment,
     * where true appends "#commentsAnchor" to a trustedUrl load.
     */
    private boolean skipComment;
    private String imageUrl;
    private InputMethodManager inputMethodManager;
    private OnWebContentHeightListener contentHeightListener;
    /**
     * When true, onCreateView calls onPageShow straight away instead of waiting for the host to
     * call it.
     */
    private boolean pendingStart = false;
    private View rootView;

    /**
     * Rebuilt by initHttpClient on every configureWebView call, and built lazily in
     * shouldInterceptRequest if still null.
     */
    private OkHttpClient okHttpClient = null;

    /**
     * False until onPageShow evaluates the URL's host, so a configureWebView call made before then
     * removes the bridge rather than adding it.
     */
    private boolean trustedUrl;

    private ValueCallback<Uri> uploadMessage;
    /**
     * The pending result callback of a page file input; it must receive exactly one value, either
     * a URI array or null, which clearFileCallbacks and handleFileChooserResult guarantee.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Shared by startActivityForResult in openFileChooser and the check in onActivityResult.
     */
    private static int fileChooserRequestCode = 1001;
    /**
     * Output path handed to the camera intent, for example ".../Pictures/<millis>.jpg";
     * handleFileChooserResult reads it back when the picker returns no data URI.
     */
    private String cameraImagePath;
    private String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
    /**
     * Set at the end of onPageShow and never reset, so arguments are read and the page is loaded
     * at most once per fragment instance.
     */
    private boolean pageLoaded;
    /**
     * Stays false unless the "isFromMainActivity" argument is present; when true, the back key at
     * the start of history is left to the host instead of finishing the activity.
     */
    private boolean fromMainActivity;

    /**
     * Finds the running process whose pid equals Process.myPid() and returns its name; returns
     * null for a null context, a missing ActivityManager, a null process list or no match.
     * initWebView uses it to tell secondary processes apart from the main one.
     */
    public String getCurrentProcessName(Context details) {
        if (details == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) details
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        if (manager.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo != null && (processInfo.pid == Process.myPid())) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private String appendQueryParam(String baseUrl, String key, String value) {
        boolean hasQueryParam = baseUrl.indexOf("?") > 0;
        if (hasQueryParam) {
            baseUrl = baseUrl + "&";
        } else {
            baseUrl = baseUrl + "?";
        }
        return baseUrl + key + "=" + value;
    }

    /** Shows the page as soon as the view is made, for a host that is not a pager. */
    public void setPendingStart(boolean pendingStart) {
        this.pendingStart = pendingStart;
    }

    /**
     * Goes through loadUrlWithParams instead of WebView.reload, so the query parameters and header
     * are rebuilt from current state.
     */
    public void reload() {
        if (webView != null) {
            loadUrlWithParams(url, skipComment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == fileChooserRequestCode) {
            handleFileChooserResult(resultCode, intent);
        }
    }

    /**
     * When the camera permission is missing, requests it on the activity with code 190 and returns
     * false. openFileChooser then releases the page's pending callback instead of opening the
     * picker.
     */
    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            getActivity().requestPermissions(cameraPermissions, 190);
            return false;
        }
        return true;
    }

    /**
     * Delivers null to any pending callback so the page's file input completes, then drops the
     * reference so no callback receives a second value.
     */
    private void clearFileCallbacks() {
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * Takes the picked URI from the intent only when the result is RESULT_OK. Otherwise it falls
     * back to the camera output file if one exists. A URI is accepted if WebControl calls it a
     * media URI, if it equals the FileProvider URI of the camera path, or if it came from the
     * camera file. In that case it is delivered and the method returns. Rejected results,
     * cancellations and exceptions all end with null delivered through clearFileCallbacks.
     */
    private void handleFileChooserResult(int resultCode, Intent intent) {
        try {
            Uri result = null;
            File file;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            boolean fromCamera = false;
            // A camera capture written to EXTRA_OUTPUT comes back without data, so the file at
            // cameraImagePath is checked instead; a media scan broadcast makes the new photo
            // visible to other apps.
            if (result == null && !TextUtils.isEmpty(cameraImagePath)) {
                file = new File(cameraImagePath);
                if (file.exists()) {
                    result = Uri.fromFile(file);
                    fromCamera = true;
                    if (!ImageLoader.isContextDestroyed(getContext())) {
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
            }

            if (result != null) {
                if (ImageLoader.isContextDestroyed(getContext())) {
                    return;
                }
                // On API 24 and above, openFileChooser gives the camera this same content URI, so
                // a returned URI equal to it is the camera's own output.
                Uri cameraImagePathUri = FileProvider.getUriForFile(getContext(), FileProviderAuthorityUtil.getAuthority(getContext()), new File(cameraImagePath));
                String resultString = result.toString();
                boolean matchPermission = !(cameraImagePathUri == null || !TextUtils.equals(cameraImagePathUri.toString(), resultString));
                if (WebControl.isMediaUri(getContext(), result) || matchPermission || fromCamera) {
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(new Uri[]{result});
                        filePathCallbacks = null;
                    }
                    return;
                }
            }
        } catch (Exception ignored) {

        } finally {
            // After a delivery, filePathCallbacks is already null here, so this only releases
            // callbacks that were not answered.
            clearFileCallbacks();
        }
        clearFileCallbacks();
    }

    /**
     * WebManager derives a hex colour from the URL, and "#" is prefixed before parsing: "ffffff"
     * becomes "#ffffff". An empty result or an unparsable value leaves the background colour set
     * in initWebView.
     */
    private void applyBackgroundColor() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String wbColor = WebManager.getBackgroundFromUrl(url);
        if (TextUtils.isEmpty(wbColor)) {
            return;
        }
        try {
            int color = Color.parseColor("#" + wbColor);
            webView.setBackgroundColor(color);
        } catch (Exception e) {
        }
    }


    public interface MarkerType {
    }

    /**
     * Called from onPageFinished with the web view each time a page finishes, if a listener is
     * set.
     */
    public interface OnWebContentHeightListener {
        @JavascriptInterface
        void onGetWebContentHeight(WebView webView);
    }

    /**
     * Backs shouldInterceptRequest with a 100 MB disk cache (100 * 1024 * 1024 = 104,857,600
     * bytes) under the app cache directory and 30-second connect and read timeouts. Redirects are
     * not followed, so 3xx responses reach shouldInterceptRequest and are handed back to the web
     * view. Failed connections are not retried.
     */
    private void initHttpClient() {
        Cache cache = new Cache(new File(MusicApplication.getInstance().getCacheDir(), "dynamic_webview_cache"), 100 * 1024 * 1024);
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().cache(cache);
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dns(new BpDnsResolver())
                .retryOnConnectionFailure(false)
                .followRedirects(false);
        okHttpClientBuilder.addInterceptor(new HostFailoverInterceptor());
        okHttpClient = okHttpClientBuilder.build();
    }

    private void initWebView(View view) {
        // Creating a WebView throws when no WebView provider is installed. Inside
        // WebViewCommonActivity the activity is closed; elsewhere the method continues with
        // webView null, and every later use checks for that.
        try {
            webView = new WebView(getActivity());
        } catch (Exception e) {
            Logger.e("WebViewCommonFragment --> WebView init error,not install WebView");
            Activity activity = getActivity();
            if (activity instanceof WebViewCommonActivity) {
                activity.finish();
                return;
            }
        }
        if (webView != null) {
            webView.setBackgroundColor(getResources().getColor(R.color.bgColor1_w));
            webViewContainer = view.findViewById(R.id.fl_web_view);
            webViewContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initLongClickListener(webView);
        }
        errorLayout = view.findViewById(R.id.error_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // From API 28 on, each process using WebView needs its own data directory, so a process
        // other than the main package process gets its process name as the suffix. Any exception
        // from the call is ignored.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getCurrentProcessName(getActivity());
            if (!MusicApplication.getInstance().getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Counts the keyboard as showing when the window has a decor view, the input method manager is
     * active and some view holds focus.
     */
    private boolean isKeyboardShowing() {
        return getActivity().getWindow().peekDecorView() != null && inputMethodManager.isActive()
                && getActivity().getWindow().getCurrentFocus() != null;
    }

    /**
     * file: URLs get JavaScript turned off before loading. This runs ahead of the empty check and
     * after configureWebView has turned JavaScript on. For a trustedUrl load, six query parameters
     * are added in a fixed order, the optional anchor goes last, and a "bp-referer" header is
     * sent. Other URLs load unchanged.
     */
    private void loadUrlWithParams(String url, boolean isOpenComment) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file")) {
                webSettings.setJavaScriptEnabled(false);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String readyUrl = url;
        if (trustedUrl) {
            // The common parameter map, plus "afid" when a user is logged in, is serialized to
            // JSON, encoded by ContentCodec and then URL-encoded so it fits in a single query
            // value.
            Map<String, String> params = ParamsInterceptor.commonParams();
            if (UserManager.getInstance().isLoggedIn()) {
                params.put("afid", UserManager.getInstance().getCurrentUid());
            }
            String bpparg = new Gson().toJson(params);
            String encodeJson = ContentCodec.encode(bpparg);
            readyUrl = appendQueryParam(readyUrl, "bparg", URLEncoder.encode(encodeJson));
            readyUrl = appendQueryParam(readyUrl, "skin", "White");
            readyUrl = appendQueryParam(readyUrl, "rhv", String.valueOf(RoyalHostManager.getInstance().getHostVersion()));
            readyUrl = appendQueryParam(readyUrl, "bp_lan", AppUtils3.getLocaleCode());
            readyUrl = appendQueryParam(readyUrl, "androidId", DeviceIdentifiers.getInstance().getAndroidId());
            readyUrl = appendQueryParam(readyUrl, "propertyId", DeviceIdentifiers.getInstance().getPropertyId());

            Map<String, String> header = new HashMap<>();
            header.put("bp-referer", ParamsInterceptor.buildReferer());
            if (isOpenComment) {
                readyUrl = readyUrl + "#commentsAnchor";
            }
            webView.loadUrl(readyUrl, header);
        } else {
            webView.loadUrl(readyUrl);
        }
    }

    /**
     * Installed as the delegate of H5AdsWebViewClient in configureWebView, so the web view's
     * callbacks reach it through that client.
     */
    WebViewClient webViewClient = new WebViewClient() {
        String defaultTag = "buzz";

        // Reads only the second ';' segment and returns the text after its first '='. For example,
        // "text/html; charset=utf-8" gives "utf-8". It returns null when the header is null, has
        // no second segment, or that segment has no '='.
        private String extractCharset(String contentType) {
            if (contentType == null) return null;

            String[] parts = contentType.split(";");
            if (parts.length <= 1) return null;

            String charsetPart = parts[1];
            if (!charsetPart.contains("=")) return null;

            return charsetPart.substring(charsetPart.indexOf("=") + 1);
        }

        // Returns the text before the first ';', for example "text/html" from "text/html;
        // charset=utf-8"; a header without ';' is returned whole.
        private String extractMimeType(String contentType) {
            if (contentType == null) return null;

            String[] parts = contentType.split(";");
            return parts[0];
        }

        // Flattens OkHttp's multimap into the single-value map WebResourceResponse takes. Multiple
        // values are joined with ';', so ["a=1","b=2"] becomes "a=1;b=2", and an empty list gives
        // "". Content-Type is left out because it travels as the constructor's MIME type and
        // encoding; Content-Length is also left out.
        private Map<String, String> copyResponseHeaders(Map<String, List<String>> headerList) {
            StringBuilder sb = new StringBuilder();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : headerList.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(entry.getKey()) || "Content-Length".equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                List<String> value = entry.getValue();
                sb.delete(0, sb.length());
                if (value != null && value.size() > 0) {
                    for (String val : value) {
                        sb.append(val);
                        sb.append(";");
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                headers.put(entry.getKey(), sb.toString());
            }
            return headers;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (contentHeightListener != null) {
                contentHeightListener.onGetWebContentHeight(view);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        // Cancels every request with a certificate error, so the load stops, and tells the user
        // with a toast.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            if (view != null) {
                ToastUtils.showToastResId(R.string.webview_ssl_error_tip);
            }
        }

        // WebView calls this off the UI thread, so the blocking execute() call is allowed here.
        // Returning null lets the web view load a resource itself. That happens for non-trustedUrl
        // pages, non-GET or non-HTTP requests, URLs MimeTypeMapUtils matches, 3xx codes, responses
        // without a MIME type, and any exception. Other requests are answered from the cached
        // OkHttp client with the original request headers.
        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (!trustedUrl) {
                return null;
            }

            WebResourceResponse resourceResponse = null;
            try {
                String requestScheme = request.getUrl().getScheme().trim();
                String method = request.getMethod();
                Map<String, String> headers = request.getRequestHeaders();
                String requestUrl = request.getUrl().toString();
                // A URL WebControl flags as an unsafe script gets a plain-text response with no
                // body, so nothing from it reaches the page.
                if (WebControl.isUnsafeScript(requestUrl)){
                    return new WebResourceResponse("text/plain", "UTF-8", null);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("url:").append(requestUrl);
                if ((requestScheme.equalsIgnoreCase("http") || requestScheme.equalsIgnoreCase("https")) && method.equalsIgnoreCase("get")) {
                    if (MimeTypeMapUtils.isMimeTypeUrl(requestUrl)) {
                        return resourceResponse;
                    }

                    Request.Builder builder = new Request.Builder().url(requestUrl);
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    // Covers requests that arrive before configureWebView has built the client.
                    if (okHttpClient == null) {
                        initHttpClient();
                    }
                    Request httpRequest = builder.build();
                    Response response = okHttpClient.newCall(httpRequest).execute();

                    Response cacheResponse = response.cacheResponse();
                    Response networkResponse = response.networkResponse();
                    sb.delete(0, sb.length());
                    sb.append("networkResponse :").append(networkResponse);
                    sb.delete(0, sb.length());
                    sb.append("cacheResponse :").append(cacheResponse);
                    if (cacheResponse != null) {
                        sb.delete(0, sb.length());
                        sb.append("has cache :").append(requestUrl);
                    } else {
                        sb.delete(0, sb.length());
                        sb.append("no chache :").append(requestUrl);
                    }
                    sb.delete(0, sb.length());
                    sb.append("response.code : ").append(response.code()).append(":").append(requestUrl);
                    // A response can't carry a 3xx status, so the web view makes that request and follows it itself.
                    if (response.code() >= 300 && response.code() < 400) {
                        response.close();
                        return null;
                    }

                    // With no Content-Type header, mimeType is null, and the request falls back to
                    // the web view's own loading.
                    String contentType = response.header("Content-Type");
                    String mimeType = extractMimeType(contentType);
                    String encode = extractCharset(contentType);
                    if (TextUtils.isEmpty(mimeType)) {
                        return resourceResponse;
                    }

                    // The body stream is handed over unread, so the response is not closed on this
                    // path; the web view reads from it.
                    resourceResponse = new WebResourceResponse(mimeType, encode, response.body().byteStream());
                    String message = response.message();
                    // setStatusCodeAndReasonPhrase rejects an empty reason phrase, and responses
                    // can carry an empty message, so "OK" is used instead.
                    if (TextUtils.isEmpty(message)) {
                        message = "OK";
                    }

                    resourceResponse.setStatusCodeAndReasonPhrase(response.code(), message);
                    Map<String, List<String>> originalHeaders = response.headers().toMultimap();
                    resourceResponse.setResponseHeaders(copyResponseHeaders(originalHeaders));

                    sb.delete(0, sb.length());
                    sb.append("response ok :").append(requestUrl);
                    return resourceResponse;
                }
            } catch (Exception e) {
            }
            return resourceResponse;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A trusted page's link to another host opens outside this web view, which holds the app's bridge.
            if (!TextUtils.isEmpty(url) && (url.startsWith("https") || url.startsWith("http"))
                    && (!trustedUrl || RoyalHostManager.getInstance().isHostAllowed(url))) {
                return super.shouldOverrideUrlLoading(webView, url);
            } else {
                AppUtils2.openDeepLink(getActivity(), url);
                return true;
            }
        }

    };

    /**
     * WebChromeClient 是辅助 WebView 处理 Javascript 的对话框 / 网站图标 / 网站标题 / 网站加载进度等的
     */
    android.webkit.WebChromeClient webChromeClient = new android.webkit.WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true means this code owns the JsResult, and the page's script waits until
            // confirm or cancel is called; dismissing the dialog maps to cancel, so the script is
            // always released.
            new AlertDialog.Builder(webView.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setOnCancelListener(dialog -> result.cancel()).create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Same as onJsAlert, with a cancel button added; OK maps to confirm, and both the
            // cancel button and dismissing map to cancel, which the page reads as false.
            new AlertDialog.Builder(webView.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(dialog -> result.cancel()).create().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar shows for any value below 100 and hides at exactly 100, so a new load shows
            // it again.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Titles are forwarded only inside WebViewCommonActivity, because applyPageTitle casts
            // the activity to that type.
            if (getActivity() instanceof WebViewCommonActivity) {
                applyPageTitle(((WebViewCommonActivity) getActivity()).getTitleText(), title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Overwrites any earlier stored callback without answering it. Returning true tells
            // the web view the chooser is handled and the callback will be invoked later.
            filePathCallbacks = filePathCallback;
            WebViewCommonFragment.this.openFileChooser();
            return true;
        }
    };

    /**
     * Sets the toolbar title only when the activity has no title text of its own. Received titles
     * that are empty or start with "http", as a page's URL would, are skipped.
     */
    private void applyPageTitle(String titleText, String receivedTitle) {
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(titleText)) {
            if (!TextUtils.isEmpty(receivedTitle) && !receivedTitle.startsWith("http")) {
                ((WebViewCommonActivity) getActivity()).setToolbarTitle(receivedTitle);
            }
        }
    }

    /**
     * Loads the bitmap through ImageLoader and saves it on the io scheduler, away from the main
     * thread; mode is passed through to BitmapUtils unchanged.
     */
    private void saveImageFromUrl(String imagUrl, int mode) {
        ImageLoader.loadBitmapPlaceholder(getActivity(), imagUrl, -1, new CustomTarget<Bitmap>() {

            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                    BitmapUtils.saveDownloadedPicture(getActivity(), resource, mode);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).subscribe();
            }

            public void onLoadCleared(Drawable placeholder) {
            }
        });

    }

    private void initLongClickListener(WebView webView) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    DialogHelper.showSaveImageDialog(getActivity(), new ActionCallback() {
                        @Override
                        public void onAction(Object t) {
                            imageUrl = hitTestResult.getExtra();
                            if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains(".gif")) {
                                saveImageFromUrl(imageUrl, 0);
                            } else {
                                saveImageFromUrl(imageUrl, 1);
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Can run twice, once from onCreateView when getPosition() is 0 and again from onPageShow.
     * Each run resets the clients and rebuilds the OkHttp client. The bridge named "myObj" is
     * added or removed according to trustedUrl, which is only known once onPageShow has run.
     */
    private void configureWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (trustedUrl) {
            webView.addJavascriptInterface(new WebJsBridge(getContext()), "myObj");
        } else {
            webView.removeJavascriptInterface("myObj");
        }
        // File access and file-URL cross-origin access stay off, so loaded pages cannot read local
        // files through the web view.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true); // 设置适应Html5的一些方法
        webSettings.setSupportZoom(false); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUserAgentString(webSettings.getUserAgentString() + AppUtils2.getUserAgent(getActivity()));
        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images,
        // while the web view still blocks others.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        H5AdsWebViewClient h5AdsWebViewClient = new H5AdsWebViewClient(webView.getContext(), webView);
        webView.setWebViewClient(h5AdsWebViewClient);
        // The delegate is attached after H5AdsWebViewClient is installed, so page callbacks pass
        // through that client to webViewClient.
        h5AdsWebViewClient.setDelegateWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        initHttpClient();
    }

    private void openFileChooser() {
        if (!this.checkCameraPermission()) {
            clearFileCallbacks();
            return;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures";
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = System.currentTimeMillis() + ".jpg";
        cameraImagePath = path + File.separator + fileName;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), FileProviderAuthorityUtil.getAuthority(getContext()), new File(cameraImagePath)));
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        startActivityForResult(chooserIntent, fileChooserRequestCode);
        AppAdUtils.getInstance().markSkipNextResume();
    }

    /**
     * Stops loading and clears the web view, detaches it from its parent before destroy(), then
     * nulls the fields. Later calls to reload, onPageShow, onTrackReady or this method then do
     * nothing.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearAnimation();
            webView.clearView();
            webView.clearCache(true);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            webViewContainer = null;
        }
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. A reused root still attached to an old
        // parent is detached first, because a view cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.web_common_layout, container, false);
            initWebView(rootView);
            if (getPosition() == 0 && webView != null) {
                configureWebView();
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Runs on every onCreateView call, but pageLoaded limits the real work in onPageShow to
        // the first call.
        if (pendingStart) {
            onPageShow();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from the release are ignored, so fragment teardown continues regardless.
            releaseWebView();
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the fragment stops, using the focused view's window token.
        if (inputMethodManager != null && isKeyboardShowing()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @JavascriptInterface
    public void replyComment() {
        ToastUtils.postToastText("android");
    }

    @Override
    public void onPageShow() {
        // Skipped when the web view failed to create or a page has already been loaded. Arguments
        // are read here: "url_key", "isSkipComment", "is_open_layer_type_hardware" (default false)
        // and "isFromMainActivity" when present. trustedUrl is decided before configureWebView and
        // loadUrlWithParams, because both depend on it.
        if (webView != null && !pageLoaded) {
            Bundle bd = getArguments();
            url = bd.getString("url_key");
            applyBackgroundColor();
            skipComment = bd.getBoolean("isSkipComment");
            boolean is_open_layer_type_hardware = bd.getBoolean("is_open_layer_type_hardware", false);
            if (bd.containsKey("isFromMainActivity")) {
                fromMainActivity = bd.getBoolean("isFromMainActivity");
            }
            trustedUrl = RoyalHostManager.getInstance().isHostAllowed(url);
            if (trustedUrl) {
                ActionManager.getInstance().initJsCallAndroid(getActivity(), webView);
            }

            // The argument chooses between a hardware and a software layer; software is the
            // default when the flag is absent.
            if (is_open_layer_type_hardware) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            configureWebView();
            loadUrlWithParams(url, skipComment);
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts only on the first ACTION_DOWN of BACK. It steps back through web
                    // history if possible. Otherwise it finishes the activity, unless
                    // fromMainActivity, in which case it returns false so the host handles the
                    // key.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        if (!fromMainActivity) {
                            if ((getActivity() != null)) {
                                getActivity().finish();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
            pageLoaded = true;
        }
    }

    @Override
    public void onResumeTrack() {
        super.onResumeTrack();
        // Layer 1 of the progress drawable is the progress layer, tinted on each resume with the
        // current skin colour.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable progressLayer = layerDrawable.getDrawable(1);
        progressLayer.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onTrackReady() {
        // Scrolls the page back to the top when the host reports the tab as ready.
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }
}
