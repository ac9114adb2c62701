/*
 * Binds the normal share row's icon, label and item_blog_layout container from a row view, and
 * clears all three on unbind. Each lookup is required, so a row layout lacking any of the three
 * ids fails at bind time. unbind nulls the fields and drops its target, so calling it a second
 * time throws.
 */
package com.obrerel.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DialogShareNormalAdapter$ViewHolderShareDialog_ViewBinding implements Unbinder {
    private DialogShareNormalAdapter.ViewHolderShareDialog target;

    public DialogShareNormalAdapter$ViewHolderShareDialog_ViewBinding(DialogShareNormalAdapter.ViewHolderShareDialog target, View source) {
        this.target = target;

        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.itemBlogLayout = Utils.findRequiredView(source, R.id.item_blog_layout, "field 'itemBlogLayout'");
    }

    @Override
    public void unbind() {
        DialogShareNormalAdapter.ViewHolderShareDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img = null;
        target.name = null;
        target.itemBlogLayout = null;
    }
}
