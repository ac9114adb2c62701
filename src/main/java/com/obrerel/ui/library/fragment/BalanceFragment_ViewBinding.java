/*
 * Fills the six annotated image fields of a BalanceFragment from a root view and nulls them again
 * on unbind. Each lookup uses findRequiredViewAsType, which fails with a message naming the field
 * if the id is missing or the view is not an ImageView.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class BalanceFragment_ViewBinding implements Unbinder {
	/**
	 * The target is kept only until unbind; null afterwards marks the binding as cleared.
	 */
	private BalanceFragment target;

	public BalanceFragment_ViewBinding(BalanceFragment target, View source) {
		this.target = target;

		target.img_premium = Utils.findRequiredViewAsType(source, R.id.img_premium, "field 'img_premium'", ImageView.class);
		target.arr_premium = Utils.findRequiredViewAsType(source, R.id.arr_premium, "field 'arr_premium'", ImageView.class);
		target.imtChangeCountryArrow = Utils.findRequiredViewAsType(source, R.id.imtChangeCountryArrow, "field 'imtChangeCountryArrow'", ImageView.class);
		target.my_profile_phone_bind_img = Utils.findRequiredViewAsType(source, R.id.my_profile_phone_bind_img, "field 'my_profile_phone_bind_img'", ImageView.class);
		target.my_profile_email_bind_img = Utils.findRequiredViewAsType(source, R.id.my_profile_email_bind_img, "field 'my_profile_email_bind_img'", ImageView.class);
		target.imgCountry = Utils.findRequiredViewAsType(source, R.id.imgCountry, "field 'imgCountry'", ImageView.class);
	}

	@Override
	public void unbind() {
		BalanceFragment target = this.target;
		// A second unbind throws, because the first call nulls target before clearing the fields.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.img_premium = null;
		target.arr_premium = null;
		target.imtChangeCountryArrow = null;
		target.my_profile_phone_bind_img = null;
		target.my_profile_email_bind_img = null;
		target.imgCountry = null;
	}
}
