/*
 * Manages one native ad slot for the playlist detail screen. loadAd starts a single display
 * request. bind swaps in a new AdResult and wires up its view, video player, voice button, close
 * listener and exposure session. pause, resume and release pass lifecycle changes on to the ad
 * adapter, the video player, the ad's web view and the exposure tracker. The window attach
 * listener on the video player keeps the attached flag current, and resume hands that flag to
 * AdUtils.resumeAdVideo.
 */
package com.obrerel.ui.library.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.ui.library.fragment.LibLocalMusicSubFragment;
import com.obrerel.util.AdUtils;
import com.obrerel.vendor.video.BPJZVideoPlayer;

import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import app.ads.AdPlaybackUtil;
import app.ads.ExposureTracker;

public class LibraryAdHelper {

  private View.OnAttachStateChangeListener attachListener;
  private AdLoader2 nativeAd;
  private BPJZVideoPlayer videoPlayer;
  private ImageView voiceButton;
  private AdView adView;
  private AdAdapter adController;
  private ExposureTracker adSession;

  /**
   * Set to true or false by the window attach listener on the current video player, and passed to
   * AdUtils.resumeAdVideo by resume.
   */
  private boolean attached;

  public AdLoader2 getNativeAd() {
    return nativeAd;
  }

  public BPJZVideoPlayer getVideoPlayer() {
    return videoPlayer;
  }

  public AdView getAdView() {
    return adView;
  }

  public AdAdapter getAdController() {
    return adController;
  }

  /**
   * Stops ad playback, resets the player, reports the web view as hidden (0) and pauses exposure
   * tracking; Jzvd.releaseAllVideos runs only when a player has been bound.
   */
  public void pause() {
    AdPlaybackUtil.pause(adController);
    AdUtils.resetAdPlayer(videoPlayer);
    if (adView != null && adView.getBpWebView() != null) {
      adView.getBpWebView().adVisibleChange(0);
    }
    ExposureTracker.pause(adSession);
    if (videoPlayer != null) {
      Jzvd.releaseAllVideos();
    }
  }

  /**
   * Reverse of pause: the bound ad's data is read from the view (null when no view), and the web
   * view is reported as visible (1).
   */
  public void resume() {
    BPAdNativeInfo.BPAdBean bpAdData = adView != null ? adView.getBpAdData() : null;
    AdPlaybackUtil.resume(adController);
    AdUtils.resumeAdVideo(videoPlayer, voiceButton, attached, bpAdData);
    if (adView != null && adView.getBpWebView() != null) {
      adView.getBpWebView().adVisibleChange(1);
    }
    ExposureTracker.resume(adSession);
  }

  public void bind(
      Activity activity,
      AdResult adResult,
      int adPosition,
      View.OnClickListener clickListener) {
    // The listener must come off the old player before videoPlayer is replaced, otherwise the old
    // player's listener would keep writing the shared attached flag.
    detachWindowListener();
    // The previous adapter is released before adController is overwritten, so it is not left
    // holding resources.
    AdcManager.getInstance().releaseProcess(adController);
    adController = adResult.getAdapter();
    adController.setRank(adPosition);
    adResult.getAdapter().showWithTag(activity, "lite-playlist-detail");
    adView = adResult.getAdapter().getView();
    // When the adapter returns no view, videoPlayer, voiceButton and the close listener are not
    // updated by this call.
    if (adView != null) {
      videoPlayer = adView.getVideoPlayer();
      voiceButton = adView.getVideoVoiceBt();
      attachWindowListener();
      adView.setCloseListener(clickListener);
      View closeView = adView.getCloseView();
      if (closeView != null) {
        closeView.setOnClickListener(clickListener);
      }
    }
    // The previous exposure session ends before a new one starts, so each session covers exactly
    // one bound ad.
    ExposureTracker.stop(adSession);
    adSession = ExposureTracker.startForAd(adResult);
  }

  public void loadAd(
      LibLocalMusicSubFragment.AdLoadListener listener) {
    // nativeAd is only ever assigned here and is not cleared by release, so this helper starts at
    // most one display request.
    if (nativeAd != null) return;
    if (AdcManager.getInstance().isVipBlocked("lite-playlist-detail")) {
      return;
    }
    nativeAd =
        AdcManager.getInstance().startDisplayDefault("lite-playlist-detail", listener);
  }

  private void attachWindowListener() {
    if (videoPlayer != null) {
      attachListener =
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              attached = true;
              // Reacts only when the player's data source holds its current URL and the player is
              // not in screen mode 1; otherwise the attach change only updates the flag.
              if (videoPlayer != null
                  && videoPlayer.jzDataSource != null
                  && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())
                  && videoPlayer.screen != 1) {
                BPAdNativeInfo.BPAdBean bpAdData = adView != null ? adView.getBpAdData() : null;
                AdUtils.resumeAdVideo(videoPlayer, voiceButton, true, bpAdData);
              }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
              attached = false;
              if (videoPlayer != null
                  && videoPlayer.jzDataSource != null
                  && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())
                  && videoPlayer.screen != 1) {
                AdUtils.resetAdPlayer(videoPlayer);
              }
            }
          };
      videoPlayer.addOnAttachStateChangeListener(attachListener);
    }
  }

  /**
   * Also called from bind; it is a no-op when there is no player or no listener.
   */
  public void detachWindowListener() {
    if (videoPlayer != null) {
      if (attachListener != null) {
        videoPlayer.removeOnAttachStateChangeListener(attachListener);
        attachListener = null;
      }
    }
  }

  public void release() {
    if (videoPlayer != null) {
      if (attachListener != null) {
        videoPlayer.removeOnAttachStateChangeListener(attachListener);
        attachListener = null;
      }
    }
    // Releases the display request and the current adapter, and stops the exposure session; the
    // listener is removed first, the same way detachWindowListener does it.
    AdcManager.getInstance().releaseDisplay(nativeAd);
    AdcManager.getInstance().releaseProcess(adController);
    ExposureTracker.stop(adSession);
  }

  public void setMuted(boolean muted) {
    // Muting applies only while the ad video is playing: the view's mute state and voice button
    // are updated, then the player itself is muted.
    if (videoPlayer != null && videoPlayer.isPlaying()) {
      adView.setVideoMute(muted);
      adView.setVideoVoiceBtStatus();
      AdUtils.setMute(videoPlayer, muted);
    }
  }

  /**
   * Syncs the voice button with the player's current muted field, with no change to playback.
   */
  public void refreshVoiceButton() {
    if (adView != null && videoPlayer != null) {
      adView.setVideoMute(videoPlayer.muted);
      adView.setVideoVoiceBtStatus();
    }
  }
}
