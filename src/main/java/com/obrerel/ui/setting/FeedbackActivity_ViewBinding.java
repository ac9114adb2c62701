/*
 * Assigns the activity's four ButterKnife fields from the given root view and clears them again on
 * unbind. Each lookup is required, so a missing id or a view of the wrong type fails during
 * binding, with the field name in the message.
 */
package com.obrerel.ui.setting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;

    /**
     * The view is expected to be the activity's content root holding all four ids.
     */
    public FeedbackActivity_ViewBinding(FeedbackActivity feedbackActivity, View view) {
        this.target = feedbackActivity;
        feedbackActivity.btnBack = Utils.findRequiredViewAsType(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
        feedbackActivity.commitButton = Utils.findRequiredView(view, R.id.btn_send, "field 'commitButton'");
        feedbackActivity.txtCurrnInputSize = Utils.findRequiredViewAsType(view, R.id.txtCurrnInputSize, "field 'txtCurrnInputSize'", TextView.class);
        feedbackActivity.txtCurrnInputSize2 = Utils.findRequiredViewAsType(view, R.id.txtCurrnInputSize2, "field 'txtCurrnInputSize2'", TextView.class);
    }

    @Override
    public void unbind() {
        FeedbackActivity feedbackActivity = this.target;
        // The target is nulled on the first call, so a second unbind reaches the throw below.
        if (feedbackActivity != null) {
            this.target = null;
            feedbackActivity.btnBack = null;
            feedbackActivity.commitButton = null;
            feedbackActivity.txtCurrnInputSize = null;
            feedbackActivity.txtCurrnInputSize2 = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
