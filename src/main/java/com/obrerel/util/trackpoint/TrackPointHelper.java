/*
 * Binds one RecyclerView to a tracking adapter and forwards tracking calls to it. Each bind method
 * stores the list, adapter, source name and tag, then initialises tracking on the adapter. Every
 * later call goes to the single adapter when one is set, or else to the multi adapter, so a bound
 * single adapter shadows a multi one.
 */
package com.obrerel.util.trackpoint;

import androidx.recyclerview.widget.RecyclerView;

public class TrackPointHelper {

    private RecyclerView recyclerView;
    private TrackPointAdapter singleAdapter;
    private TrackPointMultiAdapter multiAdapter;

    private String sourceName;
    private String sourceTag;

    /**
     * Does nothing when no list is bound; the trailing true goes unchanged to either adapter kind.
     */
    private void initTrackPoint() {
        if (recyclerView != null && singleAdapter != null) {
            singleAdapter.initTrackPointData(recyclerView, sourceName, sourceTag, true);
        } else if (recyclerView != null && multiAdapter != null) {
            multiAdapter.initTrackPointData(recyclerView, sourceName, sourceTag, true);
        }
    }

    /**
     * Clears and drops only one adapter, the single one first; the list and source fields are
     * kept.
     */
    public void clearTrackPoint() {
        if (singleAdapter != null) {
            singleAdapter.clearTrackPointAllViewsData();
            singleAdapter = null;
        } else if (multiAdapter != null) {
            multiAdapter.clearTrackPointAllViewsData();
            multiAdapter = null;
        }
    }

    public void resetTrackView(boolean now) {
        if (singleAdapter != null) {
            singleAdapter.resetTrackView(now);
        } else if (multiAdapter != null) {
            multiAdapter.resetTrackView(now);
        }
    }

    public void bindSingleAdapter(
            RecyclerView recyclerView,
            TrackPointAdapter singleAdapter,
            String sourceName,
            String sourceTag) {
        this.recyclerView = recyclerView;
        this.singleAdapter = singleAdapter;
        this.sourceName = sourceName;
        this.sourceTag = sourceTag;
        // Initialisation runs on every bind, even when the same adapter is bound again.
        initTrackPoint();
    }

    public void bindSingleAdapterWithGroup(
            RecyclerView recyclerView,
            TrackPointAdapter singleAdapter,
            String sourceName,
            String sourceTag,
            String groupId) {
        this.recyclerView = recyclerView;
        this.singleAdapter = singleAdapter;
        this.sourceName = sourceName;
        this.sourceTag = sourceTag;
        // The group id is set before initialisation, so the adapter already holds it when
        // initTrackPointData runs.
        setGroupId(groupId);
        initTrackPoint();
    }

    public void bindMultiAdapter(
            RecyclerView recyclerView,
            TrackPointMultiAdapter multiAdapter,
            String sourceName,
            String sourceTag) {
        this.recyclerView = recyclerView;
        this.multiAdapter = multiAdapter;
        this.sourceName = sourceName;
        this.sourceTag = sourceTag;
        initTrackPoint();
    }

    /**
     * Has no effect until an adapter is bound.
     */
    public void setGroupId(String groupId) {
        if (singleAdapter != null) {
            singleAdapter.groupId = groupId;
        } else if (multiAdapter != null) {
            multiAdapter.groupId = groupId;
        }
    }

    /**
     * now is passed through unchanged; with no adapter bound the call does nothing.
     */
    public void checkVisibility(boolean now) {
        if (singleAdapter != null) {
            singleAdapter.checkVisibility(now);

        } else if (multiAdapter != null) {
            multiAdapter.checkVisibility(now);
        }
    }
}
