/*
 * Static helpers for two kinds of ads: video ads in a BPJZVideoPlayer and HTML ads in a BPWebView.
 * The video helpers set up, pause, resume and mute the player, and report each state change to the
 * player's IAB MediaEvents when it has one. The web helpers load a container URL and attach a
 * native listener that sends every JSON command from the page to callNative, which answers or acts
 * according to its ncmd field. Container URLs and the mute flag are cached in static fields and
 * read lazily from PreferenceUtils.
 */
package com.obrerel.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.BPAdActivity;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.WebBean;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.mall.control.WebControl;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;
import com.iab.omid.library.transsnet.adsession.media.PlayerState;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import ads.AdAdapter;
import app.ads.ui.AdPlacement2;
import app.ads.ui.NativeAdController;
import app.ads.AnchorAdController;
import app.image.ImageLoader;
import app.isp.IspManager;
import app.net.HostConfig;
import prefs.PreferenceUtils;

import java.io.File;

public class AdUtils {

    /**
     * A Boolean rather than a boolean, so null means not yet read; isAdMuted fills it from
     * preferences once and saveAdMuteConfig updates both the field and the stored value.
     */
    private static Boolean adMuted;
    /**
     * Read once from preferences, with HostConfig as the default; each later call reuses the
     * cached value.
     */
    private static String webContainerUrl;
    private static String oneByOneContainerUrl;

    /**
     * Builds the URL for H5 ads; with IspManager.bundleUser set, the cached URL is passed through
     * toIspUrl and the result replaces the cached value.
     */
    private static String getWebContainerUrl() {
        if (TextUtils.isEmpty(webContainerUrl)) {
            webContainerUrl = PreferenceUtils.getString("ad_web_container_url", HostConfig.adUrl);
        }
        if (IspManager.bundleUser) {
            webContainerUrl = IspManager.toIspUrl(webContainerUrl);
        }
        String loadUrl = webContainerUrl;
        try {
            // The bp_ts value goes only into the returned string, not the cache, so each call gets
            // a fresh one; for example 12345678 ms gives bp_ts=12345. If either WebManager call
            // throws, the URL is returned without the parameter.
            if ("1".equals(WebManager.getNoCache(loadUrl))) {
                loadUrl =
                    WebManager.appendParamToUrl(
                        loadUrl,
                        "bp_ts",
                        "" + System.currentTimeMillis() / 1000);
            }
        } catch (Exception e) {
        }
        return loadUrl;
    }

    /**
     * Same steps as getWebContainerUrl, but with the 1x1 preference key and HostConfig.pixelUrl as
     * the default.
     */
    private static String get1x1ContainerUrl() {
        if (TextUtils.isEmpty(oneByOneContainerUrl)) {
            oneByOneContainerUrl = PreferenceUtils
                .getString("ad_1x1_container_url", HostConfig.pixelUrl);
        }
        if (IspManager.bundleUser) {
            oneByOneContainerUrl = IspManager.toIspUrl(oneByOneContainerUrl);
        }
        String loadUrl = oneByOneContainerUrl;
        try {
            if ("1".equals(WebManager.getNoCache(loadUrl))) {
                loadUrl = WebManager
                    .appendParamToUrl(loadUrl, "bp_ts",
                        "" + System.currentTimeMillis() / 1000);
            }
        } catch (Exception e) {
        }
        return loadUrl;
    }

    /**
     * The paused flag is set even when nothing is playing. The pause steps run only while the
     * player is playing and has a texture view: save progress, pause the media, switch to the
     * paused state, show the start button and report the pause.
     */
    public static void resetAdPlayer(BPJZVideoPlayer jzvdStd) {
        if (jzvdStd == null) {
            return;
        }
        jzvdStd.setPausedState(true);
        if (jzvdStd.isPlaying() && jzvdStd.textureView != null) {
            jzvdStd.saveProgress();
            jzvdStd.mediaInterface.pause();
            jzvdStd.onStatePause();
            if (jzvdStd.startButton != null) {
                jzvdStd.startButton.setVisibility(View.VISIBLE);
            }
            MediaEvents iabVideoStatusListener = jzvdStd.getIABMediaEvents();
            if (iabVideoStatusListener != null) {
                iabVideoStatusListener.pause();
            }
        }
    }

