/*
 * Binds FollowerSearchActivity's annotated view fields for ButterKnife: the constructor looks up
 * each field's id in the source view, checks its type and assigns it to the target. unbind clears
 * those fields and the target reference, so the binding can be released only once. The ids and
 * types here must match the @BindView fields in the activity.
 */
package com.obrerel.ui.follow;

import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class FollowerSearchActivity_ViewBinding implements Unbinder {
	private FollowerSearchActivity target;

	public FollowerSearchActivity_ViewBinding(FollowerSearchActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws when the id is missing or the view has another type; the
		// quoted name appears in that error message.
		target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'",
				RelativeLayout.class);
		target.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'",
				ViewStub.class);
		target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mSearchEditText'",
				EditText.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'",
				RecyclerView.class);
		target.mNoResultLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mNoResultLayout'",
				TextView.class);
		target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_title, "field 'searchLayout'",
				RelativeLayout.class);
	}

	@Override
	public void unbind() {
		FollowerSearchActivity target = this.target;
		// A second unbind finds target already null and throws instead of silently repeating the
		// cleanup.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.errorLayout = null;
		target.loadBar = null;
		target.mSearchEditText = null;
		target.recyclerView = null;
		target.mNoResultLayout = null;
		target.searchLayout = null;
	}
}
