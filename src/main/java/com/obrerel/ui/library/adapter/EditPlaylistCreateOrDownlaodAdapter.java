/*
 * Shows a list of Col playlists in an edit mode where each row can be ticked, and reports the
 * number of ticked rows to an ActionCallback after every tap. The pageType given at construction
 * picks one of two row layouts for the whole list. Tick state lives in checkStatuses, which
 * resetSelectStatusList keeps index-aligned with cols; the row binders, the toggle and the query
 * methods all read it by position. Callers read the result through getSelectCount and
 * getSelectDatas, and they can set every tick at once with setSelectStatusAll.
 */
package com.obrerel.ui.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.model.CheckStatus;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.image.ImageLoader;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class EditPlaylistCreateOrDownlaodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds one CheckStatus per entry of cols, at the same index. It is rebuilt only by
     * resetSelectStatusList, so it goes stale if cols changes without that call.
     */
    private List<CheckStatus> checkStatuses;
    private final Context context;
    private List<Col> cols;
    /**
     * Receives the current ticked count after each row tap.
     */
    private ActionCallback oprModelSelListener;
    private String pageType;
    private final LayoutInflater inflater;

    public EditPlaylistCreateOrDownlaodAdapter(Context context, ActionCallback oprModelSelListener, List<Col> cols,
            String pageType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cols = cols;
        this.pageType = pageType;

        this.oprModelSelListener = oprModelSelListener;
        this.checkStatuses = new ArrayList<>();

        // Builds the tick list right away so that it already has one entry per col when the first
        // rows bind.
        resetSelectStatusList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // pageType must be non-null here. getItemViewType is not overridden, so every row gets the
        // same holder type. "playlist_my_playlist" gives the created-list row, and any other value
        // gives the downloaded row.
        if (pageType.equals("playlist_my_playlist")) {
            return new ViewHolderEditFavouritesCreateList(
                    inflater.inflate(R.layout.item_lib_favourites_my_create_layout, parent, false));
        } else {
            return new ViewHolderEditPlaylistDownload(
                    inflater.inflate(R.layout.item_lib_favourites_downloaded_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class alone tells which binder and layout apply.
        if (holder instanceof ViewHolderEditFavouritesCreateList) {
            bindFavouritesItem((ViewHolderEditFavouritesCreateList) holder, position);
        } else if (holder instanceof ViewHolderEditPlaylistDownload) {
            bindDownloadItem((ViewHolderEditPlaylistDownload) holder, position);
        }
    }

    private void bindFavouritesItem(ViewHolderEditFavouritesCreateList holder, int position) {
        Col col = cols.get(position);
        if (col == null) {
            return;
        }

        String plCount = col.getCollectCount() + "";
        holder.favouriteCounts.setText(plCount);
        String playCount = FormatUtils.formatCount(col.getStreamCount());
        holder.listenerCounts.setText(playCount);
        holder.name.setText(col.getName());

        String coverUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId());
        ImageLoader.loadImageWithColor(holder.cover, coverUrl, R.drawable.my_playlist_icon);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time instead of the captured one, so a row
                // that moved since binding still toggles the right entry. NO_POSITION means the
                // holder currently has no place in the data.
                int adapterPosition = holder.getAdapterPosition();
                if (cols.size() == 0 || adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Example: with three unticked rows, tapping the second toggles index 1, rebinds
                // that row and calls onAction with 1. Tapping it again sends 0.
                toggleSatus(adapterPosition);
                notifyItemChanged(adapterPosition);
                updateImage(holder.editSelectImg, adapterPosition);
                oprModelSelListener.onAction(getSelectCount());
            }
        });

        // Rows of this layout always show the select icon and the sort handle.
        holder.editSelectImg.setVisibility(View.VISIBLE);
        holder.imgSort.setVisibility(View.VISIBLE);
        updateImage(holder.editSelectImg, position);
    }

    private void bindDownloadItem(ViewHolderEditPlaylistDownload holder, int position) {
        Col col = cols.get(position);
        if (col == null) {
            return;
        }

        // The owner's user name, the "{$targetName}" token and the string resource go to
        // FormatUtils.replaceIfNotEmpty to build the owner line.
        String showText = context.getResources().getString(R.string.download_form_owner);
        String downloadFromOwner = FormatUtils.replaceIfNotEmpty("{$targetName}",
                col.getOwner().getUserName(), showText);
        holder.downloadFromOwnerTx.setText(downloadFromOwner);
        holder.name.setText(col.getName());

        // Asks for the icon variant with the "_120_120." suffix, while the created-list row uses
        // the no-argument variant.
        String coverUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_120_120."));
        ImageLoader.loadImageWithColor(holder.cover, coverUrl, R.drawable.default_col_icon);

        // Text colours are taken from the current SkinAttribute values on every bind.
        SkinManager.getInstance().setTextColor2(holder.name, SkinAttribute.textColor4);
        SkinManager.getInstance().setTextColor2(holder.downloadFromOwnerTx, SkinAttribute.textColor6);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cols.size() == 0) {
                    return;
                }
                // Uses the position captured at bind time, then rebinds every row with
                // notifyDataSetChanged, which redraws all tick icons.
                toggleSatus(position);
                notifyDataSetChanged();
                updateImage(holder.editSelectImg, position);
                oprModelSelListener.onAction(getSelectCount());
            }
        });

        holder.editSelectImg.setVisibility(View.VISIBLE);
        updateImage(holder.editSelectImg, position);
    }

    static public class ViewHolderEditPlaylistDownload extends RecyclerView.ViewHolder {
        @BindView(R.id.item_layout)
        RelativeLayout itemLayout;

        @BindView(R.id.iv_cover)
        ImageView cover;

        @BindView(R.id.playlist_name)
        TextView name;

        @BindView(R.id.download_from_owner_tx)
        TextView downloadFromOwnerTx;

        @BindView(R.id.edit_select_img)
        ImageView editSelectImg;

        public ViewHolderEditPlaylistDownload(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ViewHolderEditFavouritesCreateList extends RecyclerView.ViewHolder {
        @BindView(R.id.item_layout)
        RelativeLayout itemLayout;

        @BindView(R.id.iv_cover)
        ImageView cover;

        @BindView(R.id.playlist_name)
        TextView name;

        @BindView(R.id.playlist_favourite_count)
        TextView favouriteCounts;

        @BindView(R.id.playlist_listeners_count)
        TextView listenerCounts;

        @BindView(R.id.playlist_favourite_img)
        ImageView favouriteImg;

        @BindView(R.id.playlist_listeners_img)
        ImageView listenerImg;

        @BindView(R.id.more_layout)
        ImageView editSelectImg;

        @BindView(R.id.imgSort)
        ImageView imgSort;

        public ViewHolderEditFavouritesCreateList(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Counts ticked entries in checkStatuses only and never looks at cols.
     */
    public int getSelectCount() {
        int selectCount = 0;
        for (CheckStatus status : checkStatuses) {
            if (status.isChecked) {
                selectCount++;
            }
        }
        return selectCount;

    }

    public List<Col> getSelectDatas() {
        List<Col> datas = new ArrayList<>();
        int size = cols.size();
        // Walks from the last index down, so the result is in reverse list order. With entries 0
        // and 2 of three ticked, it returns cols[2] and then cols[0].
        for (int index = size - 1; index >= 0; index--) {
            if (getCheckdSatus(index)) {
                datas.add(cols.get(index));
            }
        }
        return datas;
    }

    public boolean getCheckdSatus(int position) {
        // An index past the end of either list counts as unticked, which covers a cols list that
        // grew without a reset.
        if (position >= cols.size() || position >= checkStatuses.size()) {
            return false;
        }
        return checkStatuses.get(position).isChecked;
    }

    public void setOprModelSelListener(ActionCallback listener) {
        this.oprModelSelListener = listener;
    }

    /**
     * Does nothing when cols is null, so any old ticks stay in place. Otherwise it discards all
     * ticks and adds one fresh CheckStatus per col.
     */
    public void resetSelectStatusList() {
        if (cols == null) {
            return;
        }
        int size = cols.size();
        checkStatuses.clear();
        for (int i = 0; i < size; i++) {
            CheckStatus status = new CheckStatus();
            checkStatuses.add(status);
        }
    }

    /**
     * Rebinds every row so the icons match. It does not call oprModelSelListener, so any count
     * shown elsewhere is not updated here.
     */
    public void setSelectStatusAll(boolean status) {
        for (CheckStatus checkStatus : checkStatuses) {
            checkStatus.isChecked = status;
        }
        notifyDataSetChanged();
    }

    public void toggleSatus(int position) {
        // Out-of-range positions are ignored, the same bounds rule that getCheckdSatus uses.
        if (position >= cols.size() || position >= checkStatuses.size()) {
            return;
        }
        CheckStatus status = checkStatuses.get(position);
        status.isChecked = !status.isChecked;
    }

    /**
     * Picks the selected or unselected drawable and its skin tint from the entry's tick state. A
     * position without an entry shows as unselected.
     */
    private void updateImage(ImageView imageView, int position) {
        boolean status = getCheckdSatus(position);
        if (status) {
            imageView.setImageResource(R.drawable.icon_edit_selected);
            SkinManager.getInstance().setImageTint(imageView, SkinAttribute.imgColor2);
        } else {
            imageView.setImageResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance().setImageTint(imageView, SkinAttribute.imgColor3);
        }
    }

    @Override
    public int getItemCount() {
        return cols.size();
    }
}
