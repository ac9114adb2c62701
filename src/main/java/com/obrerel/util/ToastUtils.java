/*
 * Shows the app's toasts in several styles from any thread. Plain-text toasts go through
 * showToast, which wraps the text in white font HTML and picks the duration from its length, then
 * through buildAndShowToast. postToastText and showToastSafe show immediately on the main thread.
 * From other threads they post to the top BaseActivity's handler, or drop the toast. On API 24–25
 * the toast's internal handler, reached by reflection, is wrapped in SafeHandler so exceptions
 * raised while showing are swallowed. The bottom, favourite and reward toasts inflate their own
 * layouts instead.
 */
package com.obrerel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.manager.ActivityStack;
import app.ads.AnchorAdController;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.galviza.obrerel.lite.R;
import skin.SkinManager;

import java.lang.reflect.Field;

public class ToastUtils {

  private static Field tnField;
  private static Field tnHandlerField;

  static {
    // Looks up the platform Toast's private mTN object and its mHandler field. If either lookup
    // fails, the fields stay null, and wrapToastHandler then fails inside its own try and does
    // nothing.
    try {
      tnField = Toast.class.getDeclaredField("mTN");
      tnField.setAccessible(true);
      tnHandlerField = tnField.getType().getDeclaredField("mHandler");
      tnHandlerField.setAccessible(true);
    } catch (Exception e) {
    }
  }

  /**
   * Entry point for the runnable posted by postToastText.
   */
  static void showToastText(String str) {
    showToast(str);
  }

  /**
   * Swaps in the wrapper only once: the instanceof check prevents wrapping an already wrapped
   * handler.
   */
  private static void wrapToastHandler(Toast toast) {
    try {
      Object tn = tnField.get(toast);
      Handler tnHandler = (Handler) tnHandlerField.get(tn);
      if (tnHandler != null && !(tnHandler instanceof SafeHandler)) {
        tnHandlerField.set(tn, new SafeHandler(tnHandler));
      }
    } catch (Exception e) {
    }
  }

  /**
   * Null or empty text shows nothing. Text longer than 20 characters gets LENGTH_LONG; for
   * example, a 25-character message stays up longer than a 12-character one.
   */
  private static void showToast(final String stringId) {

    if (TextUtils.isEmpty(stringId)) {
      return;
    }
    String html = "<font color='#ffffff'>" + stringId + "</font>";
    CharSequence finalText = Html.fromHtml(html);
    if (stringId.length() > 20) {
      showStyledToast(finalText, Toast.LENGTH_LONG, R.drawable.toast_background);
    } else {
      showStyledToast(finalText, Toast.LENGTH_SHORT, R.drawable.toast_background);
    }
  }

  /**
   * Resolves the string against the top activity and shows it through showCustomToast with that
   * activity as the context. With no top activity nothing is shown.
   */
  private static void showResourceToast(int resId) {
    Activity activity = ActivityStack.getInstance().getTopActivity();
    if (activity != null && activity.getResources() != null) {
      String stringId = activity.getResources().getString(resId);

      if (TextUtils.isEmpty(stringId)) {
        return;
      }

      String html = "<font color='#ffffff'>" + stringId + "</font>";
      CharSequence finalText = Html.fromHtml(html);
      if (stringId.length() > 20) {
        showCustomToast(activity, finalText, Toast.LENGTH_LONG, R.drawable.toast_background);
      } else {
        showCustomToast(activity, finalText, Toast.LENGTH_SHORT, R.drawable.toast_background);
      }
    }
  }

