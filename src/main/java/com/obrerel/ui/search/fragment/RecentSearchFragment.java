/*
 * Shows recent search keywords kept in the "search_history" preference as one comma-separated
 * string. Each onResume reloads that string into historyList and refreshes the list, creating the
 * adapter on first use. Tapping a row re-runs that search through the host activity, the delete
 * button removes one entry and saves the rest, and the clear button empties the preference after a
 * confirmation dialog; changes post "recent_search_data_change" on LiveEventBus. The host must be
 * OnLineSearchMainActivity.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.kit.function.DialogHelper;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.search.evt.SearchEventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prefs.PreferenceUtils;

public class RecentSearchFragment extends BaseAdFragment implements View.OnClickListener {

    /**
     * Displayed keywords; refilled in place rather than replaced, and the same list handed to the
     * adapter.
     */
    private List<String> historyList = new ArrayList();
    private RecentSearchAdapter adapter;

    RelativeLayout titleLayout;
    View clearLayout;
    RecyclerView historyRecyclerView;

    private OnLineSearchMainActivity mainActivity;

    private View rootView;

    /**
     * The first call wires the layout manager, adapter and click listeners to historyRecyclerView,
     * so initViews must already have run; later calls only notify the adapter. The title row shows
     * only when there is history.
     */
    private void refreshHistory() {
        if (adapter == null) {
            adapter = new RecentSearchAdapter(historyList, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set on the delete button in convert.
                    int pos = (int) v.getTag(R.id.search_item_delete);
                    if (historyList == null || historyList.size() == 0) {
                        return;
                    }
                    removeHistoryItem(pos);
                }
            });
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (historyList == null || historyList.size() == 0) {
                        return;
                    }
                    // A row tap searches again with this fragment's itemType argument, "" if
                    // absent, and the source "RECENTSEARCH".
                    String itemType = "";
                    if (getArguments() != null) {
                        itemType = getArguments().getString("itemType", "");
                    }
                    mainActivity.setSearchTextAndSearch(historyList.get(position), itemType, "RECENTSEARCH", true);
                }
            });
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter.setRecyclerView(historyRecyclerView);
            historyRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (historyList != null && historyList.size() > 0) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        // Every refresh queues an empty message (what = 0) on the activity's searchHandler, due one
        // second later. onDestroy drops all pending messages of that handler.
        mainActivity.searchHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void initViews(View view) {
        titleLayout = view.findViewById(R.id.recent_search_title_layout);
        clearLayout = view.findViewById(R.id.clear_layout);
        clearLayout.setOnClickListener(this);
        historyRecyclerView = view.findViewById(R.id.history_recyclerView);
    }

    private void refreshVisibility() {
        if (historyList != null && historyList.size() > 0) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public void loadHistory() {
        if (historyList == null) {
            return;
        }
        // Example: "a,b,c" gives three entries, "a" gives one and "" gives none; split drops
        // trailing empty strings, so "a,b," gives two.
        String hisContent = PreferenceUtils.getString("search_history", "");
        historyList.clear();
        if (!TextUtils.isEmpty(hisContent) && hisContent.contains(",")) {
            historyList.addAll(Arrays.asList(hisContent.split(",")));
        } else if (!TextUtils.isEmpty(hisContent)) {
            historyList.add(hisContent);
        }
    }

    public void removeHistoryItem(int pos) {
        // A position past the end removes nothing, yet the list is still refreshed, saved and
        // announced.
        if (historyList != null && pos < historyList.size()) {
            historyList.remove(pos);
        }
        // refreshVisibility needs the adapter, which exists only after the first refreshHistory.
        refreshVisibility();
        SearchEventTracker.saveSearchHistory(historyList);
        LiveEventBus.get("recent_search_data_change").post("recent_search_data_change");
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host is another activity; mainActivity serves
        // searches and its searchHandler.
        mainActivity = (OnLineSearchMainActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_layout) {
            if (getActivity() != null && getActivity() instanceof OnLineSearchMainActivity) {
                ((OnLineSearchMainActivity) getActivity()).hideKeyboard();
            }
            // On confirm the preference is cleared directly, then the list, adapter and title row
            // are updated to match.
            DialogHelper.showDialog(getActivity(),
                    getActivity().getResources().getString(R.string.clear_all_history_searches),
                    getActivity().getResources().getString(R.string.yes),
                    getActivity().getResources().getString(R.string.cancel),
                    new ActionCallback() {
                        @Override
                        public void onAction(Object result) {
                            PreferenceUtils.putString("search_history", "");
                            historyList.clear();
                            adapter.notifyDataSetChanged();
                            titleLayout.setVisibility(View.GONE);
                            LiveEventBus.get("recent_search_data_change").post("recent_search_data_change");
                        }
                    }, null, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Built once per instance; later calls detach the saved view from its old parent so it can
        // be returned again.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.search_keywords_list, viewGroup, false);
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainActivity.searchHandler != null) {
            // Passing null clears every pending message and callback on that handler, not only the
            // ones queued by refreshHistory.
            mainActivity.searchHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up history changed while this fragment was paused.
        loadHistory();
        refreshHistory();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * Binds each keyword to an item_home row and hands the shared delete listener to each row's
     * delete button.
     */
    static class RecentSearchAdapter extends BaseCommonAdapter<String> {

        private View.OnClickListener deleteListener;

        public RecentSearchAdapter(List<String> data, View.OnClickListener listener) {
            super(R.layout.item_home, data);
            deleteListener = listener;
        }

        @Override
        protected void convert(BaseViewHolderEx helper, String item) {
            int position = helper.layoutPosition();
            // Rows whose position is out of range or whose text is empty are left unbound.
            if (getData().size() > position && !TextUtils.isEmpty(getData().get(position))) {
                TextView text = (TextView) helper.getViewOrNull(R.id.item_history);
                text.setText(getData().get(position));
                // The delete button carries its row position for the click listener
                helper.getViewOrNull(R.id.search_item_delete).setTag(R.id.search_item_delete, position);
                helper.getViewOrNull(R.id.search_item_delete).setOnClickListener(deleteListener);
            }
        }
    }
}
