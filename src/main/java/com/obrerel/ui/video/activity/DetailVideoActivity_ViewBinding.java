/*
 * Connects a DetailVideoActivity to its layout by finding the required BottomInputText view with
 * id bottomInputText under a source view and storing it in the activity's field.
 */
package com.obrerel.ui.video.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.function.BottomInputText;
import com.galviza.obrerel.lite.R;

public class DetailVideoActivity_ViewBinding implements Unbinder {
   private DetailVideoActivity target;

   public DetailVideoActivity_ViewBinding(DetailVideoActivity target, View source) {
      this.target = target;
      target.bottomInputText = Utils.findRequiredViewAsType(source, R.id.bottomInputText, "field 'bottomInputText'", BottomInputText.class);
   }

   /**
    * Each binding can be cleared only once: the target is nulled first, so a second call reaches
    * the IllegalStateException.
    */
   @Override
   public void unbind() {
      DetailVideoActivity target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.bottomInputText = null;
      }
   }
}
