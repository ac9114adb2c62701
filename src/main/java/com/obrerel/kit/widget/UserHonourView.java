/*
 * Lays out a horizontal row of honour icons, one image per count, in the order crowns, suns,
 * moons, stars. setData and setOtherData build the same row, but setData also needs UserManager to
 * report a current user. Each build clears the old icons, and only the row's first icon has no
 * start gap.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrerel.model.UserHonour;
import com.obrerel.storage.cache.UserManager;
import com.galviza.obrerel.lite.R;

public class UserHonourView extends LinearLayout {

	public UserHonourView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(LinearLayout.HORIZONTAL);

	}

	public UserHonourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public UserHonourView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Both early returns leave any icons already shown, since removeAllViews comes after them.
	 */
	public void setData(UserHonour honour) {
		if (honour == null) {
			return;
		}
		if (UserManager.getInstance().getUser() == null) {
			return;
		}
		// Stays true until an icon is placed. The first icon of the first non-empty group gets
		// margin 0, and every other icon gets honour_marginleft_1. Example: crowns 0, suns 2,
		// moons 1 gives sun with 0, sun with gap, moon with gap.
		boolean leftMarginTrue = true;
		int leftMargin = getResources().getDimensionPixelSize(R.dimen.honour_marginleft_1);

		this.removeAllViews();
		// Counts of 0 or below add nothing. Crowns always come first, so their first icon needs no
		// flag check.
		if (honour.crowns > 0) {
			leftMarginTrue = false;
			for (int i = 0; i < honour.crowns; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;
				imageView.setImageResource(R.drawable.crown);
				this.addView(imageView, params);
			}
		}

		if (honour.suns > 0) {
			for (int i = 0; i < honour.suns; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0 && leftMarginTrue)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;

				imageView.setImageResource(R.drawable.sun);
				this.addView(imageView, params);
			}
			// Cleared after any suns, so every moon or star that follows starts with the gap.
			leftMarginTrue = false;
		}

		if (honour.moons > 0) {
			for (int i = 0; i < honour.moons; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0 && leftMarginTrue)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;
				imageView.setImageResource(R.drawable.moon);
				this.addView(imageView, params);
			}
			leftMarginTrue = false;
		}

		if (honour.stars > 0) {
			for (int i = 0; i < honour.stars; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0 && leftMarginTrue)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;
				imageView.setImageResource(R.drawable.start);
				this.addView(imageView, params);
			}
		}
	}

	/**
	 * Builds the same row as setData, with the same margin rule, but without the current-user
	 * check. A null honour again keeps the existing icons.
	 */
	public void setOtherData(UserHonour honour) {
		if (honour == null) {
			return;
		}

		boolean leftMarginTrue = true;
		int leftMargin = getResources().getDimensionPixelSize(R.dimen.honour_marginleft_1);

		this.removeAllViews();
		if (honour.crowns > 0) {
			leftMarginTrue = false;
			for (int i = 0; i < honour.crowns; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;
				imageView.setImageResource(R.drawable.crown);
				this.addView(imageView, params);
			}
		}

		if (honour.suns > 0) {
			for (int i = 0; i < honour.suns; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0 && leftMarginTrue)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;

				imageView.setImageResource(R.drawable.sun);
				this.addView(imageView, params);
			}
			leftMarginTrue = false;
		}

		if (honour.moons > 0) {
			for (int i = 0; i < honour.moons; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0 && leftMarginTrue)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;
				imageView.setImageResource(R.drawable.moon);
				this.addView(imageView, params);
			}
			leftMarginTrue = false;
		}

		if (honour.stars > 0) {
			for (int i = 0; i < honour.stars; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i == 0 && leftMarginTrue)
					params.leftMargin = 0;
				else
					params.leftMargin = leftMargin;
				imageView.setImageResource(R.drawable.start);
				this.addView(imageView, params);
			}
		}
	}

}