  /**
   * On the main thread the toast shows at once. From other threads it needs both the application
   * and a top activity. Only a BaseActivity can receive the posted runnable; any other top
   * activity means the toast is dropped.
   */
  public static void showToastSafe(final int resId) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      showResourceToast(resId);
      return;
    }
    if (MusicApplication.getInstance() == null) {
      return;
    }
    if (ActivityStack.getInstance().getTopActivity() == null) {
      return;
    }
    Activity activity = ActivityStack.getInstance().getTopActivity();
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity)
          .handler.post(
              new Runnable() {
                public void run() {
                  showResourceToast(resId);
                }
              });
    }
  }

  /**
   * A null context or null text shows nothing. The style drawable goes onto the default toast view
   * when one exists.
   */
  public static void showCustomToast(Context context, CharSequence text, int duration, int resId) {
    if (context == null || text == null) return;
    Toast toast = Toast.makeText(context, text, duration);
    View toastView = toast.getView();
    if (toastView != null) {
      toastView.setBackgroundResource(resId);
    }
    // From API 30 a text toast's getView() returns null, so a hand-built LinearLayout with pixel
    // padding carries the text and background instead. This toast is centred vertically.
    if (Build.VERSION.SDK_INT >= 30) {
      LinearLayout ll = new LinearLayout(context);
      TextView tv = new TextView(context);
      tv.setText(text);
      int verticalPadding = 5;
      int horizontalPadding = 10;
      ll.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      ll.setGravity(4);
      ll.addView(tv);
      ll.setBackgroundResource(R.drawable.toast_background);
      Toast customViewToast = new Toast(context);
      customViewToast.setView(ll);
      customViewToast.setDuration(duration);
      customViewToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      customViewToast.show();
    } else if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) {
      wrapToastHandler(toast);
      toast.show();
    } else {
      toast.show();
    }
  }

  /**
   * Uses the top activity for the string, or the application when there is none. The "Dark" theme
   * gets a white background with black text; every other theme gets the reverse. Corners are
   * rounded by 4dp, and the toast sits 50dp above the bottom edge.
   */
  public static void showBottomToast(int stringId) {
    Context context = ActivityStack.getInstance().getTopActivity();
    if (context == null) {
      context = MusicApplication.getInstance();
    }
    String message = context.getString(stringId);

    View toastView =
        LayoutInflater.from(MusicApplication.getInstance())
            .inflate(R.layout.toast_common_sub, null);
    TextView tv_content = toastView.findViewById(R.id.tv_content);

    int radius = DensityUtils.dpToPx(MusicApplication.getInstance(), 4);
    boolean isDarkThemeOn = "Dark".equals(SkinManager.getInstance().getThemeName());
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setCornerRadius(radius);
    gradientDrawable.setColor(isDarkThemeOn ? Color.WHITE : Color.BLACK);
    toastView.setBackground(gradientDrawable);
    tv_content.setText(message);
    tv_content.setTextColor(isDarkThemeOn ? Color.BLACK : Color.WHITE);

    int dp50 = DensityUtils.dpToPx(MusicApplication.getInstance(), 50);
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    Toast toast = new Toast(context);
    toast.setGravity(gravity, 0, dp50);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setView(toastView);
    toast.show();
  }

    /**
     * With isLav true, the alternate layout is shown as inflated, resId is not used, and the toast
     * lasts LENGTH_LONG. Otherwise the text is set from resId, the background is recoloured, and
     * the toast is short.
     */
    public static void showFavouriteToast(int resId, boolean isLav) {
        final Context context = MusicApplication.getInstance();
        View view = null;
        if (isLav) {
            view = LayoutInflater.from(context).inflate(R.layout.toast_favourite_lav, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.toast_favourite, null);
            View layoutBg = view.findViewById(R.id.layouBg);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            txtDesc.setText(resId);

            // The cast requires the layouBg background to be a GradientDrawable; its fill is set
            // and its stroke width to 0.
            GradientDrawable gradientDrawable = (GradientDrawable) layoutBg.getBackground();
            gradientDrawable.setColor(context.getResources().getColor(R.color.color_95000000));
            gradientDrawable.setStroke(0, context.getResources().getColor(R.color.color_95000000));
            layoutBg.setBackground(gradientDrawable);
        }

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (isLav) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(view);
        toast.show();
    }

    /**
     * Uses the same layout as the non-alternate favourite toast, but also picks the icon: the
     * favourite drawable when isFavourite is true, the remove drawable otherwise.
     */
    public static void showFavouriteIconToast(int resId, boolean isFavourite) {
        final Context context = MusicApplication.getInstance();
        View view = LayoutInflater.from(context).inflate(R.layout.toast_favourite, null);
        View layoutBg = view.findViewById(R.id.layouBg);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        TextView txtDesc=(TextView) view.findViewById(R.id.txtDesc);
        txtDesc.setText(resId);
        if (isFavourite){
            imgIcon.setImageResource(R.drawable.toast_btn_favorite_n);
        }else {
            imgIcon.setImageResource(R.drawable.favorite_remove);
        }
        GradientDrawable gradientDrawable = (GradientDrawable) layoutBg.getBackground();
        gradientDrawable.setColor(context.getResources().getColor(R.color.color_95000000));
        gradientDrawable.setStroke(0, context.getResources().getColor(R.color.color_95000000));
        layoutBg.setBackground(gradientDrawable);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Like showBottomToast but always white with black text, whatever the theme. It sits 160dp
     * above the bottom when AnchorAdController has an ad holder, and 110dp otherwise.
     */
    public static void showRewardAdToast(int stringId) {
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            context = MusicApplication.getInstance();
        }
        String message = context.getString(stringId);

        View toastView =
            LayoutInflater.from(MusicApplication.getInstance())
                .inflate(R.layout.toast_reward_ad_sub, null);
        TextView tv_content = toastView.findViewById(R.id.tv_content);

        int radius = DensityUtils.dpToPx(MusicApplication.getInstance(), 4);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(Color.WHITE);
        toastView.setBackground(gradientDrawable);
        tv_content.setText(message);
        tv_content.setTextColor(Color.BLACK);

        int dp = DensityUtils.dpToPx(MusicApplication.getInstance(),
            AnchorAdController.getInstance().getAdHolder() != null ? 160 : 110);
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        Toast toast = new Toast(context);
        toast.setGravity(gravity, 0, dp);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

  /**
   * Resolves the text on the calling thread, then hands it to postToastText to deal with
   * threading.
   */
  public static void showToastResId(final int resId) {
    Activity activity = ActivityStack.getInstance().getTopActivity();
    if (activity != null && activity.getResources() != null) {
      String text = activity.getResources().getString(resId);
      postToastText(text);
    }
  }

  /**
   * Same thread rules as showToastSafe, but for a ready string, which goes through showToast's
   * HTML styling.
   */
  public static void postToastText(final String text) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      showToast(text);
      return;
    }
    if (MusicApplication.getInstance() == null) {
      return;
    }
    if (ActivityStack.getInstance().getTopActivity() == null) {
      return;
    }
    Activity activity = ActivityStack.getInstance().getTopActivity();
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity)
          .handler.post(
              new Runnable() {
                public void run() {
                  showToastText(text);
                }
              });
    }
  }

  /**
   * The first text comes from a resource and secondText is appended unchanged, so any spans it
   * carries are kept.
   */
  public static void showCombinedToast(
      int firstResId, CharSequence secondText, int duration, int styleResId) {
    Activity activity = ActivityStack.getInstance().getTopActivity();
    if (activity != null && activity.getResources() != null) {
      String firstText = activity.getResources().getString(firstResId);
      buildAndShowToast(firstText, secondText, duration, styleResId);
    }
  }

  /**
   * Null or empty parts are skipped. For example, "Saved" and " to playlist" become "Saved to
   * playlist". With no top activity nothing is shown.
   */
  private static void buildAndShowToast(
      String text, CharSequence secondText, int duration, int styleResId) {
    Activity activity = ActivityStack.getInstance().getTopActivity();
    if (activity == null) {
      return;
    }

    SpannableStringBuilder builder = new SpannableStringBuilder();
    if (text != null && text.length() > 0) {
      builder.append(text);
    }
    if (secondText != null && secondText.length() > 0) {
      builder.append(secondText);
    }

    Toast toast = Toast.makeText(activity, builder, duration);

    View toastView = toast.getView();
    if (toastView != null) {
      toastView.setBackgroundResource(styleResId);
    }
    // Same API 30 handling as showCustomToast, but the toast keeps the default gravity.
    if (Build.VERSION.SDK_INT >= 30) {
      LinearLayout ll = new LinearLayout(activity);
      TextView tv = new TextView(activity);
      tv.setText(builder);
      int verticalPadding = 5;
      int horizontalPadding = 10;
      ll.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      ll.setGravity(4);
      ll.addView(tv);
      ll.setBackgroundResource(R.drawable.toast_background);
      Toast customViewToast = new Toast(activity);
      customViewToast.setView(ll);
      customViewToast.setDuration(duration);
      customViewToast.show();
    } else if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) {
      wrapToastHandler(toast);
      toast.show();
    } else {
      toast.show();
    }
  }

  /**
   * Shows only the resource text, since the second part is null.
   */
  public static void showToastWithStyle(int resId, int duration, int styleResId) {
    showCombinedToast(resId, null, duration, styleResId);
  }

  /**
   * Passes an empty first part, so only the given text appears.
   */
  private static void showStyledToast(CharSequence text, int duration, int styleResId) {
    buildAndShowToast("", text, duration, styleResId);
  }

  /**
   * Adapt 7.x Toast Bug
   */
  private static class SafeHandler extends Handler {

    /**
     * The toast's original handler, which does the actual message handling.
     */
    private Handler impl;

    public SafeHandler(Handler impl) {
      this.impl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
      // super.dispatchMessage runs a message's own callback or calls handleMessage. Any exception
      // raised along either path is discarded here instead of reaching the looper.
      try {
        super.dispatchMessage(msg);
      } catch (Exception e) {
      }
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        impl.handleMessage(msg);//需要委托给原Handler执行
      } catch (Exception e) {
      }
    }
  }
}
