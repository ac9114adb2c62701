/*
 * Binds the screenshot share row's icon and label views from a row view, failing if either id is
 * missing, and clears both on unbind. unbind drops its target, so a second call finds it null and
 * throws IllegalStateException instead of clearing again.
 */
package com.obrerel.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DialogShareScreenshotAdapter$ViewHolderShareDialog_ViewBinding implements Unbinder {
    private DialogShareScreenshotAdapter.ViewHolderShareDialog target;

    public DialogShareScreenshotAdapter$ViewHolderShareDialog_ViewBinding(DialogShareScreenshotAdapter.ViewHolderShareDialog target, View source) {
        this.target = target;

        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    }

    @Override
    public void unbind() {
        DialogShareScreenshotAdapter.ViewHolderShareDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img = null;
        target.name = null;
    }
}
