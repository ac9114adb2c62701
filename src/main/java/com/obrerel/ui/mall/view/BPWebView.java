/*
 * Hosts both ordinary web pages and ad pages in one WebView subclass, told apart by
 * adMaterialType, where -1 marks an ordinary view. Construction configures settings and two
 * JavaScript bridges, and installs an H5AdsWebViewClient that delegates to mWebViewClient. That
 * client proxies plain GET subresources through one process-wide, disk-cached OkHttpClient.
 * loadUrl reads the _new_tab and bp_noc query flags into fields that later steer interception and
 * navigation. For ad views, onTouchEvent records each touch-up time, and startOutsideBrowser
 * compares it with the time of a redirect to decide whether to open the target outside the
 * WebView. recycle detaches listeners and destroys the view, so the view must not be used after
 * it.
 */
package com.obrerel.ui.mall.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.obrerel.biz.adc.BPAdActivity;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.network.dns.BpDnsResolver;
import com.obrerel.lib.util.MimeTypeMapUtils;
import com.obrerel.ui.mall.control.WebControl;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.StorageUtils;
import com.obrerel.util.ToastUtils;
import com.google.android.gms.ads.h5.H5AdsWebViewClient;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.isp.IspManager;
import app.manager.ActivityStack;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.landevex.HostFailoverInterceptor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BPWebView extends WebView implements CallAndroidListener, OtherJsWebToJsListener {

    /**
     * Name of the cache subdirectory, under the application cache dir, that initHttpClient hands
     * to OkHttp's disk cache.
     */
    private static final String DYNAMIC_WEBVIEW_CACHE = "dynamic_webview_cache";

    /**
     * Starts as LOADING and changes only through setLoadState; nothing else in this class reads or
     * writes it.
     */
    private int loadState = LoadState.LOADING;

    /**
     * Source-retained int constants only: setLoadState accepts any int, so keeping values inside
     * this set is up to callers.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadState {
        int LOADING = 1;
        int SUCCESS = 2;
        int SHOWING = 3;
        int SUCCESS_AND_USED = 4;
        int FAILED = 5;
    }

    /**
     * May be null; clientAdClicked creates one on demand, while adVisibleChange passes the field
     * on as it stands.
     */
    private Gson gson;
    private OnNativeListener listener;
    /**
     * Run from mWebViewClient.onPageFinished each time the WebView reports a finished page;
     * cleared by recycle.
     */
    Runnable onPageFinished;
    /**
     * Bridge exposed to page scripts as "UWNC"; recycle clears its listener and drops the
     * reference.
     */
    private AndroidToJs androidToJs;
    private OtherJsWebToJsListener mJsToNativeListener;
    // 通过该标记，可以区分当前WebView是否为广告WebView，-1为普通WebView
    private int adMaterialType = -1;
    /**
     * Only when true does adVisibleChange forward visibility changes to the page.
     */
    private boolean isRenderByH5;
    /**
     * Invoked by startOutsideBrowser after it opens an ad redirect outside the WebView; cleared by
     * recycle.
     */
    private OnAdOperationCallback onAdOperationCallback;
    // 广告WebView父容器View的URL
    private String adContainerUrl;
    // 广告WebView最近一次点击抬起的时间
    private long adTouchClickTime;
    /**
     * Set by loadUrl when the URL carries _new_tab=1; while true, navigation to another host opens
     * in a Custom Tab instead of this view.
     */
    private boolean isScoperGameAdLinkUrl;
    /**
     * Set by loadUrl when the URL carries bp_noc=2; while true, shouldInterceptRequest proxies
     * nothing until the next loadUrl resets it.
     */
    boolean isDontIntercept;
    /**
     * Optional bar updated from onProgressChanged; hidden at 100 and shown at any other value.
     */
    private ProgressBar progressBar;
    private OpenFileChooserListener openFileChooserListener;

    /**
     * Ad constructor: it assigns the ad fields before initView because initWebViewSettings reads
     * adMaterialType (autoplay rule). It also passes the context to super unchanged, without
     * getFixedContext.
     */
    public BPWebView(Context context, int adMaterialType, boolean isRenderByH5) {
        super(context);
        this.adMaterialType = adMaterialType;
        this.isRenderByH5 = isRenderByH5;
        initView(context);
    }

    /**
     * The ordinary constructors leave adMaterialType at -1 and isRenderByH5 false.
     */
    public BPWebView(Context context) {
        super(getFixedContext(context));
        initView(context);
    }

    public BPWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        initView(context);
    }

    public BPWebView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        initView(context);
    }

    public interface OnNativeListener {
        void onCallNative(String param);
    }

    /**
     * Builds a configuration context from a fresh Configuration. The WebView receives this
     * wrapper, while mContext keeps the caller's context.
     */
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }

    public interface OnAdRedirectCallback {
        void onAdRedirected();
    }

    public interface OnAdOperationCallback {
        void onAdRedirected();

        void onUserEarnedReward();
    }

    /**
     * mContext has to be assigned before initWebViewSettings, because building the user agent
     * reads it.
     */
    private void initView(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26+ the renderer keeps important priority even when the view is invisible
            // (waiver off).
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, /* waivedWhenInvisible= */ false);
        }
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Autoplay needs a user gesture only for adMaterialType -11; every other type, ordinary
        // views included, may start media without one.
        webSettings.setMediaPlaybackRequiresUserGesture(adMaterialType == -11);
        /**
         * 通过JS打开新窗口
         */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The bridge is built with this view, which implements CallAndroidListener; scripts reach
        // it under the name "UWNC".
        androidToJs = new AndroidToJs(this);
        addJavascriptInterface(androidToJs, "UWNC");

        /**
         * 访问文件
         */
        webSettings.setAllowFileAccess(true);

        /**
         * 双击缩放，
         * 图片自适应方法
         */
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        /**
         * 是否使用缩放
         */
        webSettings.setSupportZoom(false);
        /**
         * 是否显示缩放的工具条
         */
        webSettings.setBuiltInZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Together with the next two calls, this leaves file access disabled; the later
        // setAllowFileAccess(false) overrides the earlier true.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // The final agent is the WebView default with AppUtils2.getUserAgent(mContext) appended to
        // it.
        String uagent = null;
        try {
            uagent = webSettings.getUserAgentString();
        } catch (Exception e) {
        }
        uagent += AppUtils2.getUserAgent(mContext);
        webSettings.setUserAgentString(uagent);

        webSettings.setDatabaseEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Field initializers run after super() and before initView, so mWebViewClient and
        // mWebChromeClient are already non-null here. The H5 ads client receives every callback
        // first and forwards to mWebViewClient.
        H5AdsWebViewClient adsWebViewClient = new H5AdsWebViewClient(getContext(), this);
        setWebViewClient(adsWebViewClient);
        adsWebViewClient.setDelegateWebViewClient(mWebViewClient);
        this.setWebChromeClient(mWebChromeClient);
    }

    /**
     * The local copy means a listener nulled by recycle between the check and the call cannot
     * cause a NullPointerException.
     */
    @Override
    public void onCallAndroid(String param) {
        OnNativeListener listener = this.listener;
        if (listener != null) {
            listener.onCallNative(param);
        }
    }

    public void setOnNativeListener(OnNativeListener listener) {
        this.listener = listener;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void setOnPageFinished(Runnable runnable) {
        this.onPageFinished = runnable;
    }

    private Context mContext;

    /**
     * Delegate of the H5AdsWebViewClient. It keeps per-request logic, and the debug builders below
     * produce nothing while debug is false.
     */
    WebViewClient mWebViewClient =
            new WebViewClient() {

                String TAG = "BpWebView";
                boolean debug = false;

                // Returns the part before the first ';' without trimming: "text/html;
                // charset=utf-8" gives "text/html". A header with no ';' comes back whole.
                private String getMime(String contentType) {
                    if (contentType == null) {
                        return null;
                    }
                    String[] res = contentType.split(";");
                    return res[0];
                }

                // Reads only the second ';' segment and returns what follows its first '=':
                // "text/html; charset=utf-8" gives "utf-8". "text/html" or a segment without '='
                // gives null.
                private String getCharset(String contentType) {
                    if (contentType == null) {
                        return null;
                    }
                    String[] lines = contentType.split(";");
                    if (lines.length <= 1) {
                        return null;
                    }
                    String line = lines[1];
                    if (!line.contains("=")) {
                        return null;
                    }

                    return line.substring(line.indexOf("=") + 1);
                }

                // Joins each header's values with ';', e.g. cache-control [no-cache, max-age=0]
                // becomes "no-cache;max-age=0", and an empty list becomes "". Content-Type and
                // Content-Length are skipped, matched case-insensitively, because mime and charset
                // travel in the WebResourceResponse constructor.
                public Map<String, String> multimapToSingle(Map<String, List<String>> multi) {
                    StringBuilder sb = new StringBuilder();
                    Map<String, String> single = new HashMap<>();
                    for (Map.Entry<String, List<String>> entry : multi.entrySet()) {
                        if ("Content-Type".equalsIgnoreCase(entry.getKey())
                                || "Content-Length".equalsIgnoreCase(entry.getKey())) {
                            continue;
                        }
                        List<String> value = entry.getValue();
                        // One builder is reused across entries, so it is emptied before each
                        // header.
                        sb.delete(0, sb.length());
                        if (value != null && value.size() > 0) {
                            for (String v : value) {
                                sb.append(v).append(";");
                            }
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        single.put(entry.getKey(), sb.toString());
                    }
                    return single;
                }

                // The match is case-sensitive and by substring. OkHttp's Headers.toMultimap
                // lowercases names, so "Set-Cookie" arrives as "set-cookie" and is found.
                private boolean containCookie(Map<String, List<String>> headers) {
                    for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                        if (entry.getKey().contains("set-cookie")) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (null != onPageFinished) {
                        onPageFinished.run();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                // Every SSL error cancels the load. Ordinary views then show a toast, and ad views
                // log the certificate details instead.
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                    handler.cancel();

                    if (webView != null) {
                        if (adMaterialType == -1) {
                            //普通页面时，只做提示
                            ToastUtils.showToastSafe(R.string.webview_ssl_error_tip);
                        } else {
                            //广告页面时，保存错误信息
                            saveSSLErrorContent(webView, error);
                        }
                    }
                }

                // Only this view is handled: it is detached and destroyed, and returning true
                // tells WebView the app dealt with the crash rather than letting the process be
                // killed. Any other view goes to the default handling.
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    if (view == BPWebView.this) {
                        ViewParent parent = view.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(view);
                        }
                        view.destroy();
                        return true;
                    }
                    return super.onRenderProcessGone(view, detail);
                }

                /**
                 * 通过OkHttp代理WebView的GET请求，并使用本地缓存
                 */
                @SuppressLint("NewApi")
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Every path except the blocked-script case and a successful proxy returns
                    // null, which makes the WebView fetch the resource itself. Any exception,
                    // including I/O failures from execute, lands in the outer catch and also
                    // yields null.
                    try {
                        if (isDontIntercept) {
                            return null;
                        }

                        long tiem = System.currentTimeMillis();
                        Uri url = request.getUrl();
                        String scheme = url.getScheme().trim();
                        String method = request.getMethod();
                        Map<String, String> headers = request.getRequestHeaders();
                        String urlString = url.toString();
                        // Scripts flagged by WebControl get an empty text/plain response with a
                        // null stream, so nothing loads for them.
                        boolean isBlocked = WebControl.isUnsafeScript(urlString);
                        if(isBlocked) {
                                return new WebResourceResponse("text/plain", "UTF-8",null);
                        }
                        // bp_noc=2 on the individual request URL opts just that request out of
                        // proxying, independent of isDontIntercept.
                        String bpnoc = request.getUrl().getQueryParameter("bp_noc");
                        if (TextUtils.equals(bpnoc, "2")) return null;
                        if (debug) {
                            new StringBuilder().append(method).append(" url:").append(urlString);
                        }
                        // Only http/https GET requests are proxied, and only URLs for which
                        // MimeTypeMapUtils.isMimeTypeUrl is false; POSTs and other schemes always
                        // go to the WebView.
                        if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) &&
                                method.equalsIgnoreCase("get") && !MimeTypeMapUtils.isMimeTypeUrl(urlString)) {
                            Request.Builder builder = new Request.Builder().url(urlString);
                            if (headers != null) {
                                for (Map.Entry<String, String> entry : headers.entrySet()) {
                                  // The WebView's own request headers are forwarded so the server
                                  // sees the same request.
                                  builder.addHeader(entry.getKey(), entry.getValue());
                                }
                            }
                            // Ensures the shared client exists before first use; cheap after the
                            // first call.
                            initHttpClient();
                            Request okHttpReq = builder.build();
                            // Runs synchronously on the WebView's resource thread. The client
                            // follows no redirects, so a 3xx comes back as is and is handled
                            // below.
                            Response okHttpRes = mHttpClient.newCall(okHttpReq).execute();
                            // Responses that set cookies are dropped, so the WebView repeats the
                            // request itself and receives the cookies.
                            if (containCookie(okHttpRes.headers().toMultimap())) {
                                okHttpRes.close();
                                return null;
                            }
                            if (debug) {
                                Response networkResponse = okHttpRes.networkResponse();
                                Response cache = okHttpRes.cacheResponse();
                                new StringBuilder().append("networkResponse :").append(networkResponse != null).append(":").append(urlString);
                                new StringBuilder().append("cacheResponse :").append(cache != null).append(":").append(urlString);
                                new StringBuilder().append("response.code : ").append(okHttpRes.code()).append(":").append(urlString);
                            }

                            String contentTypeString = okHttpRes.header("Content-Type");
                            String mime = getMime(contentTypeString);
                            String charset = getCharset(contentTypeString);
                            // With no Content-Type header, getMime returns null and the response
                            // is closed and left to the WebView.
                            if (TextUtils.isEmpty(mime)) {
                                okHttpRes.close();
                                return null;
                            }
                            WebResourceResponse webResourceResponse =
                              new WebResourceResponse(mime, charset, okHttpRes.body().byteStream());
                            String message = okHttpRes.message();
                            // setStatusCodeAndReasonPhrase rejects an empty reason phrase, so "OK"
                            // is supplied when the server sent none.
                            if (TextUtils.isEmpty(message)) {
                                message = "OK";
                            }
                            try {
                                // This throws for status codes outside [100,299] and [400,599]. A
                                // 302, for example, closes the response here, rethrows, and the
                                // outer catch returns null, so the WebView follows the redirect
                                // itself.
                                webResourceResponse.setStatusCodeAndReasonPhrase(okHttpRes.code(), message);
                                webResourceResponse.setResponseHeaders(multimapToSingle(okHttpRes.headers().toMultimap()));
                            } catch (Exception e) {
                                okHttpRes.close();
                                throw e;
                            }
                            if (debug) {
                                new StringBuilder().append("response ok :").append(System.currentTimeMillis() - tiem).append(":").append(urlString);
                            }
                            return webResourceResponse;
                        }
                    } catch (Exception e) {
                    }
                    return null;
                }

                // Only when _new_tab=1 was on the loaded URL. Navigation inside the current host
                // stays in the view, and a different host opens in a Custom Tab on the top
                // activity. In every other case the default runs, and WebViewClient's default for
                // this overload calls the String overload below.
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    try {
                        if (isScoperGameAdLinkUrl && request != null && request.getUrl() != null) {
                            String currUrl;
                            try {
                                // A null or unparsable current URL throws MalformedURLException,
                                // and the navigation stays in the WebView.
                                currUrl = new URL(webView.getUrl()).getHost();
                            } catch (MalformedURLException e) {
                                return false;
                            }
                            String nextUrl = request.getUrl().getHost();
                            // A null target host never equals the current host, so such a request
                            // goes on to the Custom Tab path.
                            if (currUrl.equals(nextUrl)) {
                                return false;
                            }
                            Activity activity = ActivityStack.getInstance().getTopActivity();
                            if (!ImageLoader.isContextDestroyed(activity)) {
                                // Marks the next resume to be skipped, since launching the tab
                                // pauses and later resumes the app.
                                AppAdUtils.getInstance().markSkipNextResume();
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(activity, request.getUrl());
                                return true;
                            }
                        }
                    } catch (Exception e) {
                    }
                    return super.shouldOverrideUrlLoading(webView, request);
                }

                // Any URL starting with "http" (so https too) first tries startOutsideBrowser and
                // otherwise loads normally. Everything else, including null or empty, is handed to
                // AppUtils2.openDeepLink and never loads in the view.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!TextUtils.isEmpty(url)
                            && (url.startsWith("https") || url.startsWith("http"))) {
                        // 尝试在外部浏览器打开
                        boolean result = startOutsideBrowser(url);
                        if (result) {
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        new StringBuilder().append("adMaterialType = ").append(adMaterialType).append(", url = ").append(url);
                        AppUtils2.openDeepLink(mContext, url);
                        return true;
                    }
                }
            };

    //尝试在外部浏览器打开
    private boolean startOutsideBrowser(String url) {
        if (adMaterialType == 4 || adMaterialType == -11) {
            //时间差
            long durationAfterTouch = System.currentTimeMillis() - adTouchClickTime;
            //重置点击时间
            adTouchClickTime = 0;
            new StringBuilder().append("WebView广告从点击到触发重定向的时间为").append(durationAfterTouch);
            boolean isRedirectedInParam = durationAfterTouch > 0 && durationAfterTouch < 1000;
            // With an empty or null adContainerUrl this is false, so no redirect is sent outward.
            boolean notMatchedOriginalUrl = !TextUtils.isEmpty(adContainerUrl) && !url.startsWith(adContainerUrl);
            if (isRedirectedInParam && notMatchedOriginalUrl) {
                // 点击后1000ms内触发的重定向，且跳转的url不以父容器的URL开头时，在外部打开
                new StringBuilder().append("WebView广告从点击到触发重定向的时间为").append(durationAfterTouch).append("ms, and redirected to ").append(url);
                //在activity中重定向
                Activity currentActivity = AppAdUtils.getInstance().getCurrentActivity();
                // A failed launch, including a null activity, is swallowed. The method still
                // finishes a BPAdActivity, notifies the callback and returns true, so the view
                // does not load the URL either way.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    currentActivity.startActivity(intent);
                } catch (Exception e) {
                }
                if (currentActivity instanceof BPAdActivity) {
                    currentActivity.finish();
                }
                if (onAdOperationCallback != null) onAdOperationCallback.onAdRedirected();
                return true;
            }
        }
        return false;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * Chrome client shared by the view: progress, popups, file choosers and JS dialogs.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * 网页加载进度
         * @param view
         * @param newProgress
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }


        // Popups get a throwaway BPWebView on the application context whose client intercepts the
        // first navigation. It passes the URL to this outer view's startOutsideBrowser, so the
        // opener's ad type and touch time decide, then returns true so the popup never loads
        // anything.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new BPWebView(MusicApplication.getInstance());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    startOutsideBrowser(url);
                    // destroy is posted rather than called inline, so the popup is torn down after
                    // this callback has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.destroy();
                        }
                    });
                    return true;
                }
            });
            // The transport must receive the new view and the message must be sent, or the
            // window.open call is never completed.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        // Returns true whether or not a listener is set, so the WebView treats the chooser request
        // as handled in both cases.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (null != openFileChooserListener) {
                openFileChooserListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return true;
        }

        // Not an override of a public WebChromeClient method; it only forwards to the listener
        // when one is set.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (null != openFileChooserListener) {
                openFileChooserListener.openFileChooser(valueCallback, acceptType, capture);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            //广告WebView 以及 以Application为Context时 都使用系统方法
            if (adMaterialType != -1 || mContext instanceof MusicApplication) {
                return super.onJsAlert(view, url, message, result);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The OK button confirms and back/cancel cancels, so each dismissal path settles the
            // JsResult once.
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            //广告WebView 以及 以Application为Context时 都使用系统方法
            if (adMaterialType != -1 || mContext instanceof MusicApplication) {
                return super.onJsConfirm(view, url, message, result);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // OK confirms, while the Cancel button and back both cancel, so the page's confirm()
            // always gets an answer.
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    };


    /**
     * JavaScript is turned off for file: URLs and on for http/https; any other scheme, such as
     * about:, leaves the setting as it was. The flag parsing below runs on the URL after the ISP
     * rewrite.
     */
    @Override
    public void loadUrl(String url) {
        WebSettings webSettings = this.getSettings();
        Uri uri = Uri.parse(url);
        if (uri != null && uri.getScheme() != null) {
            String scheme = uri.getScheme();
            if (scheme.equalsIgnoreCase("file")) {
                webSettings.setJavaScriptEnabled(false);
            } else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                webSettings.setJavaScriptEnabled(true);
            }
        }
        // When IspManager.bundleUser is set, the URL is replaced by IspManager.toIspUrl before
        // loading and flag parsing.
        if (IspManager.bundleUser) {
            url = IspManager.toIspUrl(url);
        }
        //处理_new_tab 参数;
        try {
            String bpnoc = Uri.parse(url).getQueryParameter("bp_noc");
            String newtab = Uri.parse(url).getQueryParameter("_new_tab");
            isScoperGameAdLinkUrl = TextUtils.equals(newtab, "1");
            //处理bp_noc 参数;
            isDontIntercept = TextUtils.equals(bpnoc, "2");
        } catch (Exception e) {
        }
        super.loadUrl(url);
    }

    @Override
    public void onCallNativeWeb(String jsonData) {
        // Local copy so a concurrent reassignment cannot null the listener between the check and
        // the call.
        OtherJsWebToJsListener mJsToNativeListener = this.mJsToNativeListener;
        if (null != mJsToNativeListener) {
            mJsToNativeListener.onCallNativeWeb(jsonData);
        }
    }

    /**
     * Adds a second bridge named "BPNativeWeb" whose callbacks reach onCallNativeWeb. Like any
     * addJavascriptInterface call, it becomes visible to scripts from the next page load.
     */
    public void setBPNativeWebAddJavascriptInterface() {
        addJavascriptInterface(new OtherJsToNative(this), "BPNativeWeb");
    }

    /**
     * One client for every BPWebView in the process; volatile makes the double-checked locking in
     * initHttpClient see a fully built client.
     */
    public static volatile OkHttpClient mHttpClient;
    public static final Object lock = new Object();

    // 懒加载用于代理WebView请求的OkHttpClient
    private void initHttpClient() {
        if (mHttpClient == null) {
            synchronized (lock) {
                if (mHttpClient == null) {
                    File dynamicWebViewCacheDir = new File(MusicApplication.getInstance().getCacheDir(), DYNAMIC_WEBVIEW_CACHE);
                    Cache dynamicWebViewCache = new Cache(dynamicWebViewCacheDir, 100L * 1024 * 1024);
                    mHttpClient = new OkHttpClient.Builder().cache(dynamicWebViewCache)
                      .connectTimeout(30, TimeUnit.SECONDS)
                      .readTimeout(30, TimeUnit.SECONDS)
                      .dns(new BpDnsResolver())
                      .retryOnConnectionFailure(false)
                      .followRedirects(false)
                      .addInterceptor(new HostFailoverInterceptor())
                      .build();
                }
            }
        }
    }

    public void setJsToNativeListener(OtherJsWebToJsListener mJsToNativeListener) {
        this.mJsToNativeListener = mJsToNativeListener;
    }

    /**
     * Creates a Gson on first use so WebControl always receives one.
     */
    public void clientAdClicked() {
        if (gson == null) {
            gson = new Gson();
        }
        // 通知H5广告用户点击了广告
        WebControl.sendAdClick(this, gson);
    }

    /**
     * Does nothing unless the ad renders via H5; otherwise it forwards the visibility value,
     * passing gson as currently set.
     */
    public void adVisibleChange(int visibility) {
        if (!isRenderByH5) {
            return;
        }
        // 通知H5广告可见性变化
        WebControl.sendAdVisibleChange(this, gson, visibility);

        new StringBuilder().append("WebView ad adVisibleChange --->").append(visibility);
    }

    public void setAdContainerUrl(String url) {
        adContainerUrl = url;
    }

    public OnAdOperationCallback getOnAdOperationCallback() {
        return onAdOperationCallback;
    }

    public void setOnAdOperationCallback(OnAdOperationCallback callback) {
        this.onAdOperationCallback = callback;
    }

    public OnNativeListener getOnNativeListener() {
        return listener;
    }

    /**
     * Order matters: pending callbacks and listeners are dropped first, then the view leaves its
     * parent, then the page is blanked and the view destroyed. Loading about:blank also resets
     * both query flags, and any exception during teardown is ignored. The view cannot be used
     * afterwards.
     */
    public void recycle() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        gson = null;
        onPageFinished = null;
        openFileChooserListener = null;
        onAdOperationCallback = null;
        listener = null;
        if (androidToJs != null) {
            androidToJs.setListener(null);
            androidToJs = null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        removeAllViews();
        try {
            loadUrl("about:blank");
            getSettings().setJavaScriptEnabled(false);
            stopLoading();
            clearHistory();
            clearAnimation();
            clearView();
            freeMemory();
            //清除网页访问留下的缓存
            clearCache(true);
            destroy();
        } catch (Exception ignored) {
        }
    }


    /**
     * True when the last overscroll was clamped at an edge; ACTION_MOVE then lets the parent take
     * over the gesture.
     */
    private boolean isInnerWebScrolling;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Ordinary views get default handling. Ad views claim the gesture on down, pausing the player
     * cover's swipe and pager input, and keep it during moves unless the content is at an edge. On
     * up they record the touch time and hand control back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adMaterialType == -1) {
            return super.onTouchEvent(event);
        }
        // 只有广告WebView才需要设置该事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isInnerWebScrolling = false;
                Context context = null;
                ViewParent parent = this.getParent();
                if (parent instanceof ViewGroup) {
                    context = ((ViewGroup) parent).getContext();
                }
                if (context instanceof MusicPlayerCoverActivity) {
                    MusicPlayerCoverActivity playerCoverActivity = (MusicPlayerCoverActivity) context;
                    playerCoverActivity.setSwipeGestureEnabled(false);
                    playerCoverActivity.setPagerInputEnabled(false);
                }
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 在WebView中滑动时，禁止父容器的触摸事件
                requestDisallowInterceptTouchEvent(!isInnerWebScrolling);
                break;
            case MotionEvent.ACTION_UP:
                // The touch-up time read by startOutsideBrowser to judge whether the next redirect
                // follows a click.
                adTouchClickTime = System.currentTimeMillis();
                Context context2 = null;
                ViewParent parent2 = this.getParent();
                if (parent2 instanceof ViewGroup) {
                    context2 = ((ViewGroup) parent2).getContext();
                }
                if (context2 instanceof MusicPlayerCoverActivity) {
                    MusicPlayerCoverActivity playerCoverActivity = (MusicPlayerCoverActivity) context2;
                    playerCoverActivity.setSwipeGestureEnabled(true);
                    playerCoverActivity.setPagerInputEnabled(true);
                }
                // On up the parent may intercept again; any action not listed, e.g. cancel, also
                // releases interception but does not re-enable the player cover gestures.
                requestDisallowInterceptTouchEvent(false);
                break;
            default:
                requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }

    //记录WebView内部是否已滚动到边界
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Updated on each overscroll, so the flag reflects only the latest clamp on either axis.
        isInnerWebScrolling = clampedX || clampedY;
    }

    /**
     * Maps the primary SslError code to a text label, toasts it only for ordinary views, and
     * writes a report with the code, URL, validity dates and issuer/subject names through
     * StorageUtils.writeCrashLog. Dates use the device's default time zone.
     */
    private void saveSSLErrorContent(View view, SslError error) {
        String errStr = "";
        int primaryErr = error.getPrimaryError();
        StringBuilder log = new StringBuilder();
        log.append("ErrorCode：").append(error.getPrimaryError());
        switch (primaryErr) {
            case SslError.SSL_NOTYETVALID:
                errStr = "证书当前不可用";
                break;
            case SslError.SSL_EXPIRED:
                errStr = "证书日期过期";
                break;
            case SslError.SSL_IDMISMATCH:
                errStr = "根证书不匹配";
                break;
            case SslError.SSL_UNTRUSTED:
                errStr = "根证书丢失";
                break;
            case SslError.SSL_DATE_INVALID:
                errStr = "日期不正确";
                break;
            case SslError.SSL_INVALID:
                errStr = "证书无效";
                break;
            default:
                errStr = "证书其它异常";
                break;
        }
        if (adMaterialType == -1) {
            ToastUtils.postToastText(errStr);
        }

        log.append("\n\nErrorMessage：").append(errStr).append("\n\nUrl Site：").append(error.getUrl());
        SslCertificate sslCertificate = error.getCertificate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        log.append("\n\nNotBeforeDate：").append(simpleDateFormat.format(sslCertificate.getValidNotBeforeDate()));
        log.append("\n\nNotAfterDate：").append(simpleDateFormat.format(sslCertificate.getValidNotAfterDate()));

        SslCertificate.DName issuedBy = sslCertificate.getIssuedBy();
        SslCertificate.DName issuedTo = sslCertificate.getIssuedTo();
        log.append("\n\nIssued By：");
        log.append("\nDName is : ").append(issuedBy.getDName());
        log.append("\nCName is : ").append(issuedBy.getCName());
        log.append("\nOName is : ").append(issuedBy.getOName());
        log.append("\nUName is : ").append(issuedBy.getUName());
        log.append("\n\nIssued To：");
        log.append("\nDName is : ").append(issuedTo.getDName());
        log.append("\nCName is : ").append(issuedTo.getCName());
        log.append("\nOName is : ").append(issuedTo.getOName());
        log.append("\nUName is : ").append(issuedTo.getUName());

        StorageUtils.writeCrashLog(log.toString());
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any exception from the superclass is swallowed here, not only the "No WebView installed"
        // case.
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            // 未安装WebView时会抛出异常（No WebView installed），此处忽略
            if (e.getMessage() != null) {
                if (e.getMessage().contains("No WebView installed")) {

                }
            }
        }
    }

    /**
     * The bar is driven by onProgressChanged; pass null to stop updates.
     */
    public void setLoadProgress(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Receives file chooser requests from both the modern onShowFileChooser and the
     * openFileChooser path; cleared by recycle.
     */
    public void setOpenFileChooserListener(OpenFileChooserListener listener) {
        this.openFileChooserListener = listener;
    }
}
