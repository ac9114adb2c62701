/*
 * Shows a full-screen ad handed over through a static slot that setPendingAd must fill before the
 * activity starts. onCreate takes the ad, clears the slot, and finishes at once if the ad is not
 * an ActivityAdController. Views are chosen first by the controller's web flag and then by
 * material type; OMID measurement starts next, and then the video is bound to its media events.
 * Clicks on the container or the CTA open the destination and close the screen. Lifecycle
 * callbacks pause and resume tracking, the video and web visibility, and onDestroy ends OMID and
 * releases the controller.
 */
package com.obrerel.biz.adc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.iab.omid.library.transsnet.adsession.CreativeType;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;
import com.iab.omid.library.transsnet.adsession.media.Position;
import com.iab.omid.library.transsnet.adsession.media.VastProperties;
import com.galviza.obrerel.lite.R;

import ads.AdAdapter;
import app.ads.ExposureTracker;
import app.ads.ui.ActivityAdController;
import app.ads.ui.AdPlacement2;
import app.iab.OmidAdSessions;

public class BPAdActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * Holds one pending ad; a second setPendingAd before onCreate replaces the first, and the slot
    * is cleared only when an ActivityAdController is taken.
    */
   private static AdAdapter pendingLauncher;
   private ActivityAdController adController;
   private ImageView closeButton;
   private ImageView voiceButton;
   private BPJZVideoPlayer videoPlayer;
   private AdView adView;
   /**
    * Starts true and flips on each voice-button click.
    */
   private boolean soundOn = true;
   private ExposureTracker adTracker;
   private MediaEvents mediaEvents;
   private com.iab.omid.library.transsnet.adsession.AdSession omidSession;
   private com.iab.omid.library.transsnet.adsession.AdEvents omidAdEvents;
   private BPWebView webView;

   /**
    * Only acts when a video player was inflated (material types 2 and 3); mediaEvents is null when
    * no OMID session was created.
    */
   private void bindVideo(BPAdNativeInfo.BPAdBean ad) {
      if (videoPlayer != null) {
         videoPlayer.setIABMediaEvents(mediaEvents);
         AdUtils.setupVideoAd(getApplicationContext(), videoPlayer, ad, adController);
         AdUtils.setMuteWithEvents(videoPlayer, soundOn, false);
      }
   }

   /**
    * Any exception is swallowed, so the ad still shows without measurement. Video ads report
    * non-skippable standalone properties with the Wi-Fi flag; others report plain loaded. The
    * impression is reported right after start.
    */
   private void setupOmid(BPAdNativeInfo.BPAdBean ad) {
      try {
         boolean isVideoAd = ad.isVideoMaterialType();
         CreativeType creativeType = isVideoAd ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY;
         omidSession = OmidAdSessions.createAdSession(this, null, creativeType, ad);
         if (omidSession != null) {
            mediaEvents = MediaEvents.createMediaEvents(omidSession);
            omidAdEvents = com.iab.omid.library.transsnet.adsession.AdEvents.createAdEvents(omidSession);
            omidSession.registerAdView(adView);
            OmidAdSessions.registerDecorLayout(this, omidSession);
            omidSession.start();
            if (isVideoAd) {
               VastProperties mediaProperties =
                       VastProperties.createVastPropertiesForNonSkippableMedia(AppUtils3.isWifi(), Position.STANDALONE);
               omidAdEvents.loadedWithProperties(mediaProperties);
            } else {
               omidAdEvents.loaded();
            }
            omidAdEvents.impressionOccurred();
         }
      } catch (Exception ignored) {
      }
   }

   private void bindViews(BPAdNativeInfo.BPAdBean ad) {
      closeButton = (ImageView) findViewById(R.id.ad_close);
      String title = ad.getAdTitle();
      String cta = ad.getCtaButtonText();
      boolean hasTitle = !TextUtils.isEmpty(title);
      boolean hasCta = !TextUtils.isEmpty(cta);

      // The bottom bar is hidden only when both title and CTA are empty; with a title but no CTA,
      // only the CTA button is hidden.
      if (hasTitle || hasCta) {
         TextView titleView = (TextView) findViewById(R.id.native_sub_title);
         titleView.setText(title);
         TextView ctaBtn = (TextView) findViewById(R.id.native_cta_btn);
         ctaBtn.setText(cta);
         ctaBtn.setVisibility(hasCta ? View.VISIBLE : View.GONE);
         ctaBtn.setOnClickListener(this);
      } else {
         findViewById(R.id.native_bottom_content).setVisibility(View.GONE);
      }

      int materialType = ad.getMaterialType();
      // The web check comes before material type, so a web ad never inflates an image, video or
      // audio stub. Other material types get no media view. Each stub can be inflated once, and
      // bindViews runs once from onCreate.
      if (adController.isWebAd()) {
         FrameLayout container = (FrameLayout) ((ViewStub) findViewById(R.id.vs_ad_web_layout)).inflate();
         webView = adController.getWebView();
         adController.attachWebView(webView);
         container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
      } else if (materialType == 2) {
         View videoLayout = ((ViewStub) findViewById(R.id.vs_ad_video_layout)).inflate();
         videoPlayer = (BPJZVideoPlayer) videoLayout.findViewById(R.id.native_main_video);
         voiceButton = (ImageView) videoLayout.findViewById(R.id.native_video_voice);
         voiceButton.setOnClickListener(this);
      } else if (materialType == 3) {
         View audioLayout = ((ViewStub) findViewById(R.id.vs_ad_audio_layout)).inflate();
         ImageView poster = (ImageView) audioLayout.findViewById(R.id.native_main_image);
         videoPlayer = (BPJZVideoPlayer) audioLayout.findViewById(R.id.native_main_video);
         voiceButton = (ImageView) audioLayout.findViewById(R.id.native_video_voice);
         voiceButton.setOnClickListener(this);
         adController.bindImage(poster);
      } else if (materialType == 1) {
         ImageView image = (ImageView) ((ViewStub) findViewById(R.id.vs_ad_image_layout)).inflate();
         adController.bindImage(image);
      }
      this.adView.setOnClickListener(this);
      closeButton.setOnClickListener(this);
      // Exposure tracking starts only after all views and click listeners are bound.
      adTracker = ExposureTracker.startTracking(adController);
   }

   public static void setPendingAd(AdAdapter activityLaunchable) {
      BPAdActivity.pendingLauncher = activityLaunchable;
   }

   /**
    * Positions are turned from milliseconds into seconds; e.g. 12500 ms becomes 12.5.
    */
   private void reportVideoProgress() {
      if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
         float currentTime = videoPlayer.getCurrentPosition() / 1000f;
         float videoLength = videoPlayer.getDurationTime() / 1000f;
         videoPlayer.reportValidProgress(10, currentTime, videoLength);
      }
   }

   /**
    * onClick passes source 1 for the container and 2 for the CTA. Nothing happens unless
    * openDestination returns true. H5 click tracking is skipped for source 3 or when there is no
    * web view.
    */
   public void onAdClicked(int source) {
      BPAdNativeInfo.BPAdBean ad = adController.getAdBean();
      if (AdView.openDestination(this, ad, source)) {
         if (source != 3 && webView != null) {
            if (ad.needH5ClickTracking()) {
               webView.clientAdClicked();
            }
         }
         adController.notifyMediaEvents(mediaEvents);
         reportVideoProgress();
         finish();
      }
   }

   @Override
   public void onBackPressed() {
      // While a video plays, back goes to the player instead of closing the ad.
      if (AdUtils.isPlayingVideo(videoPlayer)) {
         if (videoPlayer != null) {
            videoPlayer.onBackClick();
            return;
         }
      }
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.fl_ad_container) {
         onAdClicked(1);
      } else if (id == R.id.ad_close) {
         finish();
      } else if (id == R.id.native_cta_btn) {
         onAdClicked(2);
      } else if (id == R.id.native_video_voice) {
         // The icon and mute state follow the new soundOn value, and the player records that the
         // user changed the sound.
         soundOn = !soundOn;
         int iconRes = soundOn ? R.drawable.ad_icon_sound_close : R.drawable.ad_icon_sound_open;
         voiceButton.setImageResource(iconRes);
         AdUtils.setMute(videoPlayer, soundOn);
         if (videoPlayer != null) {
            videoPlayer.setHasChangedVoice(true);
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The fullscreen flag is set before super.onCreate and setContentView.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_bp_ad);
      AdAdapter launchable = pendingLauncher;
      if (!(launchable instanceof ActivityAdController)) {
         finish();
         return;
      }
      adController = (ActivityAdController) launchable;
      // The slot is cleared only after the type check, so a non-controller launch leaves it as it
      // was.
      pendingLauncher = null;
      BPAdNativeInfo.BPAdBean ad = adController.getAdBean();
      adView = (AdView) findViewById(R.id.fl_ad_container);
      // adView must be set before bindViews attaches its click listener, and setupOmid must run
      // before bindVideo so mediaEvents exists.
      adController.setAdView(adView);
      bindViews(ad);
      setupOmid(ad);
      bindVideo(ad);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      omidAdEvents = null;
      mediaEvents = null;
      if (omidSession != null) {
         omidSession.finish();
         omidSession = null;
      }
      ExposureTracker.stop(adTracker);
      if (videoPlayer != null) {
         videoPlayer.reset();
      }
      if (adController != null) {
         adController.notifyClose();
         adController.releaseWebView(webView);
         webView = null;
      }
      // adController is null when onCreate finished early; releaseProcess ignores null.
      AdcManager.getInstance().releaseProcess(adController);
   }

   @Override
   protected void onPause() {
      super.onPause();
      ExposureTracker.pause(adTracker);
      AdUtils.resetAdPlayer(videoPlayer);
      if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
         // Players are released only when the player view is visible.
         Jzvd.releaseAllVideos();
      }
      if (webView != null) {
         webView.adVisibleChange(0);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      ExposureTracker.resume(adTracker);
      AdPlacement2 placement = adController;
      if (placement != null) {
         AdUtils.resumeAdVideo(videoPlayer, voiceButton, true, placement.getAdBean());
      }
      if (webView != null) {
         webView.adVisibleChange(1);
      }
   }
}