    public static void setupVideoAd(
        Context context,
        BPJZVideoPlayer jzvdStd,
        BPAdNativeInfo.BPAdBean bpAdBean,
        AdAdapter adAdapter) {
        if (bpAdBean == null) {
            return;
        }
        // A local file wins only when its path is non-empty and the file exists; otherwise the
        // remote resource URL is resolved through ItemCache.
        String url = "";
        if (!TextUtils.isEmpty(bpAdBean.getLocalPath()) && new File(bpAdBean.getLocalPath())
            .exists()) {
            url = bpAdBean.getLocalPath();
        } else {
            url = ItemCache.getInstance().buildMediaUrl(bpAdBean.getResourceURL());
        }
        if (jzvdStd == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Ad params are set before setUp so the player knows its adapter and bean when the source
        // is loaded.
        jzvdStd.setAdParams(adAdapter, bpAdBean);
        jzvdStd.durationView.setVisibility(View.INVISIBLE);
        jzvdStd.setUp(url, "");
        // Resets the saved progress for this URL to 0 so the ad starts from the beginning;
        // NativeAdController adapters keep their saved position.
        if (!(adAdapter instanceof NativeAdController)) {
            cn.jzvd.JZUtils.saveProgress(context, url, 0L);
        }
        cn.jzvd.JZDataSource jzvdManager = jzvdStd.jzDataSource;
        jzvdManager.looping = false;
        jzvdStd.setReplayText("");
        // Every ad starts muted and does not loop, whatever the earlier settings were.
        jzvdStd.muted = true;
        // isAdVideo decides the mode: non-anchor players get size and full-screen-exit listeners
        // and a cover image, while anchor players hide the start button.
        jzvdStd.anchorAd = jzvdStd.isAdVideo();
        if (!jzvdStd.anchorAd) {
            jzvdStd
                .setVideoSizeChangeListener(new BPJZVideoPlayer.VideoSizeChangeListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        jzvdStd.setVideoSizeChange();
                    }
                });
            jzvdStd.setVideoExitFullScreenListener(
                new BPJZVideoPlayer.VideoExitListener() {
                    @Override
                    public void onExit() {
                        // After leaving full screen the overlay controls are hidden, the player
                        // state goes back to NORMAL, the anchor ad is shown again, and the ad's
                        // location index is posted on the event bus.
                        if (jzvdStd.closeView != null) {
                            jzvdStd.closeView.setVisibility(View.GONE);
                        }
                        if (jzvdStd.soundView != null) {
                            jzvdStd.soundView.setVisibility(View.GONE);
                        }
                        if (jzvdStd.playPauseView != null) {
                            jzvdStd.playPauseView.setVisibility(View.GONE);
                        }
                        if (jzvdStd.getIABMediaEvents() != null) {
                            jzvdStd.getIABMediaEvents().playerStateChange(PlayerState.NORMAL);
                        }
                        AnchorAdController.getInstance().setVisible(true);
                        LiveEventBus.get(
                            "notification_broadcast_action_ad_video_exit_fullScreen")
                            .post(jzvdStd.getAdLocationIndex());
                    }
                });
            String imageUrl = ItemCache.getInstance().buildMediaUrl(bpAdBean.getMaterialCoverUrl());
            jzvdStd.posterImageView.setVisibility(View.INVISIBLE);
            jzvdStd.posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImageWithColor(
                jzvdStd.posterImageView, imageUrl, R.drawable.video_holderplace_icon);
        } else {
            jzvdStd.setStartButtonVisibility(View.GONE);
        }
        jzvdStd.setVoiceListener(
            new BPJZVideoPlayer.VoiceListener() {
                @Override
                public void onVoiceChanged(boolean isSilent) {
                    MediaEvents iabVideoStatusListener = jzvdStd.getIABMediaEvents();
                    if (iabVideoStatusListener != null) {
                        // MediaEvents.volumeChange takes a volume from 0 to 1, so silent maps to 0
                        // and sound maps to 1.
                        iabVideoStatusListener.volumeChange(isSilent ? 0 : 1);
                    }
                }
            });
        // Anchor ads always play at once; other ads play at once only on Wi-Fi, and otherwise wait
        // for a tap on the start button.
        if (jzvdStd.anchorAd || AppUtils3.isWifi()) {
            jzvdStd.startVideo();
            jzvdStd.hideBottomProgress();
        } else {
            jzvdStd.setStartButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for a player that is not an ad video, is an ad player, and has screen
     * equal to 1.
     */
    public static boolean isPlayingVideo(BPJZVideoPlayer jzvdStd) {
        if (jzvdStd == null || jzvdStd.isAdVideo()) {
            return false;
        }
        if (!jzvdStd.isAdPlayer()) {
            return false;
        }
        return jzvdStd.screen == 1;
    }

    public static void setMute(BPJZVideoPlayer jzvdStd, boolean muted) {
        setMuteWithEvents(jzvdStd, muted, true);
    }

    /**
     * Volume is 0/0 or 1/1 for left/right; audio focus changes only while playing, and the volume
     * event is sent only when canSendEvents is true.
     */
    public static void setMuteWithEvents(BPJZVideoPlayer jzvdStd, boolean muted,
        boolean canSendEvents) {
        if (jzvdStd == null) {
            return;
        }
        if (muted) {
            jzvdStd.setVolume(0f, 0f);
            if (jzvdStd.isPlaying()) {
                jzvdStd.abandonAudioFocus();
            }
        } else {
            jzvdStd.setVolume(1f, 1f);
            if (jzvdStd.isPlaying()) {
                jzvdStd.requestAudioFocus();
            }
        }
        MediaEvents iabVideoStatusListener = jzvdStd.getIABMediaEvents();
        if (canSendEvents && iabVideoStatusListener != null) {
            iabVideoStatusListener.volumeChange(!muted ? 1 : 0);
        }
    }

    public static void resumeAdVideo(BPJZVideoPlayer jzvdStd,
        ImageView imageViewCover, boolean resume,
        BPAdNativeInfo.BPAdBean bpAdBean) {
        if (jzvdStd == null || bpAdBean == null) {
            return;
        }
        // The start button is shown before the finished check, so a finished ad is left with its
        // start button visible.
        jzvdStd.startButton.setVisibility(View.VISIBLE);
        if (jzvdStd.isPlayFinished()) {
            return;
        }
        // Resumes only when paused, resume is requested, and the ad is either an ad video or the
        // device is on Wi-Fi.
        if (jzvdStd.isPaused() && resume && (jzvdStd.isAdVideo() || AppUtils3.isWifi())) {
            cn.jzvd.JZDataSource jzvdManager = jzvdStd.jzDataSource;
            if (jzvdManager != null && jzvdManager.containsTheUrl(jzvdManager.getCurrentUrl())) {
                MediaEvents iabVideoStatusListener = jzvdStd.getIABMediaEvents();
                if (!jzvdStd.isPlaying() && iabVideoStatusListener != null) {
                    // The resume event is sent only when the player is not already playing.
                    iabVideoStatusListener.resume();
                }
                // The source is set again from the remote resource URL, not the local path chosen
                // in setupVideoAd, and then playback restarts with startWithHold(true).
                String currentUrl = ItemCache.getInstance().buildMediaUrl(bpAdBean.getResourceURL());
                jzvdStd.setUp(currentUrl, "");
                jzvdStd.startWithHold(true);
            }
        }
    }

    public static void loadAdH5(Context context, View adView, BPWebView webView,
        String loadDataUrl, AdAdapter adConfig, int position,
        AdStatusListener adStatusListener) {
        // Does nothing unless there is a web view and the adapter is an AdPlacement2.
        if (webView != null && adConfig instanceof AdPlacement2) {
            AdPlacement2 adc = ((AdPlacement2) adConfig);
            String action =
                (context instanceof MusicApplication) ? "preload" : "";
            new StringBuilder()
                .append("WebView ad H5 start load--->")
                .append(action)
                .append(" AdSpaceName = ")
                .append(adc.getAdSpace().getSpaceName())
                .append(", adPlacementId = ")
                .append(adc.getPlacement().getPlacementID());
            webView.setOnNativeListener(
                new BPWebView.OnNativeListener() {
                    @Override
                    public void onCallNative(String nativeParams) {
                        // Commands are handled only while the context is the application or has
                        // not been destroyed, so a closed activity receives no callbacks.
                        if (context instanceof MusicApplication || !ImageLoader
                            .isContextDestroyed(context)) {
                            callNative(
                                context,
                                adView,
                                webView,
                                adc,
                                position,
                                nativeParams,
                                adStatusListener,
                                false);
                        }
                    }
                });
            String containerUrl =
                getWebContainerUrl();
            // With no HTML given, the container page is loaded; otherwise the HTML is loaded with
            // the container URL as its base, so relative paths and the page origin resolve against
            // it.
            if (TextUtils.isEmpty(loadDataUrl)) {
                webView.loadUrl(containerUrl);
            } else {
                webView.loadDataWithBaseURL(containerUrl, loadDataUrl, "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Like loadAdH5, but it always loads the 1x1 container and passes no ad view or status
     * listener, with is1x1 set to true.
     */
    public static void load1x1Ad(Context context, BPWebView webView, AdPlacement2 adConfig,
        int position) {
        if (webView == null) {
            return;
        }
        webView.setOnNativeListener(
            new BPWebView.OnNativeListener() {
                @Override
                public void onCallNative(String nativeParams) {
                    if (context instanceof MusicApplication || !ImageLoader
                        .isContextDestroyed(context)) {
                        callNative(
                            context, null, webView, adConfig, position, nativeParams, null,
                            /*is1X1=*/true);
                    }
                }
            });
        String containerUrl = get1x1ContainerUrl();
        webView.loadUrl(containerUrl);
    }

    private static void callNative(
        Context context,
        View adView,
        BPWebView webView,
        AdPlacement2 adConfig,
        int position,
        String nativeParams,
        AdStatusListener adStatusListener,
        boolean is1x1) {
        Gson gson = new Gson();
        try {
            // Malformed JSON or any exception later in this method is caught, so the command ends
            // without effect; a null parse result returns early.
            WebBean webBean = gson.fromJson(nativeParams, new TypeToken<WebBean>() {
            }.getType());
            if (webBean == null) {
                return;
            }
            String ncmd = webBean.getNcmd();
            new StringBuilder()
                .append("WebView ad callNative()--->")
                .append(is1x1 ? "1X1 Web" : "preload")
                .append(" AdSpaceName = ")
                .append(adConfig.getAdSpace().getSpaceName())
                .append(", ncmd = ")
                .append(ncmd);
            // The three Get commands send their answer back to the page through WebControl.
            if ("GetSystemInfo".equals(ncmd)) {
                WebControl.sendSystemInfo(webView, gson, null, webBean, false);
            } else if ("GetLoginUserInfo".equals(ncmd)) {
                WebControl.sendLoginUserInfo(webView, gson, null, webBean, false);
            } else if ("GetAdInfo".equals(ncmd)) {
                WebControl.sendCallbackData(context, webView, adConfig, gson, webBean, false);
            } else if ("AdClick".equals(ncmd)) {
                // Click tracking runs only when the ad bean asks for H5 click tracking.
                if (adConfig.getAdBean().needH5ClickTracking()) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    // Inside a BPAdActivity the activity handles the click; elsewhere the search
                    // goes up from the web view's parent, checking at most five ancestors, and
                    // stops at the first AdView or at a null parent.
                    if (!(parent.getContext() instanceof BPAdActivity)) {
                        // Look a few levels up for the hosting ad view
                        for (int i = 0; parent != null && i < 5;
                            i++, parent = (ViewGroup) parent.getParent()) {
                            if (parent instanceof AdView) {
                                ((AdView) parent).handleAdClick(3);
                                break;
                            }
                        }
                    } else {
                        ((BPAdActivity) parent.getContext())
                            .onAdClicked(3);
                        return;
                    }
                }
            } else if ("AdStatusChange".equals(ncmd)) {
                JsonObject jsonParams = webBean.getNparams();
                JsonElement jStatus = jsonParams != null ? jsonParams.get("status") : null;
                String status = jStatus != null ? jStatus.getAsString() : null;
                // Any status other than LOADED, including a missing nparams or status, counts as a
                // failure and reports onFailed with a null message.
                if ("LOADED".equals(status)) {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    if (adStatusListener != null) {
                        adStatusListener.onLoaded();
                    }
                } else {
                    if (adStatusListener != null) {
                        adStatusListener.onFailed(null);
                    }
                }
            } else if ("AdImpress".equals(ncmd)) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the position as the given string, with no parsing or checks.
     */
    public static void saveCurrentPlayPosition(String songPlayPosition) {
        PreferenceUtils.putString("BUZZ_CURRENT_PLAY_VIDEO_POSITION", songPlayPosition);
    }

    public static void saveAdMuteConfig(boolean muted) {
        adMuted = muted;
        PreferenceUtils.putBoolean("ad_mute_config", muted);
    }

    public static boolean isAdMuted() {
        if (adMuted == null) {
            adMuted = PreferenceUtils.getBoolean("ad_mute_config", false);
        }
        return adMuted;
    }

    /**
     * Null bean gives false. On the "lite-anchor" page type the creative type must equal 5; on any
     * other page the audio material check decides.
     */
    public static boolean isAnchorAdType(String pageTypeName, BPAdNativeInfo.BPAdBean bpAdBean) {
        if (bpAdBean == null) {
            return false;
        }
        if (TextUtils.equals("lite-anchor", pageTypeName)) {
            return bpAdBean.getAdCreativeType() == 5;
        }
        return bpAdBean.isAudioMaterialType();
    }

    /**
     * Callback for H5 ad loading; callNative calls onLoaded for status LOADED and onFailed(null)
     * for any other status.
     */
    public interface AdStatusListener {

        void onLoaded();

        void onFailed(String message);
    }
}
