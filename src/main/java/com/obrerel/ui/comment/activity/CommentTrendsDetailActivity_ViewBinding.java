/*
 * Wires the four view fields of CommentTrendsDetailActivity to views found in a root view, and
 * nulls them on unbind; ButterKnife.bind in that activity runs this constructor. Each lookup
 * throws if its id is absent or of the wrong type. unbind() throws on a second call, because the
 * stored activity is nulled first.
 */
package com.obrerel.ui.comment.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class CommentTrendsDetailActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which marks the bindings as cleared.
     */
    private CommentTrendsDetailActivity activity;

    public CommentTrendsDetailActivity_ViewBinding(CommentTrendsDetailActivity activity, View source) {
        this.activity = activity;
        activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'",
                TextView.class);
        activity.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'",
                ImageButton.class);
        activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler,
                "field 'recyclerView'", RecyclerView.class);
        activity.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub,
                "field 'loadBar'", ViewStub.class);
    }

    @Override
    public void unbind() {
        CommentTrendsDetailActivity target = this.activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        target.tvTitle = null;
        target.btnBack = null;
        target.recyclerView = null;
        target.loadBar = null;
    }
}
