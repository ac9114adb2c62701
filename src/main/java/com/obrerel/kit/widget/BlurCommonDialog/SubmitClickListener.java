/*
 * Submits the reorder held by the owning SaveClickListener by passing its activity, editor dialog,
 * callback and list to PlaylistEditDialog.saveSortedCols; the clicked view is not used.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final SaveClickListener owner;

    SubmitClickListener(SaveClickListener saveClickListener) {
        this.owner = saveClickListener;
    }

    @Override
    public void onClick(View view) {
        SaveClickListener saveClickListener = this.owner;
        PlaylistEditDialog.saveSortedCols(saveClickListener.activity, saveClickListener.dialog, saveClickListener.callback, saveClickListener.cols);
    }
}
