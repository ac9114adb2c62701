/*
 * Hosts one native ad: it keeps the ad's data and its child views (close button, call-to-action
 * button, mute button, video player and web views) and routes their clicks. setAdParams stores the
 * source and space name that setupCloseButton then reads, so it has to be called first. Whole-view
 * clicks (source 1) and call-to-action clicks (source 2) both go through openDestination, which
 * turns the ad's destination JSON into an ActionData and hands it to WebActionRouter. The result
 * then goes to the OnAdViewClickListener and, on success, may also go to the BP web view for click
 * tracking.
 */
package com.obrerel.biz.adc.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.ActionData;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.AdUtils;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.galviza.obrerel.lite.R;

import skin.SkinManager;

public class AdView extends FrameLayout implements View.OnClickListener {
  private final Context context;
  private String adSource;
  private String spaceName;
  /**
   * Stored only by setAdParams and read only through getAdFormat; nothing in this view depends on
   * it.
   */
  private int adFormat;
  private boolean videoMute;
  /**
   * True between onAttachedToWindow and onDetachedFromWindow, so isAttached reports whether the
   * view is currently in a window.
   */
  private boolean attached = false;
  private BPAdNativeInfo.BPAdBean bpAdData;
  private OnAdViewClickListener clickListener;
  private FrameLayout flVastParent;
  private View.OnClickListener closeListener;
  private ViewGroup flWebContainer;
  private BPWebView bpWebView;
  private ImageView closeView;
  private ImageView videoVoiceBt;
  private BPJZVideoPlayer videoPlayer;
  private BPWebView wv1X1;
  private TextView ctaBt;

    /**
     * hasDestination is the openDestination result. It is always false from handleAdClick when the
     * source is not "BP". clickSource is 1 for whole-view taps and 2 for the call-to-action
     * button; other values come from outside callers of handleAdClick.
     */
    public interface OnAdViewClickListener {
    void onAdClick(boolean hasDestination, int clickSource);
  }

  public AdView(Context context) {
    this(context, null);
  }

  public AdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * 添加默认关闭按钮
   */
  public void addDefaultCloseButton() {
    // Height is twenty times the 2dp unit, about 40dp; for example, at density 3 closeW is 6px and
    // the height is 120px. Width comes from the ad_btn_close_space dimension and there is 5dp of
    // start padding.
    int closeW = DensityUtils.dpToPx(getContext(), 2);
    int margin = DensityUtils.dpToPx(getContext(), 5);
    int bpAdsCloseSize =
        MusicApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ad_btn_close_space);

    android.widget.ImageView ivClose = new android.widget.ImageView(getContext());
    // onClick matches this id to forward taps to closeListener. Each call adds another ImageView
    // and repoints closeView at it.
    ivClose.setId(R.id.ad_self_btn_close_id); // 自定义关闭按钮的ID
    ivClose.setScaleType(android.widget.ImageView.ScaleType.FIT_START);
    ivClose.setImageResource(R.drawable.ad_close);
    ivClose.setPaddingRelative(margin, 0, 0, 0);
    LayoutParams closeLp = new LayoutParams(bpAdsCloseSize, closeW * 20);
    closeLp.gravity = Gravity.END;
    ivClose.setLayoutParams(closeLp);
    ivClose.setOnClickListener(this);

