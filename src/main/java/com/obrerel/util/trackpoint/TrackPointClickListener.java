/*
 * Holds the tracking context for a click listener: a RecyclerView plus model, group and
 * extra-argument strings. bind sets this context and copyFrom takes it from another listener,
 * while onClick itself does nothing.
 */
package com.obrerel.util.trackpoint;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TrackPointClickListener implements View.OnClickListener {
    private String modelName;
    private String groupName;
    private String extraArgs;
    private RecyclerView recyclerView = null;

    /**
     * Copies the references, so both listeners then point at the same RecyclerView.
     */
    public void copyFrom(TrackPointClickListener p) {
        this.recyclerView = p.recyclerView;
        this.modelName = p.modelName;
        this.groupName = p.groupName;
        this.extraArgs = p.extraArgs;
    }

    @Override
    public void onClick(View v) {

    }

    public void bind(RecyclerView rv, String model, String group, String extraArgs) {
        this.recyclerView = rv;
        this.modelName = model;
        this.groupName = group;
        this.extraArgs = extraArgs;
    }

}
