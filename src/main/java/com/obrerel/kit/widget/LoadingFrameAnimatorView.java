/*
 * A loading indicator made of a full-size image and a "loading" label below centre. Attach or
 * gained window focus starts a frame animation; detach or lost focus stops it. The
 * animationPending flag makes each start happen once per stop. When privacy has not been accepted,
 * a static frame is shown instead and stopping does nothing.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppFlags;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.galviza.obrerel.lite.R;

public class LoadingFrameAnimatorView extends FrameLayout {
   private ImageView imageView;
   private TextView loadingText;
   /**
    * True means the next startAnimation will set the image; it is false while an animation has
    * been started.
    */
   private boolean animationPending;

   public LoadingFrameAnimatorView(Context context) {
      this(context, null);
   }

   public LoadingFrameAnimatorView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public LoadingFrameAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.animationPending = true;
      this.initViews();
   }

   private void initViews() {
      this.imageView = new ImageView(this.getContext());
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT
         , LayoutParams.MATCH_PARENT);
      params.gravity = Gravity.CENTER;
      this.addView(this.imageView, params);
      // FIT_XY stretches every frame to the full view size.
      this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      this.loadingText = new TextView(this.getContext());
      LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      textParams.gravity = Gravity.CENTER_HORIZONTAL;
      textParams.topMargin = AppUtils2.dpToPx(50.0F);
      // The size is given in pixels converted from 14 dp, so it does not follow the user's font
      // scale.
      this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils2.dpToPx(14.0F));
      this.loadingText.setText(R.string.loading);
      this.loadingText.setTextColor(SkinAttribute.textColor1);
      this.loadingText.setMaxLines(1);
      this.loadingText.setSingleLine(true);
      this.loadingText.setEllipsize(TextUtils.TruncateAt.END);
      this.addView(this.loadingText, textParams);
   }

   private void startAnimation() {
      if (this.animationPending) {
         this.animationPending = false;
         // The cast assumes the loading_animator resource inflates to an AnimationDrawable.
         if (AppFlags.privacyAccepted) {
            this.imageView.setImageResource(R.drawable.loading_animator);
            ((AnimationDrawable)this.imageView.getDrawable()).start();
         } else {
            this.imageView.setImageResource(R.drawable.am_loading_white_00000);
         }

         // The tint is applied to both the animated and the static image.
         this.imageView.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
      }

   }

   private void stopAnimation() {
      // Without accepted privacy the flag stays false after the first start. Later focus changes
      // then neither stop nor reload the static frame.
      if (AppFlags.privacyAccepted) {
         // A pending flag means nothing has started since the last stop, so there is nothing to
         // stop.
         if (this.animationPending) {
            return;
         }

         if (this.imageView != null) {
            Drawable drawable = this.imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
               ((AnimationDrawable)drawable).stop();
               // Resetting lets the next attach or focus regain start it again.
               this.animationPending = true;
            }
         }
      }

   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      this.startAnimation();
   }

   @Override
   protected void onDetachedFromWindow() {
      // Stops the drawable before the base class detaches it.
      this.stopAnimation();
      super.onDetachedFromWindow();
   }

   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
      // Example: when a dialog takes focus, the animation stops; when focus returns,
      // startAnimation sets the drawable again and restarts it.
      if (!hasWindowFocus) {
         this.stopAnimation();
      } else {
         this.startAnimation();
      }

   }
}
