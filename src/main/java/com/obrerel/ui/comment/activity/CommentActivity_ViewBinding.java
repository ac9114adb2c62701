/*
 * Wires the view fields of a CommentActivity to views found in a root view, and clears those
 * fields again, in the form ButterKnife uses for an Unbinder. The constructor looks up seven views
 * by resource id, each cast to its declared type. unbind() nulls the same seven fields. unbind()
 * may run only once, because it clears the stored activity and a second call throws.
 */
package com.obrerel.ui.comment.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class CommentActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind() can reach the fields. It is null after unbind, and that null is how a
     * repeated unbind is detected.
     */
    private CommentActivity activity;

    public CommentActivity_ViewBinding(CommentActivity activity, View source) {
        this.activity = activity;
        // Each required lookup fails with the quoted field description if the id is missing from
        // source or belongs to a different view type, so the layout must contain all seven ids.
        activity.msgUnreadHint = Utils.findRequiredViewAsType(source, R.id.tv_msg_unread,
                "field 'msgUnreadHint'", TextView.class);
        activity.commentRecycler = Utils.findRequiredViewAsType(source, R.id.comment_recycler,
                "field 'commentRecycler'", RecyclerView.class);
        activity.loadBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_stub,
                "field 'loadBar'", ViewStub.class);
        activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'",
                TextView.class);
        activity.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout,
                "field 'errorLayout'", RelativeLayout.class);
        activity.playlistDeletelayout =
                Utils.findRequiredViewAsType(
                        source, R.id.play_list_delete_layout, "field 'playlistDeletelayout'",
                        RelativeLayout.class);
        activity.tv_dec = Utils.findRequiredViewAsType(source, R.id.tv_dec, "field 'tv_dec'",
                TextView.class);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields are nulled, so the check above sees null on
        // any later call.
        this.activity = null;

        target.msgUnreadHint = null;
        target.commentRecycler = null;
        target.loadBar = null;
        target.tvTitle = null;
        target.errorLayout = null;
        target.playlistDeletelayout = null;
        target.tv_dec = null;
    }
}
