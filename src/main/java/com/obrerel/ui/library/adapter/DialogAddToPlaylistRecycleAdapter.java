/*
 * Feeds the list of the add-to-playlist dialog. Row 0 is a fixed "new playlist" entry, and each
 * later row shows one playlist's name and icon. Rows are built with one holder type whose views
 * are bound by ButterKnife, and each row click reports the view and its layout position to an
 * optional listener. The listener must map that position back to the playlist list.
 */
package com.obrerel.ui.library.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.widget.touch.OnItemClickListener2;

import java.util.List;

public class DialogAddToPlaylistRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Col> playlists;
    private OnItemClickListener2 itemClickListener;

    public DialogAddToPlaylistRecycleAdapter(List<Col> playlists) {
        this.playlists = playlists;
    }

    // Position 0 is the "new playlist" entry; the rest map to playlists shifted by one
    private void bindItem(ViewHolderAddToPlaylistDialog viewHolder, int position) {
        // Row 0 tints the add icon with bgColor5 using SRC_IN, which keeps the icon's shape but
        // paints it in that colour, and puts it on an imgColor2 background.
        Drawable drawable = null;
        if (position == 0) {
            viewHolder.name.setText(R.string.new_playlist);
            drawable = viewHolder.img.getContext().getResources().getDrawable(
                    R.drawable.add_newplaylist_btn);
            drawable.setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_IN);
            viewHolder.img.setBackgroundColor(SkinAttribute.imgColor2);
            viewHolder.img.setImageDrawable(drawable);
        }  else {
            // Holders are recycled, so a playlist row must drop the background colour it may have
            // kept from showing the new-playlist entry.
            viewHolder.img.setBackground(null);
            viewHolder.name.setText(playlists.get(position-1).getName());
            Col playlist = playlists.get(position-1);
            // The icon URL is built from the playlist's small icon id or low icon id. The playlist
            // placeholder shows while it loads or if it fails.
            String imgUrl =ItemCache.getInstance().buildMediaUrl(playlist.getSmIconIdOrLowIconId());
            ImageLoader.loadImageWithColor(viewHolder.img, imgUrl, R.drawable.my_playlist_icon);
        }

    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the new-playlist entry, so an empty list still shows a single row. For
        // example, three playlists give four rows.
        return playlists.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        ViewHolderAddToPlaylistDialog viewHolder = (ViewHolderAddToPlaylistDialog) holder;
        bindItem(viewHolder, position);
        // The listener is attached only at bind time. Rows bound before setItemClickListener is
        // called get no click handler until they are bound again.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time and keeps the shift by one. Row 2
                    // among three playlists means playlists.get(1), and 0 means "new playlist".
                    itemClickListener.onItemClick(viewHolder.itemView,viewHolder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView itself.
        return new ViewHolderAddToPlaylistDialog(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_dialog_add_playlist, parent, false));
    }

    /**
     * The fields are not private so the matching binding class can assign and clear them when the
     * constructor calls ButterKnife.bind.
     */
    public static class ViewHolderAddToPlaylistDialog extends RecyclerView.ViewHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.item_layout)
        RelativeLayout itemLayout;

        public ViewHolderAddToPlaylistDialog(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
