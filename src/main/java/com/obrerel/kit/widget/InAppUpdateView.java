/*
 * A banner that is hidden until show() is called. It inflates its layout and forwards one reload
 * listener to both the text view and the arrow image.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galviza.obrerel.lite.R;

public class InAppUpdateView extends ConstraintLayout {
   private TextView reloadView;
   private ImageView arrowView;
   private OnClickListener reloadClickListener;

   public InAppUpdateView(Context context) {
      super(context);
      this.initView(context);
   }

   public InAppUpdateView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initView(context);
   }

   public InAppUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initView(context);
   }

   private void initView(Context context) {
      // The layout is inflated without attaching it and then added explicitly as this view's
      // single child.
      View content = LayoutInflater.from(context).inflate(R.layout.layout_update_in_app, this, false);
      this.addView(content);
      this.setVisibility(GONE);
      this.bindViews();
   }

   private void bindViews() {
      this.reloadView = (TextView)this.findViewById(R.id.tv_reload);
      this.arrowView = (ImageView)this.findViewById(R.id.iv_arrow);
      // No setter can have run yet during construction, so the listener is still null here and is
      // attached later by setOnReloadClickListener.
      if (this.reloadClickListener != null) {
         this.reloadView.setOnClickListener(this.reloadClickListener);
         this.arrowView.setOnClickListener(this.reloadClickListener);
      }

   }

   public void hide() {
      this.setVisibility(GONE);
   }

   public void show() {
      this.setVisibility(VISIBLE);
   }

   /**
    * Stores the listener and sets it on both views if they exist. A null argument is stored, but
    * the listeners already on the views stay in place.
    */
   public void setOnReloadClickListener(OnClickListener onClickListener) {
      this.reloadClickListener = onClickListener;
      if (this.reloadView != null && onClickListener != null) {
         this.reloadView.setOnClickListener(onClickListener);
      }

      if (this.arrowView != null && this.reloadClickListener != null) {
         this.arrowView.setOnClickListener(this.reloadClickListener);
      }

   }
}
