/*
 * Lists Col entries in the add-music-to-playlist screen, where tapping one pushes a fragment that
 * shows the selected collection. A colType of -1 marks the play-history row: it takes the
 * play_history title, hides the owner and uses the cover of a song from the history cache. colType
 * 2 shows an artist image with a default icon chosen by sex; other types show an owner line. The
 * host context must be AddMusicToMyPlaylistActivity, since the click handler casts to it.
 */
package com.obrerel.ui.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.image.ImageLoader;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.Ower;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class LibFragmentLocalPlayedAdapter extends TrackPointAdapter<Col> {
    /**
     * Localized title of the personal playlist made for guided users, read once here and compared
     * by name in convert.
     */
    private final String newGuideTitle;

    public LibFragmentLocalPlayedAdapter(Context context, List<Col> data) {
        super(R.layout.item_lib_local_played_layout, data);
        newGuideTitle = context.getString(R.string.your_personal_playlist);

    }

    @Override
    public void convert(BaseViewHolderEx holder, Col col) {
        // Registers view, position and item with the base adapter's show tracking.
        super.convertAddShowView(holder.itemView(),holder.layoutPosition(), col);
        holder.getViewOrNull( R.id.item_lib_recently_played).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history Col is renamed before being handed on, so the pushed fragment gets
                // the localized title; this changes the Col object itself.
                if (col.getColType() == -1) {
                    col.setName(getContext().getString(R.string.play_history));
                }
                ((AddMusicToMyPlaylistActivity) getContext()).pushFragment(
                        AddMusicToPlaylistSelectedFragment.newInstance(col));
            }
        });
        RoundImageView imgView = holder.getViewOrNull( R.id.lib_img);
        RoundImageView libImgArtist = holder.getViewOrNull( R.id.lib_img_artist);
        if (col.getColType() == -1) {
            holder.setText( R.id.lib_name, R.string.play_history);
            holder.getViewOrNull( R.id.lib_owner).setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);
            libImgArtist.setVisibility(View.GONE);
            ImageLoader.loadImageWithColor(imgView, getIconUrl(), R.drawable.default_col_icon);
            // Returning here skips the name and guide-title steps at the end, which apply only to
            // real collections.
            return;
        } else {
            // "_120_120." picks the small icon size used for both branches below.
            String iconID = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_120_120."));
            if(col.getColType() == 2) {

                holder.getViewOrNull( R.id.lib_owner).setVisibility(View.GONE);

                // Default is the male icon; "F" picks the female one, "G" the group one, and any
                // other value keeps the male icon.
                String sex = col.getSex();
                int defaultIcon = R.drawable.icon_siger_man_b;
                if (!TextUtils.isEmpty(sex)) {
                    if("F".equals(sex)){
                        defaultIcon = R.drawable.icon_siger_woman_b;
                    }else if("G".equals(sex)){
                        defaultIcon = R.drawable.icon_siger_group_bg;
                    }
                }
                imgView.setVisibility(View.GONE);
                libImgArtist.setVisibility(View.VISIBLE);

                ImageLoader.loadImageWithColor(libImgArtist, iconID, defaultIcon);

            } else {
                // The owner line is shown again because a recycled holder may have hidden it.
                holder.getViewOrNull( R.id.lib_owner).setVisibility(View.VISIBLE);
                Ower owower = col.getOwner();
                if (owower != null) {
                    holder.setText( R.id.lib_owner, owower.getUserName());
                } else if (col.getArtist() != null) {
                    holder.setText( R.id.lib_owner, col.getArtist().getName());
                } else {
                    holder.setText( R.id.lib_owner, R.string.unknown);
                }
                imgView.setVisibility(View.VISIBLE);
                libImgArtist.setVisibility(View.GONE);

                ImageLoader.loadImageWithColor(imgView, iconID, R.drawable.default_col_icon);
            }
        }
        holder.setText( R.id.lib_name, col.getName());

        // A guided user's personal playlist, matched by its localized name, hides the owner line
        // set above.
        if(col.isFromGuideUser() && !TextUtils.isEmpty(newGuideTitle) && newGuideTitle.equals(col.getName())){
            holder.getViewOrNull( R.id.lib_owner).setVisibility(View.GONE);
        }

    }

    /**
     * Walks the history cache and uses the first song with a non-empty album cover, at the 120x120
     * size. Returns an empty string when the history is null or empty, or no song has a cover.
     */
    private String getIconUrl() {
        List<? extends Music> musics = ItemCache.getInstance().getHistoryPlaylistCache().getHistory();
        if(musics == null || musics.size() == 0){
            return "";
        }
       for(Music music : musics){
            if (music != null && !TextUtils.isEmpty(music.getAlbumCover())) {
                return ItemCache.getInstance().buildMediaUrl(music.getAlbumCover("_120_120."));
            }
        }
        return "";
    }
}
