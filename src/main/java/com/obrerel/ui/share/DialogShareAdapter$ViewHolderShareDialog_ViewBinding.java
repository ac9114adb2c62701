/*
 * Binds the share row's icon and label views from a row view, and clears them on unbind. Both
 * lookups are required, so a row layout missing either id fails at bind time. unbind nulls the
 * fields and drops its target, so a second call throws IllegalStateException.
 */
package com.obrerel.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DialogShareAdapter$ViewHolderShareDialog_ViewBinding implements Unbinder {
    private DialogShareAdapter.ViewHolderShareDialog target;

    public DialogShareAdapter$ViewHolderShareDialog_ViewBinding(DialogShareAdapter.ViewHolderShareDialog target, View source) {
        this.target = target;

        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    }

    @Override
    public void unbind() {
        DialogShareAdapter.ViewHolderShareDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img = null;
        target.name = null;
    }
}
