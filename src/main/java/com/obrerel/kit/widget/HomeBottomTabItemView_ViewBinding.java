/*
 * Binds the tab item's four child views for the Butter Knife library. The constructor looks each
 * one up by id in the source view and writes it into the target's fields. Each lookup fails at
 * once if the view is missing or has the wrong type. unbind then clears those fields, and it can
 * succeed only once per binding.
 */
package com.obrerel.kit.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class HomeBottomTabItemView_ViewBinding implements Unbinder {
   private HomeBottomTabItemView target;

   public HomeBottomTabItemView_ViewBinding(HomeBottomTabItemView target, View source) {
      this.target = target;
      target.ivTabIcon = Utils.findRequiredViewAsType(source, R.id.iv_tab_icon, "field 'ivTabIcon'", ImageView.class);
      target.tvTabContent = Utils.findRequiredViewAsType(source, R.id.tv_tab_content, "field 'tvTabContent'", TextView.class);
      target.ivRedDot = Utils.findRequiredViewAsType(source, R.id.iv_red_dot, "field 'ivRedDot'", ImageView.class);
      target.ivIconTip = Utils.findRequiredViewAsType(source, R.id.iv_buzz_tip, "field 'ivIconTip'", ImageView.class);
   }

   @Override
   public void unbind() {
      HomeBottomTabItemView target = this.target;
      // A cleared target means unbind already ran, so a second call throws instead of silently
      // doing nothing.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.ivTabIcon = null;
         target.tvTabContent = null;
         target.ivRedDot = null;
         target.ivIconTip = null;
      }
   }
}
