/*
 * Hosts a page in a BPWebView and turns JSON commands from that page into native actions such as
 * navigation-bar changes, sharing, login, file upload, image saving, music playback and
 * subscription calls. onCreate reads the url from the intent and hands non-web urls to a deep-link
 * opener. For web urls, init rewrites the url, reads extras, replays commands WebManager cached
 * for that url, loads the page and subscribes to bus events. Page calls enter through
 * onCallNative, run on the UI thread and are routed by dispatchNativeCall, which first checks
 * WebManager.isRightUrl on currentUrl. Callback command strings kept in fields let later activity
 * results, share listeners and bus events answer the right script callback.
 */
package com.obrerel.ui.mall.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;

import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.FileProviderAuthorityUtil;
import com.obrerel.lib.util.Logger;
import com.obrerel.model.Item;
import com.obrerel.model.NativeNewWebBean;
import com.obrerel.model.NativeShareFbBean;
import com.obrerel.model.NavigationBean;
import com.obrerel.model.SetPassDataBean;
import com.obrerel.model.ShareBean;
import com.obrerel.model.UWNCWebViewShareBean;
import com.obrerel.model.WebBean;
import com.obrerel.model.WebUpdatePlayStatusBean;
import com.obrerel.ui.mall.control.JsBridgeMarker;
import com.obrerel.ui.mall.control.ShareActionListener;
import com.obrerel.ui.mall.control.WebControl;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.ui.mall.view.OpenFileChooserListener;
import com.obrerel.ui.share.ShareCallbackHelper;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.MimeTypeUtils;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.RoyalHostManager;
import com.obrerel.util.ToastUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import rewrite.UrlRewriter;
import app.share.ShareCallbackManager;
import app.share.ShareResultListener;
import app.share.UwncWebViewShareDialog;
import app.urlconfig.UrlConfigHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UWNCWebActivity extends TransBaseActivity implements BPWebView.OnNativeListener, OpenFileChooserListener, View.OnClickListener {

    private static final String TAG = UWNCWebActivity.class.getSimpleName();
    /**
     * Request code for the upload chooser; onActivityResult compares against it to route the
     * result to handleFileChooserResult.
     */
    private static int fileChooserRequestCode = 1101;
    private BPWebView webView;
    private String url;
    private Gson gson;
    private ViewStub loadingStub;
    private View rootView;
    private RelativeLayout navigationLayout;
    private TextView titleView;
    private RelativeLayout leftLayout;
    private TextView leftFirstButton, leftSecondButton, leftThirdButton;
    private TextView rightFirstButton, rightSecondButton, rightThirdButton;
    private String shareCallbackWcmd;
    private ArrayList<String> visitHistory = new ArrayList<>();
    /**
     * Style of each of the six navigation buttons, written by applyButton and read by onClick to
     * choose back/close behaviour when the button has no command of its own.
     */
    private String leftFirstStyle, leftSecondStyle, leftThirdStyle, rightFirstStyle, rightSecondStyle, rightThirdStyle;
    /**
     * Script command bound to each navigation button by applyButton; when one is empty, onClick
     * falls back to handleBackOrClose with the matching style.
     */
    private String leftFirstWcmd, leftSecondWcmd, leftThirdWcmd, rightFirstWcmd, rightSecondWcmd, rightThirdWcmd;
    /**
     * -1 means no product; any other value makes loadUrl append a product-detail fragment to the
     * url.
     */
    private int productIdValue = -1;
    private String productName;
    /**
     * Both flags are overwritten by each GoToNewWebView call, so only the most recent child page's
     * settings apply when its result comes back.
     */
    private boolean syncPassData;
    private boolean refreshOnClose;
    /**
     * Starts as the IS_SYNC_PASS_DATA extra from the parent page, can be replaced by SetPassData,
     * and is forwarded to a child page when that child is opened with syncPassData.
     */
    private String passData;
    /**
     * Set by GoToLogin and used by the login-success bus observer to send the login info back to
     * the page; stays null until a GoToLogin call arrives.
     */
    private String loginCallbackWcmd;
    /**
     * Url that the current command is judged against by WebManager.isRightUrl; onCallNative
     * refreshes it from the web view and restoreCachedActions sets it to the launch url.
     */
    private String currentUrl;
    /**
     * Data collected for the page by handlers such as UpdateNavigation and returned by
     * GetUqCallbackDataList; set to null in onDestroy.
     */
    private Map<String, Object> jsCallbackData = new HashMap<>();
    /**
     * Values offered to the page through GetPassData; recordVisitSource stores the visit source
     * here under the key visitSource.
     */
    private Map<String, String> passDataMap = new HashMap<>();
    private JsBridgeMarker webControlListener;
    /**
     * Pending upload callbacks: the single-Uri form comes from openFileChooser, the array form
     * from onShowFileChooser, and resetFileCallbacks answers whichever is still set with null.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Kept so a result delivered with request code 6003 can be sent back to the page's WhatsApp
     * share callback.
     */
    private String whatsAppCallbackWcmd;

    /**
     * Prepares the web view before the first load; the url rewrite happens here so that both the
     * cached-command lookup and loadUrl use the rewritten url.
     */
    private void initWebView() {
        AppUtils3.updateNetworkState();
        if (UrlRewriter.enabled) {
            url = UrlRewriter.rewrite(url);
        }
        // Reads the data a parent page passed along; absent extras leave passData null and
        // productIdValue at -1.
        passData = getIntent().getStringExtra("IS_SYNC_PASS_DATA");
        productIdValue = getIntent().getIntExtra("KEY_PRODUCT_ID", -1);
        productName = getIntent().getStringExtra("KEY_PRODUCT_NAME");
        recordVisitSource();
        webView.setLoadProgress(progressBar);
        webView.setOnNativeListener(this);
        webView.setOpenFileChooserListener(this);
        // gson must exist before loadCachedUrl, because replaying cached commands parses them with
        // it.
        gson = new Gson();
        loadCachedUrl();
    }

    private String shareCallbackWcmdTwo;
    /**
     * Created anew for each Facebook share and fed every activity result in onActivityResult so
     * the Facebook SDK can deliver the share outcome.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Path of the file the camera intent is told to write; handleFileChooserResult checks whether
     * it exists to decide whether the photo came from the camera.
     */
    private String cameraImagePath;

    /**
     * Builds the screen in a fixed order: layout, url from the intent, the external-link check,
     * view lookup, then init, which needs the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatus();
        // If the layout cannot be inflated, for example when no WebView implementation is
        // available, the activity finishes instead of crashing.
        try {
            setContentView(R.layout.activity_mall_home_web);
        } catch (Exception e) {
            Logger.e("UWNCWebActivity --> WebView init error,not install WebView");
            finish();
            return;
        }
        url = getIntent().getStringExtra("uwnc_web_key_url");
        // A non-web url is opened as a deep link and the activity finishes before any view is
        // looked up.
        if (checkExternalUrl()) return;
        findViews();
        init();
    }

    /**
     * Replays the native commands that WebManager has cached for the launch url, as if the page
     * had sent them, but with isCallbackCall false. The cache holds a JSON array of command
     * strings; empty elements and ones flagged by RoyalHostManager.containsScriptKeyword are
     * skipped. A malformed array stops the replay silently at the first error.
     */
    private void restoreCachedActions() {
        String cachedJson = WebManager.getNativeCommands(url);
        if (TextUtils.isEmpty(cachedJson)) return;
        try {
            JSONArray arr = new JSONArray(cachedJson);
            for (int i = 0; i < arr.length(); i++) {
                String json = arr.getString(i);
                if (!TextUtils.isEmpty(json)) {
                    // No page is loaded yet, so the launch url stands in for the page url when
                    // dispatchNativeCall checks WebManager.isRightUrl.
                    currentUrl = url;
                    if (!RoyalHostManager.containsScriptKeyword(json)) {
                        dispatchNativeCall(json, false);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the default first left button to BACK before replay, so a back button with no command
     * navigates back unless a replayed UpdateNavigation changes it.
     */
    private void loadCachedUrl() {
        leftFirstStyle = "BACK";
        restoreCachedActions();
    }

    /**
     * Only CAMERA is listed; checkStoragePermission checks index 0 and adds media permissions
     * itself on newer platforms.
     */
    private final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * Order matters: initWebView sets gson and listeners and replays cached commands before
     * loadUrl starts the page, and bus observers are bound only after the first load is requested.
     */
    private void init() {
        initWebView();
        loadUrl();
        bindListeners();
        initControlListener();
    }

    /**
     * All six navigation buttons share onClick, which tells them apart by view id. The
     * LiveEventBus observers are bound to this activity as lifecycle owner.
     */
    private void bindListeners() {
        leftFirstButton.setOnClickListener(this);
        leftSecondButton.setOnClickListener(this);
        leftThirdButton.setOnClickListener(this);
        rightFirstButton.setOnClickListener(this);
        rightSecondButton.setOnClickListener(this);
        rightThirdButton.setOnClickListener(this);

        // Only pages whose url contains this fixed fragment reload when the subscription status
        // changes.
        if (!TextUtils.isEmpty(url) && url.contains("/client/app/free-time?bp_wvt=1&bp_noc=2")) {
            LiveEventBus.get("sub_status_change", Integer.class).observe(this, this::onSubStatusChanged);
        }


        // Each login-success event sends the current login info to the page's stored login
        // callback, which is null if the page never called GoToLogin.
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this,
                new Observer<String>() {
                    @Override
                    public void onChanged(String status) {
                        WebControl.sendLoginInfo(webView, gson, loginCallbackWcmd);
                    }
                });

        LiveEventBus.get("notification_broadcast_action_uwnc_music_play_status", Object.class)
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object s) {
                        // Play-status events are forwarded only between
                        // MpStartUpdatingMusicPlayState and MpEndUpdatingMusicPlayState, and only
                        // when the event payload is a WebUpdatePlayStatusBean.
                        if (playStatusUpdating) {
                            if (s instanceof WebUpdatePlayStatusBean) {
                                WebUpdatePlayStatusBean bean = (WebUpdatePlayStatusBean) s;

                                String loadingColID = bean.getLoadingColID();
                                String loadingMusicID = bean.getLoadingMusicID();
                                String colID = bean.getColID();
                                String itemID = null;

                                // itemID stays null when there is no playlist or no selected
                                // track, and is sent to the page that way.
                                Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                                if (playlist != null) {
                                    Item item = playlist.getSelectedTrack();
                                    if (item != null) {
                                        itemID = item.getItemID();
                                    }
                                }

                                // Reports PLAYING only when a proxy player exists and is playing;
                                // a missing player counts as STOPPED.
                                boolean isPlaying = (PalmMusicPlayer.getInstance().getProxyPlayer() != null
                                        && PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying());

                                String playStatus = isPlaying ? "PLAYING" : "STOPPED";
                                WebControl.updatePlayStatus(
                                        webView,
                                        gson,
                                        itemID,
                                        playStatus,
                                        colID,
                                        loadingMusicID,
                                        loadingColID);
                            }
                        }
                    }
                });

    }


    private void initControlListener() {
        webControlListener = new JsBridgeMarker() {

        };
    }


    /**
     * Looks up every view used later; webView and errorStub must be set here because initWebView,
     * loadUrl and showErrorView use them without creating them.
     */
    private void findViews() {
        rootView = findViewById(R.id.uwnc_root);
        webView = findViewById(R.id.bp_webView);
        //设置webView透明背景
        webView.setBackgroundColor(Color.TRANSPARENT);
        errorStub = findViewById(R.id.error_layout_stub);
        progressBar = findViewById(R.id.progress_bar);
        navigationLayout = findViewById(R.id.mall_home_navigation_layout);
        titleView = findViewById(R.id.tv_title);
        leftLayout = findViewById(R.id.left_layout);
        leftFirstButton = findViewById(R.id.left_first);
        leftSecondButton = findViewById(R.id.left_second);
        leftThirdButton = findViewById(R.id.left_third);
        rightFirstButton = findViewById(R.id.right_first);
        rightSecondButton = findViewById(R.id.right_second);
        rightThirdButton = findViewById(R.id.right_third);
        loadingStub = findViewById(R.id.loading_progressbar_stub);

        // Runs last because it needs rootView, and url is already set by onCreate.
        applyBackgroundColor();
    }

    /**
     * Reloads the current page rather than the original url, so in-page navigation is kept.
     */
    private void onSubStatusChanged(Integer integer) {
        webView.reload();
    }

    /**
     * Takes the colour WebManager reads from the url as hex without a leading hash; for example
     * 000000 becomes #000000 and paints the root black. An empty or unparsable value leaves the
     * layout background unchanged.
     */
    private void applyBackgroundColor() {
        if (TextUtils.isEmpty(url)) return;
        String bp = WebManager.getBackgroundFromUrl(url);
        if (!TextUtils.isEmpty(bp)) {
            try {
                String colorString = "#" + bp;
                int color = Color.parseColor(colorString);
                rootView.setBackgroundColor(color);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Builds the final url and loads it, or shows the error view when offline. A failure while
     * adding parameters restores the url as it was before them.
     */
    private void loadUrl() {
        // For example, a url plus product id 42 becomes the url followed by
        // #/product-detail?productID=42; this happens before the parameters below are added.
        if (productIdValue != -1) {
            url = url + "#/product-detail?productID=" + productIdValue;
        }
        if (webView != null && !TextUtils.isEmpty(url)) {
            String originUrl = url;
            try {
                String bpWx = WebManager.getNoCache(url);
                // The timestamp is in seconds: 12,345,678 ms gives bp_ts=12345, so each load gets
                // a different url value.
                if ("1".equals(bpWx)) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    // append the current timestamp as bp_ts
                    url = WebManager.appendParamToUrl(url, "bp_ts", currentTime + "");
                }
                // The locale parameter is added only for hosts RoyalHostManager allows.
                if (RoyalHostManager.getInstance().isHostAllowed(url)) {
                    // add bp_lan
                    url = WebManager.appendParamToUrl(url, "bp_lan", AppUtils3.getLocaleCode());
                }
            } catch (Exception e) {
                // Any exception discards both added parameters, not just the one that failed.
                url = originUrl;
            }
            // When offline, the built url is still stored, so onRefreshClicked later loads the
            // same url with its parameters.
            if (!AppUtils3.isNetworkConnected()) {
                showErrorView(true);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Entry point for page commands. It may be called off the UI thread; the work is posted, and
     * currentUrl is read at run time so the URL check uses the page shown at that moment.
     */
    @Override
    public void onCallNative(String jsonParams) {
        // handled on the UI thread through the web view's message queue
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    currentUrl = webView.getUrl();
                }
                if (TextUtils.isEmpty(currentUrl)) {
                    if (webView != null) {
                        // getUrl can be empty before a page has committed; the original url is the
                        // fallback.
                        currentUrl = webView.getOriginalUrl();
                    }
                }
                dispatchNativeCall(jsonParams, true);
            }
        });
    }

    /**
     * Built once in showShareDialog and reused for later mixed shares.
     */
    private UwncWebViewShareDialog shareSheet;

    private ShareActionListener shareResultListener;

    /**
     * Updated by each mixed share so the single reusable share listener answers the most recent
     * caller.
     */
    private String mixedShareCallbackWcmd;

    /**
     * Replaces passData only when the payload parses and the current page passes the URL check;
     * isCallback is not used.
     */
    private void handleSetPassData(WebBean webBean, boolean isCallback) {
        SetPassDataBean bean = WebManager.parseSetPassDataBean(webBean, gson);
        if (bean == null) return;
        if (!WebManager.isRightUrl(currentUrl)) return;
        passData = bean.getPassData();
    }



    /**
     * Opens another instance of this activity for the page's url with request code 6001. The
     * refresh and sync flags are remembered here and read again in onActivityResult.
     */
    private void handleGoToNewWebView(WebBean webBean, boolean isCallback) {
        NativeNewWebBean bean = WebManager.parseNewWebBean(webBean, gson);
        if (bean == null) return;
        if (!WebManager.isRightUrl(currentUrl)) return;
        String url = bean.getUrl();
        // On return, onActivityResult reloads this page only if the child finished with RESULT_OK
        // and this flag is set.
        refreshOnClose = bean.isRefreshCurrentWhenCloseNew();
        syncPassData = bean.isSyncPassData();
        Intent intent = new Intent(this, UWNCWebActivity.class);
        intent.putExtra("uwnc_web_key_url", url);
        if (syncPassData) {
            intent.putExtra("IS_SYNC_PASS_DATA", passData);
        }
        startActivityForResult(intent, 6001);
    }

    /**
     * Stores the callback command before asking WebControl to request permission, so a later
     * login-success event can reply to it.
     */
    private void handleGoToLogin(WebBean webBean, boolean isCallback) {
        if (WebManager.parseLoginBean(webBean, gson) != null && WebManager.isRightUrl(currentUrl)) {
            loginCallbackWcmd = webBean.getCallbackWcmd();
            WebControl.requestPermissionAndCallback(this, webView, gson, webBean);
        }
    }

    /**
     * Retry from the error view: it stays visible with a toast when still offline, otherwise it is
     * hidden and the stored url is loaded again.
     */
    private void onRefreshClicked(View view) {
        if (!AppUtils3.isNetworkConnected()) {
            showErrorView(true);
            ToastUtils.showToastResId(R.string.prompt_network_error);
        } else {
            if (webView != null) {
                showErrorView(false);
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Applies a page-supplied navigation bar: layout margin, title, colours and up to three
     * buttons per side. Missing or unparsable colours fall back to white title and black
     * background, and a list of more than three buttons matches no branch, leaving the defaults
     * set below.
     */
    @SuppressLint("ResourceType")
    private void applyNavigation(NavigationBean navigation) {
        if (webView == null) return;
        if (navigation == null) return;
        //得到对象
        String layout = navigation.getLayout();
        float alpha = navigation.getAlpha();
        String title = navigation.getTitle();
        String titleColor = navigation.getTitleColor();
        String backgroundColor = navigation.getBackgroundColor();
        ArrayList<NavigationBean.ButtonBean> leftButtons = navigation.getLeftButtons();
        ArrayList<NavigationBean.ButtonBean> rightButtons = navigation.getRightButtons();
        // COMMON pushes the web view 76 dp down below the bar; EXTENDED lets it start at the top
        // under the bar; any other value keeps the current margin.
        if ("COMMON".equals(layout)) {
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.topMargin = AppUtils2.dpToPx(76);
            webView.setLayoutParams(params);
        } else if ("EXTENDED".equals(layout)) {
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.topMargin = 0;
            webView.setLayoutParams(params);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        if (!TextUtils.isEmpty(titleColor)) {
            try {
                titleView.setTextColor(Color.parseColor(titleColor));
            } catch (Exception e) {
                titleView.setTextColor(Color.parseColor("#ffffffff"));
            }
        } else {
            titleView.setTextColor(Color.parseColor("#ffffffff"));
        }
        if (TextUtils.isEmpty(backgroundColor)) {
            backgroundColor = "#000000";
        }
        // A missing or malformed background falls back to opaque black before the page-supplied
        // alpha is applied. A malformed title colour falls back to white.
        int bgColor;
        try {
            bgColor = WebManager.alphaColor(alpha, Color.parseColor(backgroundColor));
        } catch (Exception e) {
            bgColor = WebManager.alphaColor(alpha, Color.parseColor("#000000"));
        }
        navigationLayout.setBackgroundColor(bgColor);
        //左侧有可能有0-3个按钮
        //右侧0-3个按钮
        //默认左侧为back按钮，右侧都不显示
        leftLayout.setVisibility(View.VISIBLE);
        leftFirstButton.setVisibility(View.VISIBLE);
        leftSecondButton.setVisibility(View.GONE);
        leftThirdButton.setVisibility(View.GONE);
        rightFirstButton.setVisibility(View.GONE);
        rightSecondButton.setVisibility(View.GONE);
        rightThirdButton.setVisibility(View.GONE);
        //1. 赋值给第一个按钮,显示第一个按钮
        if (leftButtons == null) {
            leftFirstButton.setVisibility(View.VISIBLE);
            leftSecondButton.setVisibility(View.GONE);
        } else if (leftButtons.size() == 0) {//主动去除左侧按钮按钮
            leftLayout.setVisibility(View.GONE);
        } else if (leftButtons.size() == 1) {//只显示第一个按钮
            NavigationBean.ButtonBean buttonTitle = leftButtons.get(0);
            applyButton(buttonTitle, true, 1, leftFirstButton);
        } else if (leftButtons.size() == 2) {//显示第一和第二个
            NavigationBean.ButtonBean buttonTitle = leftButtons.get(0);
            NavigationBean.ButtonBean buttonTitleSecond = leftButtons.get(1);
            applyButton(buttonTitle, true, 1, leftFirstButton);
            applyButton(buttonTitleSecond, true, 2, leftSecondButton);
        } else if (leftButtons.size() == 3) {//都显示
            NavigationBean.ButtonBean buttonTitle = leftButtons.get(0);
            NavigationBean.ButtonBean buttonTitleSecond = leftButtons.get(1);
            NavigationBean.ButtonBean buttonTitleThird = leftButtons.get(2);
            applyButton(buttonTitle, true, 1, leftFirstButton);
            applyButton(buttonTitleSecond, true, 2, leftSecondButton);
            applyButton(buttonTitleThird, true, 3, leftThirdButton);
        }
        // On the right side null and empty behave the same: all three buttons stay hidden.
        if (rightButtons == null) {
            rightFirstButton.setVisibility(View.GONE);
            rightSecondButton.setVisibility(View.GONE);
            rightThirdButton.setVisibility(View.GONE);
        } else if (rightButtons.size() == 0) {//主动去除右侧按钮
            rightFirstButton.setVisibility(View.GONE);
            rightSecondButton.setVisibility(View.GONE);
            rightThirdButton.setVisibility(View.GONE);
        } else if (rightButtons.size() == 1) {//只显示第一个按钮
            NavigationBean.ButtonBean buttonTitle = rightButtons.get(0);
            applyButton(buttonTitle, false, 1, rightFirstButton);
        } else if (rightButtons.size() == 2) {//显示第一和第二个
            NavigationBean.ButtonBean buttonTitle = rightButtons.get(0);
            NavigationBean.ButtonBean buttonTitleSecond = rightButtons.get(1);
            applyButton(buttonTitle, false, 1, rightFirstButton);
            applyButton(buttonTitleSecond, false, 2, rightSecondButton);
        } else if (rightButtons.size() == 3) {//都显示
            NavigationBean.ButtonBean buttonTitle = rightButtons.get(0);
            NavigationBean.ButtonBean buttonTitleSecond = rightButtons.get(1);
            NavigationBean.ButtonBean buttonTitleThird = rightButtons.get(2);
            applyButton(buttonTitle, false, 1, rightFirstButton);
            applyButton(buttonTitleSecond, false, 2, rightSecondButton);
            applyButton(buttonTitleThird, false, 3, rightThirdButton);
        }
    }

    /**
     * Copies the visit source from the base activity's source data into passDataMap; nothing is
     * stored when the data or the value is missing or empty.
     */
    private void recordVisitSource() {
        SourceEvtData sourceEvtData = getSourceData();
        if (sourceEvtData != null) {
            String visitSource = sourceEvtData.getVisitSource();
            if (!TextUtils.isEmpty(visitSource)) {
                passDataMap.put("visitSource", visitSource);
            }
        }
    }

    /**
     * Shares to Facebook through a fresh ShareDialog and CallbackManager. The page gets 0 with
     * SUCCEED on success, or -1 with CANCEL or ERROR; a payload that fails to parse, a failed URL
     * check or a dialog that cannot show also reports ERROR.
     */
    @SuppressLint("CheckResult")
    private void handleShareToFacebook(WebBean webBean, boolean isCallback) {
        shareCallbackWcmd = webBean.getCallbackWcmd();
        NativeShareFbBean bean = WebManager.parseShareFbBean(webBean, gson);
        if (bean == null) {
            WebControl.sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
            return;
        }
        if (!WebManager.isRightUrl(currentUrl)) {
            WebControl.sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
            return;
        }
        // The new CallbackManager replaces any earlier one; onActivityResult passes results to it,
        // which is how the registered callback fires.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                WebControl.sendShareResult(webView, gson, webBean.getCallbackWcmd(), 0, "SUCCEED");
            }

            @Override
            public void onCancel() {
                WebControl.sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "CANCEL");
            }

            @Override
            public void onError(FacebookException error) {
                WebControl.sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            WebControl.shareToFacebook(this, webView, gson, bean, callbackManager, shareDialog, webBean, isCallback);
        } else {
            WebControl.sendShareResult(webView, gson, webBean.getCallbackWcmd(), -1, "ERROR");
        }
    }

    /**
     * Stores the callback command so a result with request code 6003 can be reported to it in
     * onActivityResult.
     */
    private void handleShareToWhatsApp(WebBean webBean, boolean isCallback) {
        whatsAppCallbackWcmd = webBean.getCallbackWcmd();
        WebControl.shareToWhatsApp(this, webView, gson, currentUrl, whatsAppCallbackWcmd, webBean, isCallback);
    }



    /**
     * Switched by the MpStart and MpEnd play-state commands; the play-status bus observer forwards
     * events only while it is true.
     */
    private boolean playStatusUpdating;

    /**
     * Shows the mixed-share sheet with the page's data. The sheet, its window setup, listener and
     * animation are built only on first use; later calls reuse them with new data.
     */
    private void showShareDialog(UWNCWebViewShareBean data, String callbackWcmd) {
        mixedShareCallbackWcmd = callbackWcmd;
        if (shareSheet == null) {
            shareSheet = new UwncWebViewShareDialog(this, R.style.Share_Dialog_Fullscreen);
            LoginDialogHelper.setupDialogWindow(shareSheet, this, R.color.black);
            LoginDialogHelper.setEdgeToEdge(shareSheet);
            if (shareResultListener == null) {
                // Each channel maps to a fixed result: Facebook sends -1 UNINSTALL, Twitter -1
                // ERROR, WhatsApp -1 CANCEL and the native share 0 SUCCEED.
                shareResultListener = new ShareActionListener() {

                    @Override
                    public void onShareFacebook(ShareBean shareBean) {
                        WebControl.sendShareResult(webView, gson, mixedShareCallbackWcmd, -1, "UNINSTALL");
                    }

                    @Override
                    public void onShareTwitter(ShareBean shareBean) {
                        WebControl.sendShareResult(webView, gson, mixedShareCallbackWcmd, -1, "ERROR");
                    }

                    @Override
                    public void onShareWhatsApp(ShareBean shareBean) {
                        WebControl.sendShareResult(webView, gson, mixedShareCallbackWcmd, -1, "CANCEL");
                    }

                    @Override
                    public void onShareNative(ShareBean shareBean) {
                        WebControl.sendShareResult(webView, gson, mixedShareCallbackWcmd, 0, "SUCCEED");
                    }
                };
            }

            ShareResultListener listener = ShareCallbackHelper.createShareListenerWithoutObject(shareSheet, "", "", shareResultListener);

            ShareCallbackManager shareCallbackManager = getShareManager();
            shareCallbackManager.setShareCallback(listener);
            shareSheet.setAdapterListener(shareCallbackManager);

            if (shareSheet.getWindow() != null) {
                shareSheet.getWindow().setWindowAnimations(R.style.AnimBottom);
            }
        }

        shareSheet.showWithData(data).show();
    }

    /**
     * The sheet opens only when the payload parses and the URL check passes; otherwise the page
     * gets no reply.
     */
    private void handleMixedShare(WebBean webBean) {
        String callbackWcmd = webBean.getCallbackWcmd();
        UWNCWebViewShareBean data = WebManager.parseMixedShareBean(webBean, gson);
        if (data == null) return;
        if (!WebManager.isRightUrl(currentUrl)) return;
        showShareDialog(data, callbackWcmd);
    }

    private void handleDownloadImage(WebBean webBean, boolean isCallback) {
        WebControl.saveImage(this, webView, gson, currentUrl, webBean, isCallback);
    }

    /**
     * Opens a chooser that offers content of the accepted type plus a camera capture into a new
     * file in the Pictures folder. If permissions are missing, the pending callbacks are answered
     * with null at once so the page's request does not stay open.
     */
    private void openFileChooserIntent(String acceptType) {
        if (!checkStoragePermission()) {
            resetFileCallbacks();
            return;
        }
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds, for example 1234567.jpg, so each
        // capture gets a new path.
        cameraImagePath = filePath + File.separator + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = FileProvider.getUriForFile(this, FileProviderAuthorityUtil.getAuthority(this), new File(cameraImagePath));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        }
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        // The camera intent is an extra entry in the chooser beside the content picker.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        startActivityForResult(chooser, fileChooserRequestCode);
        AppAdUtils.getInstance().markSkipNextResume();
    }

    /**
     * Single-Uri upload request; the callback is stored before the chooser opens so
     * handleFileChooserResult or resetFileCallbacks can answer it.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        filePathCallback = uploadFile;
        openFileChooserIntent(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathsCallback = filePathCallback;
        String mimeType = "*/*";
        if (fileChooserParams != null) {
            mimeType = MimeTypeUtils.getMimeType(fileChooserParams.getAcceptTypes());
        }
        openFileChooserIntent(mimeType);
        return true;
    }

    /**
     * Returns true when nothing needs asking. Otherwise it requests CAMERA, if not granted, and on
     * API 34+ the four media permissions when partial visual access is not granted, then returns
     * false. The caller cancels the pending upload, so the user must try again after granting.
     */
    private boolean checkStoragePermission() {
        int sdk = Build.VERSION.SDK_INT;
        int mediaPermission = ContextCompat.checkSelfPermission(this, requiredPermissions[0]);
        List<String> permissionStrings = new ArrayList<>();
        if (mediaPermission != PackageManager.PERMISSION_GRANTED) {
            permissionStrings.add(requiredPermissions[0]);
        }

        if (sdk >= 34) {
            mediaPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            if (mediaPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrings.add(Manifest.permission.READ_MEDIA_IMAGES);
                permissionStrings.add(Manifest.permission.READ_MEDIA_VIDEO);
                permissionStrings.add(Manifest.permission.READ_MEDIA_AUDIO);
                permissionStrings.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }
        }
        if (!permissionStrings.isEmpty()) {
            PermissionUtils.requestPermissions(this, permissionStrings, 188);
            return false;
        }

        return true;
    }

    /**
     * Answers each pending upload callback with null and clears it, so a later call cannot answer
     * the same callback twice.
     */
    private void resetFileCallbacks() {
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Each button runs its bound script command with its style if it has one, else the back or
     * close behaviour for its style. Clicks from other views fall through the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_first:
                if (!TextUtils.isEmpty(leftFirstWcmd)) {
                    WebControl.handleNavigationAction(this, webView, gson, leftFirstWcmd, leftFirstStyle);
                } else {
                    WebControl.handleBackOrClose(this, webView, leftFirstStyle);
                }
                break;
            case R.id.left_second:
                if (!TextUtils.isEmpty(leftSecondWcmd)) {
                    WebControl.handleNavigationAction(this, webView, gson, leftSecondWcmd, leftSecondStyle);
                } else {
                    WebControl.handleBackOrClose(this, webView, leftSecondStyle);
                }
                break;
            case R.id.left_third:
                if (!TextUtils.isEmpty(leftThirdWcmd)) {
                    WebControl.handleNavigationAction(this, webView, gson, leftThirdWcmd, leftThirdStyle);
                } else {
                    WebControl.handleBackOrClose(this, webView, leftThirdStyle);
                }
                break;
            case R.id.right_first:
                if (!TextUtils.isEmpty(rightFirstWcmd)) {
                    WebControl.handleNavigationAction(this, webView, gson, rightFirstWcmd, rightFirstStyle);
                } else {
                    WebControl.handleBackOrClose(this, webView, rightFirstStyle);
                }
                break;
            case R.id.right_second:
                if (!TextUtils.isEmpty(rightSecondWcmd)) {
                    WebControl.handleNavigationAction(this, webView, gson, rightSecondWcmd, rightSecondStyle);
                } else {
                    WebControl.handleBackOrClose(this, webView, rightSecondStyle);
                }
                break;
            case R.id.right_third:
                if (!TextUtils.isEmpty(rightThirdWcmd)) {
                    WebControl.handleNavigationAction(this, webView, gson, rightThirdWcmd, rightThirdStyle);
                } else {
                    WebControl.handleBackOrClose(this, webView, rightThirdStyle);
                }
                break;
        }
    }

    /**
     * Replayed cached commands (isCallback false) lose the page's buttons and get a single left
     * BACK button with no command; live calls keep them. The result is also stored in
     * jsCallbackData, and the bar is applied on the UI thread after the URL check.
     */
    private void handleUpdateNavigation(WebBean webBean, boolean isCallback) {
        NavigationBean navigation = WebManager.parseNavigationBean(webBean, gson);
        if (!isCallback) {
            navigation.setLeftButtons(null);
            navigation.setRightButtons(null);
            NavigationBean.ButtonBean first = new NavigationBean.ButtonBean();
            first.setStyle("BACK");
            ArrayList<NavigationBean.ButtonBean> leftButtons = new ArrayList<>(1);
            leftButtons.add(first);
            navigation.setLeftButtons(leftButtons);
        }
        WebControl.putIfEnabled(jsCallbackData, "UpdateNavigation", navigation, isCallback);
        if (navigation == null) return;
        if (!WebManager.isRightUrl(currentUrl)) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                applyNavigation(navigation);
            }
        });
    }


    /**
     * Records the button's style and command in the slot chosen by side and weight 1 to 3, then
     * draws it. Known styles get a fixed icon or the text OK or DONE; any other style uses the
     * button's text and colour, and an icon, if present, replaces the text.
     */
    private void applyButton(NavigationBean.ButtonBean buttonBean, boolean isLeft, int weight, TextView buttonView) {
        //默认是可见的
        buttonView.setVisibility(View.VISIBLE);
        String style = buttonBean.getStyle();
        String wcmd = buttonBean.getWcmd();
        //分类
        if (isLeft) {
            if (weight == 1) {
                leftFirstStyle = style;
                leftFirstWcmd = wcmd;
            } else if (weight == 2) {
                leftSecondStyle = style;
                leftSecondWcmd = wcmd;
            } else if (weight == 3) {
                leftThirdStyle = style;
                leftThirdWcmd = wcmd;
            }
        } else {
            if (weight == 1) {
                rightFirstStyle = style;
                rightFirstWcmd = wcmd;
            } else if (weight == 2) {
                rightSecondStyle = style;
                rightSecondWcmd = wcmd;
            } else if (weight == 3) {
                rightThirdStyle = style;
                rightThirdWcmd = wcmd;
            }
        }
        // Icon styles clear the text so only the drawable shows.
        if ("BACK".equals(style)) {
            buttonView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.back);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        } else if ("CLOSE".equals(style)) {
            buttonView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.btn_download_delete_b);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        } else if ("SHARE".equals(style)) {
            buttonView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.icon_title_share);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        } else if ("OK".equals(style)) {
            buttonView.setText("OK");
        } else if ("DONE".equals(style)) {
            buttonView.setText("DONE");
        } else if ("FEEDBACK".equals(style)) {
            buttonView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.icon_order_feedback);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        } else if ("NOTICE".equals(style)) {
            buttonView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.daily_detail_desc);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        } else if ("HOME".equals(style)) {
            buttonView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.point_mall_home);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        } else {
            String title = buttonBean.getText();
            String icon = buttonBean.getIcon();
            if (!TextUtils.isEmpty(title)) {
                String textColor = buttonBean.getTextColor();
                buttonView.setBackgroundColor(Color.parseColor("#00000000"));//透明色背景色
                if (!TextUtils.isEmpty(textColor)) {
                    buttonView.setTextColor(Color.parseColor(textColor));
                }
                buttonView.setText(title);
                buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            // When both text and icon are given, the icon branch runs last and clears the text.
            if (!TextUtils.isEmpty(icon)) {
                buttonView.setText("");
                WebControl.setTextViewIcon(buttonView, icon);
            }
        }
    }

    private ViewStub errorStub;
    private View errorView;
    private Button refreshButton;
    private ProgressBar progressBar;

    // 检查外链
    private boolean checkExternalUrl() {
        // Returns true after handing the url to the deep-link opener and finishing; web urls are
        // trimmed and return false. The http check also covers https, so for example a value with
        // a custom scheme is opened as a deep link while www-prefixed values stay here.
        if (TextUtils.isEmpty(url)) return false;
        url = url.trim();
        if (!url.startsWith("https") && !url.startsWith("http") && !url.startsWith("www")) {
            AppUtils2.openDeepLink(this, url);
            finish();
            return true;
        }
        return false;
    }

    /**
     * True when the url contains any of three markers, one of which comes from UrlConfigHelper; an
     * empty url is never a match.
     */
    public boolean isSubCenterUrl() {
        if (TextUtils.isEmpty(url)) return false;
        return url.contains("SubCenter/index.html")
                || url.contains(UrlConfigHelper.getSubCenterUrl())
                || url.contains("/SubCenter/?version=265&bp_bgc=000000&bp_wvt=1&bp_noc=2&subSceneType=noAds");
    }

    /**
     * Reloads the page currently shown; does nothing after onDestroy has cleared the web view.
     */
    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Reapplied on each resume so skin changes take effect: layer 1 of the progress drawable is
     * tinted with the skin colour, and each navigation-bar child gets the app style as top margin
     * when that value is not negative.
     */
    @Override
    public void onAfterResume() {
        super.onAfterResume();
        ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1).setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

        int appStyle = MusicApplication.getInstance().getAppStyle();
        if (appStyle >= 0) {
            for (int i = 0; i < navigationLayout.getChildCount(); i++) {
                View v = navigationLayout.getChildAt(i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.topMargin = appStyle;
            }
        }
    }

    /**
     * Inflates the error stub on first use only, since a ViewStub can be inflated once. The web
     * view is made invisible rather than gone while the error shows.
     */
    public void showErrorView(boolean show) {
        if (errorView == null) {
            errorView = errorStub.inflate();
            refreshButton = errorView.findViewById(R.id.refresh);

        }
        if (show) {
            webView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(this::onRefreshClicked);
        } else {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses system UI flags. Only on API 34+ with a bottom navigation inset under 50 px does it
     * clear the translucent status flag and add sticky immersive mode with the navigation bar
     * hidden. Every other case, including missing insets and APIs below 30, gets light status bar
     * with fullscreen and stable layout.
     */
    @Override
    protected void applyStatusBarStyle() {
        Window window = getWindow();
        int flags;
        if (Build.VERSION.SDK_INT >= 30) {
            // 获取根窗口的 Insets
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                int bottomNavInset = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;

                if (bottomNavInset < 50) {
                    if (Build.VERSION.SDK_INT >= 34) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    } else {
                        flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    }
                } else {
                    flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }
            } else {
                // insets 为空 → 正常处理
                flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
        } else {
            // Android 11 之前 → 正常处理
            flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        // 应用 flags
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Passes every result to the Facebook callback manager first, then routes by request code:
     * upload chooser, child web view (6001), and the result codes for 6002 and 6003 sent back to
     * the stored callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == fileChooserRequestCode) {
            handleFileChooserResult(resultCode, data);
        }
        // A child closed without RESULT_OK never triggers the refresh, even when refreshOnClose is
        // set.
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            if (refreshOnClose) {
                reloadWebView();
            }
        } else if (requestCode == 6002) {
            WebControl.sendResultCallback(webView, gson, shareCallbackWcmdTwo, resultCode);
        } else if (requestCode == 6003) {
            WebControl.sendResultCallback(webView, gson, whatsAppCallbackWcmd, resultCode);
        }
    }

    /**
     * Resolves the upload result. A picked Uri wins; with none, an existing camera file is used
     * and announced to the media scanner. The Uri is delivered to filePathsCallback only if it is
     * media or came from the camera. The finally block answers whatever callback is still pending
     * with null, including after an early return or an exception.
     */
    private void handleFileChooserResult(int resultCode, Intent intent) {
        try {
            Uri resultUri = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                resultUri = intent.getData();
            }
            boolean isFromCamera = false;
            // The camera writes to cameraImagePath without returning data, so an existing file
            // there marks a photo taken through the chooser.
            if (resultUri == null && !TextUtils.isEmpty(cameraImagePath)) {
                File cameraImage = new File(cameraImagePath);
                if (cameraImage.exists()) {
                    resultUri = Uri.fromFile(cameraImage);
                    isFromCamera = true;
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                    sendBroadcast(mediaIntent);
                }
            }
            if (resultUri == null) return;
            // A returned content Uri equal to the FileProvider Uri of the camera path also counts
            // as a camera result.
            Uri cameraUri = FileProvider.getUriForFile(this, FileProviderAuthorityUtil.getAuthority(this), new File(cameraImagePath));
            if (cameraUri != null && TextUtils.equals(cameraUri.toString(), resultUri.toString())) {
                isFromCamera = true;
            }
            boolean applied = WebControl.isMediaUri(this, resultUri);
            if (applied || isFromCamera) {
                if (filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(new Uri[]{resultUri});
                    filePathsCallback = null;
                }
            } else {
                resetFileCallbacks();
            }
        } catch (Exception e) {

        } finally {
            resetFileCallbacks();
        }
    }

    /**
     * Parses the JSON into a WebBean, drops it if currentUrl fails the URL check, then routes by
     * its command name. Unknown names do nothing, and any exception, including a null command name
     * in the switch, is swallowed. isCallbackCall is true for live page calls and false for cached
     * replay.
     */
    private void dispatchNativeCall(String str, boolean isCallbackCall) {
        if (TextUtils.isEmpty(str)) return;
        try {
            // The parse below needs gson even if this is reached before initWebView has created
            // it.
            if (gson == null) {
                gson = new Gson();
            }
            WebBean webBean = gson.fromJson(str, new TypeToken<WebBean>() {
            }.getType());
            if (webBean != null) {
                if (!WebManager.isRightUrl(currentUrl)) {
                    return;
                }
                String ncmd = webBean.getNcmd();
                StringBuilder builder = new StringBuilder();
                builder.append("handlerH5CallNative: ").append(ncmd);
                switch (ncmd) {
                    case "GoToMixedShare":
                        handleMixedShare(webBean);
                        break;
                    case "UpdateNavigation":
                        handleUpdateNavigation(webBean, isCallbackCall);
                        break;
                    case "CloseWebView":
                        WebControl.closePage(this, webBean, gson, currentUrl, isCallbackCall);
                        break;
                    case "GetVisitHistoryList":
                        WebControl.sendVisitHistory(webView, gson, visitHistory, jsCallbackData, currentUrl, webBean,
                                isCallbackCall);
                        break;
                    case "GetSystemInfo":
                        WebControl.handleSystemInfo(webView, gson, jsCallbackData, currentUrl, webBean, isCallbackCall);
                        break;
                    case "GetLoginUserInfo":
                        WebControl.handleLoginUserInfo(webView, gson, jsCallbackData, currentUrl, webBean, isCallbackCall);
                        break;
                    case "AddEVLEvent":
                        WebControl.trackEvent(gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "UpdateUserLoginState":
                        WebControl.updateLoginStatus(webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "GoToLogin":
                        handleGoToLogin(webBean, isCallbackCall);
                        break;
                    case "GoToNativeItemShare":
                        // Both native-share commands are dropped, with no reply, when they arrive
                        // too quickly after a previous click.
                        if (AppUtils2.isQuickClick()) {
                            return;
                        }
                        WebControl.shareItem(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "GoToFeedback":
                        WebControl.showFeedbackType(this, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "PerformRemoteAction":
                        WebControl.performAction(this, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "GetUqCallbackDataList":
                        WebControl.sendQueryResult(webView, gson, url, jsCallbackData, webBean, isCallbackCall);
                        break;
                    case "GetPassData":
                        WebControl.sendVisitSource(webView, gson, passDataMap, currentUrl, webBean, isCallbackCall);
                        break;
                    case "SetPassData":
                        handleSetPassData(webBean, isCallbackCall);
                        break;
                    case "GoToNewWebView":
                        handleGoToNewWebView(webBean, isCallbackCall);
                        break;
                    case "DownloadImage":
                        handleDownloadImage(webBean, isCallbackCall);
                        break;
                    case "SaveBase64Image":
                        WebControl.saveBase64Image(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "ShareToFacebook":
                        handleShareToFacebook(webBean, isCallbackCall);
                        break;
                    case "ShareToWhatsApp":
                        handleShareToWhatsApp(webBean, isCallbackCall);
                        break;
                    case "GoToNativeUrlShare":
                        if (AppUtils2.isQuickClick()) {
                            return;
                        }
                        WebControl.shareUrl(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "NotifyUpdateSubInfo":
                        WebControl.refreshUserInfo(compositeDisposable, webBean, isCallbackCall);
                        break;
                    case "MpPlayMusic":
                        WebControl.playMusicNow(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    // Starts forwarding play-status bus events to the page and sends the current
                    // status at once.
                    case "MpStartUpdatingMusicPlayState":
                        playStatusUpdating = true;
                        WebControl.sendPlayStatus(webView, gson);
                        break;
                    // Stops forwarding and confirms with 0 and SUCCEED to the page's callback.
                    case "MpEndUpdatingMusicPlayState":
                        playStatusUpdating = false;
                        WebControl.sendStatusResult(webView, gson, webBean.getCallbackWcmd(), 0, "SUCCEED");
                        break;
                    case "MpGetAndPlayMusic":
                        WebControl.getAndPlayMusic(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "MpPlayMusics":
                        WebControl.playMusicList(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "MpIsCurrentMusic":
                        WebControl.isCurrentMusicPlaying(webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "MpInsertNextMusic":
                        WebControl.addMusicToQueue(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "MpInsertNextMusics":
                        WebControl.insertMusicListToQueue(this, webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "MpPause":
                        WebControl.pausePlayback(webView, gson, webBean, isCallbackCall);
                        break;
                    case "MpResume":
                        WebControl.stopPlayback(webView, gson, webBean, isCallbackCall);
                        break;
                    case "MpPlayNextItem":
                        WebControl.playNext(webView, gson, webBean, isCallbackCall);
                        break;
                    case "MpPlayPrevItem":
                        WebControl.playPrevious(webView, gson, currentUrl, webBean, isCallbackCall);
                        break;
                    case "MpGetAndPlayCol":
                        WebControl.playCollection(this, webView, gson, compositeDisposable, currentUrl, webBean, isCallbackCall);
                        break;

                    case "UpdateFollowUser":
                        WebControl.updateFollowers(webView, gson, webBean, currentUrl);
                        break;
                    case "PaySubscribePlan":
                        WebControl.subscribeProduct(this, webView, gson, webBean, isCallbackCall);
                        break;
                    case "MpDownloadCol":
                        WebControl.downloadCollection(this, webView, gson, webBean, isCallbackCall);
                        break;
                    case "RewardedAdPremiumPauseAndResume":
                        WebControl.checkSubscriptionStatus(this, webView, gson, webBean);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts a null event on the reward-points channel, recycles the web view and releases
     * collections and Facebook objects. Fields set to null here make later null-checked calls such
     * as reloadWebView do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LiveEventBus.get("notification_broadcast_action_web_h5_reward_points").post(null);
        if (webView != null) {
            webView.recycle();
            webView = null;
        }
        if (visitHistory != null) {
            visitHistory.clear();
            visitHistory = null;
        }
        if (jsCallbackData != null) {
            jsCallbackData.clear();
            jsCallbackData = null;
        }
        if (passDataMap != null) {
            passDataMap.clear();
            passDataMap = null;
        }
        if (callbackManager != null) {
            callbackManager = null;
        }
        if (shareDialog != null) {
            shareDialog = null;
        }
        // Releases SubscriptionManager2 state when this activity is destroyed; onResume checks
        // pending purchases again on each resume.
        SubscriptionManager2.release();
    }

    /**
     * Under a /GameCentre path the back key returns false without reaching super, so the default
     * back handling is not run. Otherwise back navigates web history first, and exits only when
     * there is no history. A null or empty url has no path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the path matters: for example a url whose path is /GameCentre/index gives a
            // path starting with /GameCentre.
            String path = null;
            if (!TextUtils.isEmpty(url)) {
                path = Uri.parse(url).getPath();
            }
            if (path != null && path.startsWith("/GameCentre")) {
                return false;
            }

            // With web history, WebControl handles the step back and the key is reported
            // unhandled; without it, WebControl finishes the activity before the default handling
            // runs.
            if (webView != null && webView.canGoBack()) {
                WebControl.goBackOrFinish(this, webView);
                return false;
            } else {
                WebControl.finishActivity(this);
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Checks for pending purchases on every resume, so a purchase finished while away is handled
     * when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SubscriptionManager2.checkPendingPurchase();
    }

    /**
     * Status bar flags are reapplied on each focus change, because insets are only known once the
     * window is attached; any exception is ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            applyStatusBarStyle();
        } catch (Exception e) {
        }
    }
}