    this.addView(ivClose);
    // 将 closeView 赋值为自定义按钮
    this.closeView = ivClose;
  }

  /**
   * 根据广告来源和广告位确定关闭按钮：BP 广告及部分广告位使用预留的关闭布局，其他情况添加自定义关闭按钮
   */
  public void setupCloseButton(String spaceName) {
    // Reads adSource from setAdParams. On this branch closeView comes from the inflated layout and
    // may be null if the layout has no ad_close view; this method does not give it a click
    // listener.
    if ("BP".equals(adSource)
        || "lite-library-playhome-1".equals(spaceName)
        || "lite-startup".equals(spaceName)) {
      // 使用预留的关闭布局
      closeView = findViewById(R.id.ad_close);
    } else {
      // 其他情况: 添加自定义关闭按钮
      int closeW = DensityUtils.dpToPx(getContext(), 2);
      int margin = DensityUtils.dpToPx(getContext(), 5);
      int bpAdsCloseSize =
          MusicApplication.getInstance()
              .getResources()
              .getDimensionPixelSize(
                  "lite-anchor".equals(spaceName)
                      ? R.dimen.ad_anchor_btn_close_space
                      : R.dimen.ad_btn_close_space);
      // Only "lite-anchor" gets 7 units (about 14dp) of end padding and the anchor close
      // dimension; every other space gets 0 end padding and the default width.
      int marginEnd = "lite-anchor".equals(spaceName) ? closeW * 7 : 0;
      android.widget.ImageView ivClose = new android.widget.ImageView(getContext());
      ivClose.setId(R.id.ad_self_btn_close_id); // 自定义关闭按钮的ID
      ivClose.setScaleType(android.widget.ImageView.ScaleType.FIT_START);
      ivClose.setImageResource(R.drawable.ad_close);
      ivClose.setPaddingRelative(margin, 0, marginEnd, 0);
      LayoutParams closeLp = new LayoutParams(bpAdsCloseSize, closeW * 20);
      closeLp.gravity = Gravity.END;
      ivClose.setLayoutParams(closeLp);
      ivClose.setOnClickListener(this);

      this.addView(ivClose);
      // 将 closeView 赋值为自定义按钮
      closeView = ivClose;
    }
  }

  public boolean isAttached() {
    return attached;
  }

  /**
   * For non-BP sources success stays false, yet the listener is still called, with false.
   */
  public void handleAdClick(int clickSrc) {
    boolean success = false;
    if ("BP".equals(adSource)) {
      success = openDestination(context, bpAdData, clickSrc);
    }
    if (clickListener != null) {
      clickListener.onAdClick(success, clickSrc);
    }
    // Source 3 never triggers H5 click tracking. bpAdData is non-null here because success is only
    // true when openDestination received non-null data.
    if (success
        && clickSrc != 3
        && bpWebView != null
        && bpAdData.needH5ClickTracking()) {
      bpWebView.clientAdClicked();
    }
  }

  /**
   * Only acts when the skin is "Dark"; in any other theme the background is left as it is.
   */
  public void applyDarkTheme() {
    if ("Dark".equals(SkinManager.getInstance().getThemeName())) {
      View clickRoot = findViewById(R.id.v_click_root);
      if (clickRoot != null) {
        clickRoot.setBackgroundColor(Color.parseColor("#444444"));
      }
    }
  }

  /**
   * For source 2 the secondary destination wins unless it is empty; for example, secondary "" and
   * primary "{...}" gives the primary. Returns false for null data, an empty destination, or any
   * exception from parsing or dispatching; otherwise it returns what dispatchAction returns.
   */
  public static boolean openDestination(Context context, BPAdNativeInfo.BPAdBean adData, int clickSrc) {
    if (adData == null) {
      return false;
    }
    String raw;
    if (clickSrc == 2) {
      raw =
              TextUtils.isEmpty(adData.getSecondaryDestinationRA())
                      ? adData.getDestinationRA()
                      : adData.getSecondaryDestinationRA();
    } else {
      raw = adData.getDestinationRA();
    }
    if (TextUtils.isEmpty(raw)) {
      return false;
    }
    try {
      // Both event fields get the same tag; an ad id of 42 becomes "Ad_42".
      String adId = "Ad_" + adData.getAdID();
      ActionData actionData = ActionData.fromJson(raw);
      SourceEvtData sourceEvt = new SourceEvtData(adId, adId);
      // The context must be an Activity; if it is not, the ClassCastException is caught and the
      // method returns false.
      return WebActionRouter.dispatchAction((Activity) context, actionData, sourceEvt, true);
    } catch (Exception ignored) {
      return false;
    }
  }

  public int getAdFormat() {
    return adFormat;
  }

  public void setAdParams(String spaceName, String adSource, int adFormat) {
    this.spaceName = spaceName;
    this.adSource = adSource;
    this.adFormat = adFormat;
  }

  public String getAdSource() {
    return adSource;
  }

  public BPAdNativeInfo.BPAdBean getBpAdData() {
    return bpAdData;
  }

  /**
   * A whole-view click listener is installed only when the primary destination is non-empty. A
   * null bean or an empty destination leaves any earlier listener in place.
   */
  public void setBpAdData(BPAdNativeInfo.BPAdBean bpAdData) {
    this.bpAdData = bpAdData;
    if (bpAdData != null && !TextUtils.isEmpty(bpAdData.getDestinationRA())) {
      setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              handleAdClick(1);
            }
          });
    }
  }

  public BPWebView getBpWebView() {
    return bpWebView;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
  }

  public void setOnAdViewClickListener(OnAdViewClickListener listener) {
    this.clickListener = listener;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
  }

  public View.OnClickListener getCloseListener() {
    return closeListener;
  }

  public void setCloseListener(View.OnClickListener closeListener) {
    this.closeListener = closeListener;
  }

  public ImageView getCloseView() {
    return closeView;
  }

  public void setVideoPlayer(BPJZVideoPlayer videoPlayer) {
    this.videoPlayer = videoPlayer;
  }

  public BPJZVideoPlayer getVideoPlayer() {
    return videoPlayer;
  }

  public ImageView getVideoVoiceBt() {
    return videoVoiceBt;
  }

  public void setVideoVoiceBt(ImageView videoVoiceBt) {
    // A null argument is ignored and the previous button is kept.
    if (videoVoiceBt == null) return;
    this.videoVoiceBt = videoVoiceBt;
    videoVoiceBt.setOnClickListener(this);
  }

  public void setVideoMute(boolean videoMute) {
    this.videoMute = videoMute;
  }

  /**
   * Views reach this through their listener, and only their ids decide the branch, so the button
   * passed to setCtaBt must carry native_cta_btn and the one passed to setVideoVoiceBt must carry
   * native_video_voice.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ad_self_btn_close_id:
        if (closeListener != null) {
          closeListener.onClick(v);
        }
        break;
      case R.id.native_cta_btn:
        {
          // Unlike handleAdClick, this path opens the destination whatever adSource is, and it
          // always reports source 2.
          boolean success = openDestination(context, bpAdData, 2);
          if (clickListener != null) {
            clickListener.onAdClick(success, 2);
          }
          if (success && bpWebView != null && bpAdData.needH5ClickTracking()) {
            bpWebView.clientAdClicked();
          }
          break;
        }
      case R.id.native_video_voice:
        {
          // The flag is flipped first so that both the icon and the player's mute state follow the
          // new value.
          videoMute = !videoMute;
          setVideoVoiceBtStatus();
          AdUtils.setMute(getVideoPlayer(), videoMute);
          if (videoPlayer != null) {
            videoPlayer.setHasChangedVoice(true);
          }
          break;
        }
    }
  }

  /**
   * setVideoMute does not refresh the icon, so call this afterwards to keep the two in step.
   */
  public void setVideoVoiceBtStatus() {
    if (videoVoiceBt != null) {
      videoVoiceBt.setImageResource(
          videoMute ? R.drawable.ad_icon_sound_close : R.drawable.ad_icon_sound_open);
    }
  }

  public void setCloseView(ImageView closeView) {
    this.closeView = closeView;
  }

  public BPWebView getWv1X1() {
    return wv1X1;
  }

  public void setWv1X1(BPWebView wv1X1) {
    this.wv1X1 = wv1X1;
  }

  public TextView getCtaBt() {
    return ctaBt;
  }

  public void setCtaBt(TextView ctaBt) {
    // A null argument is ignored, so the existing button and its listener stay.
    if(ctaBt == null){
      return;
    }
    this.ctaBt = ctaBt;
    setCtaListener();
  }

  public void setCtaListener() {
    if(ctaBt!=null) {
      ctaBt.setOnClickListener(this);
    }
  }

  public FrameLayout getFlVastParent() {
    return flVastParent;
  }

  public void setFlVastParent(FrameLayout flVastParent) {
    this.flVastParent = flVastParent;
  }

  public String getSpaceName() {
    return spaceName;
  }

  public ViewGroup getFlWebContainer() {
    return flWebContainer;
  }

  public void setFlWebContainer(ViewGroup flWebContainer) {
    this.flWebContainer = flWebContainer;
  }

  public void setBpWebView(BPWebView bpWebView) {
    this.bpWebView = bpWebView;
  }
}
