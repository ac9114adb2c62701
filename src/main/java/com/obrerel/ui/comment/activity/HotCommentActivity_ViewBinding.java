/*
 * Wires the five view fields HotCommentActivity uses to views found in its root view, and nulls
 * them on unbind; ButterKnife.bind in that activity runs this constructor. unbind() can succeed
 * only once, because it clears the stored activity before touching the fields.
 */
package com.obrerel.ui.comment.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class HotCommentActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which marks the bindings as cleared.
     */
    private HotCommentActivity activity;

    public HotCommentActivity_ViewBinding(HotCommentActivity activity, View source) {
        this.activity = activity;

        // Each required lookup throws if the id is missing or is not the named type, so the
        // content view set before ButterKnife.bind must contain all five ids.
        activity.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageButton.class);
        activity.commentRecycler = Utils.findRequiredViewAsType(source, R.id.comment_recycler, "field 'commentRecycler'", RecyclerView.class);
        activity.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub, "field 'loadBar'", ViewStub.class);
        activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        activity.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // The stored reference is cleared before the fields, so a second unbind throws instead of
        // nulling the fields again.
        HotCommentActivity target = this.activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        target.btnBack = null;
        target.commentRecycler = null;
        target.loadBar = null;
        target.tvTitle = null;
        target.errorLayout = null;
    }
}
