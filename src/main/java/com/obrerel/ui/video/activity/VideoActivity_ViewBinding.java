/*
 * Finds the seven views VideoActivity needs under a source view by id and stores them in its bound
 * fields; Butter Knife's Utils throws if a required view is missing or of the wrong type. unbind
 * nulls the target and every field, and a second unbind throws IllegalStateException.
 */
package com.obrerel.ui.video.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class VideoActivity_ViewBinding implements Unbinder {
   private VideoActivity target;

   public VideoActivity_ViewBinding(VideoActivity target, View source) {
      this.target = target;
      target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AlwaysMarqueeTextView.class);
      target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
      // Found without a type check, since the line field is a plain View.
      target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
      target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
      target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
      target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout_stub, "field 'errorLayout'", ViewStub.class);
      target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
   }

   @Override
   public void unbind() {
      VideoActivity target = this.target;
      // The target is nulled before the fields, so any later call reaches this guard instead of
      // clearing a released activity again.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.tvTitle = null;
         target.btn_back = null;
         target.line = null;
         target.tabs = null;
         target.pager = null;
         target.errorLayout = null;
         target.loadBar = null;
      }
   }
}
