/*
 * Binds three views in the fragment's layout to its fields by id, each looked up from the source
 * view and, where typed, checked against its class. unbind clears those fields and the target
 * reference, and a second call fails.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.galviza.obrerel.lite.R;

public class EpisodeUpdatesFragment_ViewBinding implements Unbinder {
    private EpisodeUpdatesFragment target;

    public EpisodeUpdatesFragment_ViewBinding(EpisodeUpdatesFragment target, View source) {
        this.target = target;

        target.tovUpdates = Utils.findRequiredViewAsType(source, R.id.tov_updates, "field 'tovUpdates'", LibraryTopOperationView.class);
        target.rvUpdates = Utils.findRequiredViewAsType(source, R.id.rv_updates, "field 'rvUpdates'", RecyclerView.class);
        target.loadingProgressbar = Utils.findRequiredView(source, R.id.loading_progressbar, "field 'loadingProgressbar'");
    }

    @Override
    public void unbind() {
        EpisodeUpdatesFragment target = this.target;
        // The target is nulled first, so any later unbind throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tovUpdates = null;
        target.rvUpdates = null;
        target.loadingProgressbar = null;
    }
}
