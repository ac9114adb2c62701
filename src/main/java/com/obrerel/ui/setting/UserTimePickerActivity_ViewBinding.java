/*
 * Connects four view fields of UserTimePickerActivity to views in its layout, and clears them
 * again on unbind.
 */
package com.obrerel.ui.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class UserTimePickerActivity_ViewBinding implements Unbinder {
    private UserTimePickerActivity target;

    public UserTimePickerActivity_ViewBinding(UserTimePickerActivity target, View source) {
        this.target = target;

        // Each lookup throws if its view is missing or of the wrong type, and the quoted field
        // name appears in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.title_layout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'title_layout'", RelativeLayout.class);
        target.startViewTx = Utils.findRequiredView(source, R.id.start_view_tx, "field 'startViewTx'");
        target.endViewTx = Utils.findRequiredView(source, R.id.end_view_tx, "field 'endViewTx'");
    }

    @Override
    public void unbind() {
        UserTimePickerActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding these views after unbind.
        target.tvTitle = null;
        target.title_layout = null;
        target.startViewTx = null;
        target.endViewTx = null;
    }
}
