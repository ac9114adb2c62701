/*
 * ButterKnife binding for the share dialog row holder: the constructor looks up the required img
 * and name views in the row and casts them, and unbind clears both fields.
 */
package com.obrerel.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class DialogShareUWNCWebViewAdapter$ViewHolderShareDialog_ViewBinding implements Unbinder {

    private DialogShareUWNCWebViewAdapter.ViewHolderShareDialog holder;

    public DialogShareUWNCWebViewAdapter$ViewHolderShareDialog_ViewBinding(DialogShareUWNCWebViewAdapter.ViewHolderShareDialog holder, View source) {
        this.holder = holder;
        holder.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        holder.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    }

    @Override
    public void unbind() {
        DialogShareUWNCWebViewAdapter.ViewHolderShareDialog holder = this.holder;
        // A second unbind finds the holder already null and throws.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.img = null;
        holder.name = null;
    }
}
