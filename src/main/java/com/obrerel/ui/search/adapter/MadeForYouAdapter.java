/*
 * Shows personalised groups as vertical rows, each with a title and a nested horizontal list of
 * Col covers backed by a MadeForYouItemAdapter. handlerData reuses a row's nested adapter when one
 * exists and records each nested adapter by layout position in innerAdapterMap. Visibility checks
 * and track resets on this adapter are then forwarded to every recorded nested adapter. The
 * content ID, type, name and source data set through the setters are handed to newly created
 * nested adapters, so they should be set before rows are bound.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.Group;
import com.obrerel.model.MadeForYouInfo;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import app.recyclerview.FirstLastSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class MadeForYouAdapter extends TrackPointAdapter<MadeForYouInfo> {

    private static final String TAG = "MadeForYouAdapter";
    private Context mContext;
    private Group group;
    // adapters of the nested horizontal lists, keyed by layout position
    private WeakHashMap<Integer, TrackPointAdapter> innerAdapterMap = new WeakHashMap<>();

    private SourceEvtData sourceEvtData;
    private int contentId;
    private int contentType;
    private String contentName;

    public MadeForYouAdapter(Context context, int layoutResID, List<MadeForYouInfo> data) {
        super(layoutResID, data);
        this.mContext = context;
    }

    private void handlerData(BaseViewHolderEx helper, MadeForYouInfo madeForYouInfo) {
        if (madeForYouInfo == null) {
            return;
        }

        // R here is butterknife.R from the imports, while app resources are named with their full
        // package. The top margin is 8 dp for the first row and 20 dp for every other row, and it
        // is set on each bind because rows are recycled.
        TextView item_group_name = helper.getViewOrNull(R.id.title);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item_group_name.getLayoutParams();
        if (helper.layoutPosition() == 0) {
            layoutParams.topMargin = AppUtils2.dpToPx(8);
        } else {
            layoutParams.topMargin = AppUtils2.dpToPx(20);
        }
        item_group_name.setLayoutParams(layoutParams);
        item_group_name.setText(madeForYouInfo.getName());
        RecyclerView recyclerView = helper.getViewOrNull(com.galviza.obrerel.lite.R.id.item_recyclerview);
        // The nested adapter is created only on the first bind of a view. A reused view keeps its
        // adapter, and only the content name, group name, tracking name and list are updated.
        MadeForYouItemAdapter madeForYouItemAdapter = (MadeForYouItemAdapter) recyclerView.getAdapter();
        List<Col> listBeans = madeForYouInfo.getCols();

        // The layout manager and decoration are added only here, so a reused RecyclerView does not
        // stack extra decorations. The decoration is given the list size at creation time, and
        // later binds keep that first count even if the list size changes.
        if (madeForYouItemAdapter == null) {
            madeForYouItemAdapter = new MadeForYouItemAdapter(mContext, com.galviza.obrerel.lite.R.layout.made_for_you_item_col_cover, new ArrayList<>());
            madeForYouItemAdapter.setContentId(contentId);
            madeForYouItemAdapter.setContentType(contentType);
            madeForYouItemAdapter.setContentName(contentName);
            madeForYouItemAdapter.setGroupName(madeForYouInfo.getName());
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            int size = listBeans != null ? listBeans.size() : 0;
            recyclerView.addItemDecoration(new FirstLastSpacingDecoration(mContext, size));
            madeForYouItemAdapter.setSourceEvtData(sourceEvtData);
            // The tracking name is contentName_groupName. For example, content "Home" and group
            // "Daily Mix" give "Home_Daily Mix".
            madeForYouItemAdapter.initTrackPointData(recyclerView, contentName + "_" + madeForYouInfo.getName(), null, true);
            recyclerView.setAdapter(madeForYouItemAdapter);

        } else {
            madeForYouItemAdapter.setContentName(contentName);
            madeForYouItemAdapter.setGroupName(madeForYouInfo.getName());
            madeForYouItemAdapter.initTrackPointData(recyclerView, contentName + "_" + madeForYouInfo.getName(), null, true);
        }
        // The nested list is replaced on every bind, whether the adapter is new or reused.
        madeForYouItemAdapter.setList(listBeans);
        // The entry for this position is overwritten on each bind, so a position maps to the
        // nested adapter bound there most recently.
        innerAdapterMap.put(helper.layoutPosition(), madeForYouItemAdapter);

    }

    @Override
    public void checkVisibility(boolean newState) {
        super.checkVisibility(newState);
        for (TrackPointAdapter madeForYouItemAdapter : innerAdapterMap.values()) {
            if (madeForYouItemAdapter != null) {
                madeForYouItemAdapter.checkVisibility(newState);
            }
        }
    }

    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        if (mVisibilityTracker != null) {
            mVisibilityTracker.release();
        }
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    @Override
    public void resetTrackView(boolean resetShow) {
        super.resetTrackView(resetShow);
        for (TrackPointAdapter madeForYouItemAdapter : innerAdapterMap.values()) {
            if (madeForYouItemAdapter != null) {
                madeForYouItemAdapter.resetTrackView(resetShow);
            }
        }
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, final MadeForYouInfo item) {
        // Registers the row, its position and the item with the visibility tracker before the data
        // is bound. This step is skipped when no tracker exists.
        if (mVisibilityTracker != null) {
            mVisibilityTracker.trackExposure(helper.itemView(), helper.layoutPosition(), item, 2);
        }
        handlerData(helper, item);
    }
}
