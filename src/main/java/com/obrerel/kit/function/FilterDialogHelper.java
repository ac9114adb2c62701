/*
 * Shows a full-screen list dialog for picking a library filter, sort order or file-name display
 * mode, and saves the choice in preferences under a key the caller supplies. Each option is a
 * string resource ID, and the saved value is a fixed token such as "Purchased" or "SELECT_PLAYS".
 * getFilterNameRes and applyFilterSelection translate between resource IDs and tokens. Opening the
 * dialog reports a tab click event; picking a different option saves its token, reports a
 * selection event and notifies the listener. Event codes come from the type, key and token, and
 * pairs not listed pass a null code to the tracker.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.evl.tracking.EvlTracker;
import com.obrerel.model.local.FilterItem;
import com.galviza.obrerel.lite.R;
import prefs.PreferenceUtils;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogHelper {

    /**
     * Guards dismiss so the delayed path does nothing if the dialog was already closed, for
     * example by a tap on the blur view.
     */
    private static void dismissIfShowing(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A tap on the already-selected option returns at once, so nothing is saved, tracked or
     * reported. Otherwise the option's resource ID is mapped to its token, with "All" used for IDs
     * not listed. The token is then saved under resultKey, the selection event is reported and the
     * listener gets the type and token.
     */
    private static void applyFilterSelection(String resultKey, FilterItem filterItem,
            int type, OnFilterSelectedListener listener) {
        if (filterItem.filterStatus) {
            return;
        }
        int nameID = filterItem.nameID;
        String outValue = "All";
        if (nameID == R.string.library_track_name) {
            outValue = "track_name";
        } else if (nameID == R.string.library_original_file_name) {
            outValue = "original_file_name";
        } else if (nameID == R.string.all) {
            outValue = "All";
        } else if (nameID == R.string.purchased) {
            outValue = "Purchased";
        } else if (nameID == R.string.downloads) {
            outValue = "Downloaded";
        } else if (nameID == R.string.other_sources) {
            outValue = "Other Sources";
        } else if (nameID == R.string.alphabetical) {
            outValue = "SELECT_ALPHABETICAL";
        } else if (nameID == R.string.no_of_plays) {
            outValue = "SELECT_PLAYS";
        } else if (nameID == R.string.data_added) {
            outValue = "SELECT_DATA_ADDED";
        } else if (nameID == R.string.favorites) {
            outValue = "Favourite";
        }
        // Saving comes before tracking and the callback, so a listener that reads this preference
        // already sees the new token.
        PreferenceUtils.putString(resultKey, outValue);
        trackFilterSelection(resultKey, outValue);
        if (listener != null) {
            listener.onFilterSelected(type, outValue);
        }
    }

    /**
     * Inverse of the mapping in applyFilterSelection, turning a token into its resource ID. A null
     * or unknown token falls back to alphabetical, so with no saved value the alphabetical option
     * is marked if it is in the list.
     */
    private static int getFilterNameRes(String filter) {
        if ("All".equals(filter)) {
            return R.string.all;
        }
        if ("Purchased".equals(filter)) {
            return R.string.purchased;
        }
        if ("Downloaded".equals(filter)) {
            return R.string.downloads;
        }
        if ("Other Sources".equals(filter)) {
            return R.string.other_sources;
        }
        if ("Favourite".equals(filter)) {
            return R.string.favorites;
        }
        if ("SELECT_ALPHABETICAL".equals(filter)) {
            return R.string.alphabetical;
        }
        if ("SELECT_DATA_ADDED".equals(filter)) {
            return R.string.data_added;
        }
        if ("SELECT_PLAYS".equals(filter)) {
            return R.string.no_of_plays;
        }
        if ("track_name".equals(filter)) {
            return R.string.library_track_name;
        }
        if ("original_file_name".equals(filter)) {
            return R.string.library_original_file_name;
        }
        return R.string.alphabetical;
    }

    // ── main dialog ─────────────────────────────────────────────────────

    public static void showFilterDialog(final Activity activity, final int[] nameIDS,
            final String selectedFilter, final String resultKey, final int type,
            final OnFilterSelectedListener listener) {
        // The tab click event is reported before the dialog is built or shown.
        trackTabClick(resultKey, type);

        // Each option whose ID equals this resource ID is marked selected; for example,
        // selectedFilter "SELECT_PLAYS" marks the no_of_plays option.
        int filterPos = getFilterNameRes(selectedFilter);
        List<FilterItem> filterItems = new ArrayList<>(nameIDS.length);
        for (int nameID : nameIDS) {
            FilterItem item = new FilterItem(nameID, nameID == filterPos);
            filterItems.add(item);
        }

        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.local_music_filter_layout);

        final View blurView = dialog.findViewById(R.id.blur_dialog_view);
        TextView txtName = (TextView) dialog.findViewById(R.id.txtName);
        // The title depends on type: 1 uses the filter string, 2 the orders string and 3 the
        // display-files-using string; any other type keeps the layout's own text.
        if (type == 1) {
            txtName.setText(R.string.filter);
        } else if (type == 2) {
            txtName.setText(R.string.orders);
        } else if (type == 3) {
            txtName.setText(R.string.library_operation_display_files_using);
        }
        View layoutfilter = dialog.findViewById(R.id.layoutfilter);
        SkinManager.getInstance().applyBackgroundColor(layoutfilter);
        dialog.show();

        ListView listViewFilter = (ListView) dialog.findViewById(R.id.listviewFilter);

        listViewFilter.setAdapter(new FilterItemAdapter(filterItems));
        listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // filterItems is the same list the adapter renders, so the clicked position i
                // indexes the tapped option directly.
                FilterItem filterItem = filterItems.get(i);
                applyFilterSelection(resultKey, filterItem, type, listener);

                // On Android 11 (API level R) and later, the blur view is hidden first and
                // dismissal waits 50 ms. On earlier versions the dialog is dismissed at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    blurView.setVisibility(View.GONE);
                    blurView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissIfShowing(dialog);
                        }
                    }, 50);
                } else {
                    dismissIfShowing(dialog);
                }
            }
        });

        // A tap on the blur view closes the dialog without changing the selection.
        blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // ── track handling ──────────────────────────────────────────────────

    private static void trackTabClick(String resultKey, int type) {
        // Type 1 matches the two filter keys (Songs, Videos) and type 2 matches the five sort keys
        // (Songs, Albums, Artists, Videos, podcast downloads). For example, type 2 with
        // "offline_saves_album_sort_select_result" gives "LIB_LOCAL_TAB_Albums_BUT_ORDER_CLICK".
        // Type 3 and unmatched keys leave the code null, and it is still passed to reportClick.
        String evCode = null;
        if (type == 1) {
            if ("filter_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%s_BUT_FILTER_CLICK", "Songs");
            } else if ("filter_select_video_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%s_BUT_FILTER_CLICK", "Videos");
            }
        } else if (type == 2) {
            if ("offline_saves_music_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%s_BUT_ORDER_CLICK", "Songs");
            } else if ("offline_saves_album_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%s_BUT_ORDER_CLICK", "Albums");
            } else if ("offline_saves_artist_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%s_BUT_ORDER_CLICK", "Artists");
            } else if ("offline_saves_video_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%s_BUT_ORDER_CLICK", "Videos");
            } else if ("offline_saves_episode_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_ORDER_CLICK",
                        "FavouritePodcasts", "Downloads");
            }
        }
        EvlTracker.getInstance().reportClick(evCode);
    }

    /**
     * Picks the selection code from the saved token and resultKey. Filter tokens match only the
     * two filter keys, and sort tokens match only the five sort keys. Favourite, track_name and
     * original_file_name never set a code. For example, "Downloaded" with
     * "filter_select_video_result" gives "LIB_LOCAL_TAB_Videos_BUT_FILTER_Downloads_CLICK".
     */
    private static void trackFilterSelection(String resultKey, String filter) {
        String evCode = null;
        if ("All".equals(filter)) {
            if ("filter_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Songs", "All");
            } else if ("filter_select_video_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Videos", "All");
            }
        } else if ("Purchased".equals(filter)) {
            if ("filter_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Songs", "Purchased");
            } else if ("filter_select_video_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Videos", "Purchased");
            }
        } else if ("Downloaded".equals(filter)) {
            if ("filter_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Songs", "Downloads");
            } else if ("filter_select_video_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Videos", "Downloads");
            }
        } else if ("Other Sources".equals(filter)) {
            if ("filter_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Songs", "OtherSources");
            } else if ("filter_select_video_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_FILTER_%2$s_CLICK",
                        "Videos", "OtherSources");
            }
        } else if ("Favourite".equals(filter)) {
            /* no event for Favourite */
        } else if ("SELECT_ALPHABETICAL".equals(filter)) {
            if ("offline_saves_music_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Songs", "Alphabetical");
            } else if ("offline_saves_album_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Albums", "Alphabetical");
            } else if ("offline_saves_artist_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Artists", "Alphabetical");
            } else if ("offline_saves_video_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Videos", "Alphabetical");
            } else if ("offline_saves_episode_sort_select_result".equals(resultKey)) {
                // The podcast downloads key uses a three-argument pattern, giving
                // "LIB_TAB_FavouritePodcasts_TAB_Downloads_BUT_ORDER_Alphabetical_CLICK".
                evCode = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_ORDER_%3$s_CLICK",
                        "FavouritePodcasts", "Downloads", "Alphabetical");
            }
        } else if ("SELECT_DATA_ADDED".equals(filter)) {
            if ("offline_saves_music_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Songs", "DateAdded");
            } else if ("offline_saves_album_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Albums", "DateAdded");
            } else if ("offline_saves_artist_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Artists", "DateAdded");
            } else if ("offline_saves_video_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Videos", "DateAdded");
            } else if ("offline_saves_episode_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_ORDER_%3$s_CLICK",
                        "FavouritePodcasts", "Downloads", "DateAdded");
            }
        } else if ("SELECT_PLAYS".equals(filter)) {
            if ("offline_saves_music_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Songs", "No.ofPlays");
            } else if ("offline_saves_album_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Albums", "No.ofPlays");
            } else if ("offline_saves_artist_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Artists", "No.ofPlays");
            } else if ("offline_saves_video_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_LOCAL_TAB_%1$s_BUT_ORDER_%2$s_CLICK",
                        "Videos", "No.ofPlays");
            } else if ("offline_saves_episode_sort_select_result".equals(resultKey)) {
                evCode = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_ORDER_%3$s_CLICK",
                        "FavouritePodcasts", "Downloads", "No.ofPlays");
            }
        }
        // Reached for every token, including those that left evCode null.
        EvlTracker.getInstance().reportClick(evCode);
    }

    // ── inner classes ───────────────────────────────────────────────────

    public interface OnFilterSelectedListener {
        /**
         * Receives the dialog's type and the token just saved; it is called only when the tapped
         * option was not already selected.
         */
        void onFilterSelected(int type, String filterValue);
    }

    /**
     * Renders each option's label from its resource ID and shows the status image only for the
     * option marked selected. The marks are fixed when the dialog opens; the shown code never
     * changes filterStatus after a tap.
     */
    static class FilterItemAdapter extends BaseAdapter {

        List<FilterItem> items;

        FilterItemAdapter(List<FilterItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the row ID.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates only when the ListView supplies no reusable row, so
            // DialogHelper.emptyDialogLayout runs only on newly inflated rows.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.local_music_filter_item_layout, null);
                DialogHelper.emptyDialogLayout(view);
            }

            TextView txtItemValue = (TextView) view.findViewById(R.id.txtItemValue);
            ImageView imgItemStatus = (ImageView) view.findViewById(R.id.imgItemStatus);

            FilterItem filterItem = items.get(i);
            // nameID is a string resource ID, so the resource overload of setText resolves the
            // label.
            txtItemValue.setText(filterItem.nameID);
            imgItemStatus.setVisibility(filterItem.filterStatus ? View.VISIBLE : View.GONE);

            return view;
        }
    }
}
