/*
 * Shows a tappable tip that leads either to a subscription flow or to a rewarded ad, and reports
 * impressions and clicks to EvlTracker. The tip stays hidden until it receives a positive song
 * count. setVipMusicCount fills both texts, shows or hides the view, and registers the view on the
 * given Lifecycle. impressPending is set when the view goes from hidden to visible and on each
 * pause. reportImpression sends one event and clears the flag, so each appearance or return to the
 * foreground counts once.
 */
package com.obrerel.kit.widget.boomkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import promo.config.RewardAdConfigManager;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.ViewUtils;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.NavigationUtils;
import com.galviza.obrerel.lite.R;

import app.ads.RewardAdManager2;

import app.evl.tracking.EvlTracker;

/** 激励订阅文字提示 */
public class RewardedSubTipView extends RelativeLayout
    implements View.OnClickListener, DefaultLifecycleObserver {

  public RewardedSubTipView(Context context) {
    this(context, null);
  }

  public RewardedSubTipView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RewardedSubTipView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * Looked up once in initView from the inflated layout.
   */
  TextView hintView;
  TextView titleView;
  /**
   * Last count passed to setVipMusicCount, including zero or negative values.
   */
  private int musicCount;
  /**
   * True while an impression is owed; reportImpression consumes it.
   */
  private boolean impressPending;

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_reward_sub_tip, this);
    int paddingH = DensityUtils.dpToPx(context, 14.0F);
    int paddingV = DensityUtils.dpToPx(context, 10.0F);
    setPaddingRelative(paddingH, paddingV, paddingH, paddingV);

    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 4.0F));
    // The colour is copied from the skin value that is current at construction.
    drawable.setColor(SkinAttribute.imgColor4);
    setBackground(drawable);

    hintView = findViewById(R.id.tv_reward_tip_hint);
    titleView = findViewById(R.id.tv_reward_tip_title);

    // Hidden until setVipMusicCount receives a positive count.
    setVisibility(GONE);
  }

  private void reportImpression() {
    // Nothing is sent unless an impression is owed and the view is visible. The flag is cleared
    // either way, so an impression missed while hidden is dropped rather than delayed.
    if (impressPending && getVisibility() == VISIBLE) {
      boolean isVip = UserManager.getInstance().isSubscriptionAvailable();
      // VIP and non-VIP users report under different event names.
      EvlTracker.getInstance().reportImpress(isVip ? "RESONGLIST_IMPRESS" : "SUBSONGLIST_IMPRESS");
    }
    impressPending = false;
  }

  @Override
  public void onClick(View v) {
    Activity activity = ViewUtils.getActivity(RewardedSubTipView.this);
    // When the rewarded-ad config is off, a tap goes to the subscription check and no click event
    // is reported.
    if (!RewardAdConfigManager.getInstance().isRewardAdShown()) {
      NavigationUtils.checkSubscriptionAndOpen(activity, 0);
      return;
    }
    boolean isVip = UserManager.getInstance().isSubscriptionAvailable();
    if (isVip) {
      RewardAdManager2.getInstance()
          .openSubscribeDialog(activity, false, -1);
    } else {
      RewardAdManager2.getInstance()
          .requestRewardedAd(
              activity, "lite-scene-guide-rewarded", null, -1);
    }

    // Reported only on the rewarded-ad path, after the dialog is opened or the ad is requested.
    EvlTracker.getInstance().reportClick(isVip ? "RESONGLIST_CLICK" : "SUBSONGLIST_CLICK");
  }

  public void setVipMusicCount(Lifecycle lifecycle, int count) {
    if (count > 0) {
      // Computed before the setVisibility below, so the flag is set only when the view was hidden.
      // Repeated calls while the tip is shown therefore do not report again.
      impressPending = getVisibility() != VISIBLE;
      boolean isVip = UserManager.getInstance().isSubscriptionAvailable();
      String theme =
          getContext()
              .getResources()
              .getString(isVip ? R.string.advideosonglistguide_3 : R.string.advideosonglistguide_1);
      try {
        // A count of 1 gives "1 song is", and a count of 5 gives "5 songs are". If formatting
        // throws, the unformatted template is shown.
        theme = String.format(theme, count == 1 ? "1 song is" : count + " songs are");
      } catch (Exception e) {
      }
      hintView.setText(theme);
      String tips =
          getContext()
              .getResources()
              .getString(isVip ? R.string.advideosonglistguide_4 : R.string.advideosonglistguide_2);
      try {
        // The pronoun follows the same count: "it" for 1 and "them" otherwise. On failure the raw
        // template is used.
        titleView.setText(String.format(tips, count == 1 ? "it" : "them"));
      } catch (Exception e) {
        titleView.setText(tips);
      }
      setVisibility(VISIBLE);
      setOnClickListener(this);
      reportImpression();
      // The observer is added after reportImpression has cleared the flag. If the owner is already
      // resumed, the onResume delivered on registration finds nothing pending.
      lifecycle.addObserver(this);
    } else {
      // A count of zero or less hides the tip, disables taps and drops any owed impression.
      setVisibility(GONE);
      setOnClickListener(null);
      impressPending = false;
    }
    musicCount = count;
  }

  @Override
  public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onCreate(lifecycleOwner);
  }

  @Override
  public void onStart(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onStart(lifecycleOwner);
  }

  @Override
  public void onResume(@NonNull LifecycleOwner lifecycleOwner) {
    // Sends the impression owed since the last pause, if the tip is visible.
    reportImpression();
  }

  @Override
  public void onPause(@NonNull LifecycleOwner lifecycleOwner) {
    // Report the impression again when returning to the foreground
    impressPending = true;
  }

  @Override
  public void onStop(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onStop(lifecycleOwner);
  }

  @Override
  public void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onDestroy(lifecycleOwner);
  }
}
