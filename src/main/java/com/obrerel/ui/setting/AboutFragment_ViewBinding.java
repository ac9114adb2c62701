/*
 * Connects AboutFragment's view fields to the inflated layout and clears them again. The
 * constructor finds each field's id in the source view with ButterKnife's required-view helpers.
 * These throw if an id is missing or, for typed lookups, if the view is not a TextView. unbind
 * nulls every field and forgets the target, so a second call finds target null and throws
 * IllegalStateException.
 */
package com.obrerel.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  /**
   * Must run after the layout is inflated into source, since every lookup searches that view's
   * tree.
   */
  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredView(source, R.id.about_layout, "field 'rootLayout'");
    target.layoutName = Utils.findRequiredView(source, R.id.layoutName, "field 'layoutName'");
    target.layoutNameLine = Utils.findRequiredView(source, R.id.layoutNameLine, "field 'layoutNameLine'");
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.user_country = Utils.findRequiredViewAsType(source, R.id.user_country, "field 'user_country'", TextView.class);
    target.user_gender_value = Utils.findRequiredViewAsType(source, R.id.user_gender_value, "field 'user_gender_value'", TextView.class);
    target.user_bio = Utils.findRequiredViewAsType(source, R.id.user_bio, "field 'user_bio'", TextView.class);
    target.user_bio_value = Utils.findRequiredViewAsType(source, R.id.user_bio_value, "field 'user_bio_value'", TextView.class);
    target.user_country_value = Utils.findRequiredViewAsType(source, R.id.user_country_value, "field 'user_country_value'", TextView.class);
    target.user_gender = Utils.findRequiredViewAsType(source, R.id.user_gender, "field 'user_gender'", TextView.class);
    target.txtAboutValue = Utils.findRequiredViewAsType(source, R.id.txtAboutValue, "field 'txtAboutValue'", TextView.class);
    target.txtAboutDesc = Utils.findRequiredViewAsType(source, R.id.txtAboutDesc, "field 'txtAboutDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // Clearing target before nulling the fields is what makes a repeated unbind fail instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.layoutName = null;
    target.layoutNameLine = null;
    target.txtName = null;
    target.user_country = null;
    target.user_gender_value = null;
    target.user_bio = null;
    target.user_bio_value = null;
    target.user_country_value = null;
    target.user_gender = null;
    target.txtAboutValue = null;
    target.txtAboutDesc = null;
  }
}
