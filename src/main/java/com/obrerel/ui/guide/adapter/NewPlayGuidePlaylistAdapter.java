/*
 * Binds each Music row of a guide playlist. Because holders are recycled, every bind resets the
 * text size, colour and boldness of each row view. Names come from the cached MusicFile when one
 * exists, or from one built from the Music. The operation button, video icon and download view are
 * always hidden. A download indicator is chosen first from the download queue state and, outside
 * the queue, from the local download status of a cached file.
 */
package com.obrerel.ui.guide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.galviza.obrerel.lite.R;

import java.util.List;

import skin.SkinManager;

public class NewPlayGuidePlaylistAdapter extends BaseCommonAdapter<Music> {
    /**
     * Used for the "unknown" string and the tint colours.
     */
    private Context mContext;

    public NewPlayGuidePlaylistAdapter(Context mContext, int layoutResId, List<Music> data) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolderEx baseViewHolder, Music music) {
        TextView tvMusicNameView = (TextView) baseViewHolder.getViewOrNull(R.id.list_music_name);
        TextView tvArtistNameView = (TextView) baseViewHolder.getViewOrNull(R.id.list_artist_name);
        TextView dividerHorizontalView =
                (TextView) baseViewHolder.getViewOrNull(R.id.divider_horizon);
        TextView tvAlbumName = (TextView) baseViewHolder.getViewOrNull(R.id.list_album_name);
        CommonTagView downloadingView =
                (CommonTagView) baseViewHolder.getViewOrNull(R.id.downloadTagView);
        MusicTagUtils.applyTagType(downloadingView, music);
        ImageButton operationButton =
                (ImageButton) baseViewHolder.getViewOrNull(R.id.list_operation);
        operationButton.setVisibility(View.GONE);

        CommonTagView exclTagView = (CommonTagView) baseViewHolder.getViewOrNull(R.id.exclTagView);
        // Only the exact value "T" shows the exclusion tag (type 2); anything else, including
        // null, hides it.
        if ("T".equals(music.getExclusion())) {
            exclTagView.setVisibility(View.VISIBLE);
            exclTagView.setTagType(2);
        } else {
            exclTagView.setVisibility(View.GONE);
        }

        TextView rank = (TextView) baseViewHolder.getViewOrNull(R.id.list_index);
        ImageView downStatusIv = (ImageView) baseViewHolder.getViewOrNull(R.id.list_dl_icon);
        ImageView videoTagIv = (ImageView) baseViewHolder.getViewOrNull(R.id.list_video_icon);
        downStatusIv.getDrawable().setColorFilter(0, PorterDuff.Mode.SRC_ATOP); // 底色要透明的
        ProgressBar progressBar = (ProgressBar) baseViewHolder.getViewOrNull(R.id.progressbar_downloading);
        progressBar
                .getIndeterminateDrawable()
                .setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        // layoutPosition is zero-based. Position 99 shows rank "100" at 11sp, and lower positions
        // use 14sp.
        int position = baseViewHolder.layoutPosition();
        rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, position >= 99 ? 11 : 14);
        // Integer addition runs before string concatenation, so position 4 shows "5".
        rank.setText(position + 1 + "");
        rank.setTextColor(Color.parseColor("#B3FFFFFF"));
        rank.getPaint().setFakeBoldText(false);
        tvMusicNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMusicNameView.setTextColor(Color.parseColor("#B3FFFFFF"));
        tvMusicNameView.getPaint().setFakeBoldText(false);
        tvArtistNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvArtistNameView.setTextColor(Color.parseColor("#80FFFFFF"));
        tvArtistNameView.getPaint().setFakeBoldText(false);
        dividerHorizontalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        dividerHorizontalView.setTextColor(Color.parseColor("#80FFFFFF"));
        dividerHorizontalView.getPaint().setFakeBoldText(false);
        tvAlbumName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvAlbumName.setTextColor(Color.parseColor("#80FFFFFF"));
        tvAlbumName.getPaint().setFakeBoldText(false);
        // The cached file is preferred. Without one, a MusicFile is built from the Music itself so
        // the name lookups below always have an object.
        MusicFile mf = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        if (mf == null) {
            mf = MusicFile.newMusicFile(music);
        }
        tvMusicNameView.setText(mf.getName());
        // Artist text order: the bound artist object's non-empty name, then the plain artist
        // string, then "unknown".
        if (mf.getBeArtist() != null && !TextUtils.isEmpty(mf.getBeArtist().getName())) {
            tvArtistNameView.setText(mf.getBeArtist().getName());
        } else if (!TextUtils.isEmpty(mf.getArtist())) {
            tvArtistNameView.setText(mf.getArtist());
        } else {
            tvArtistNameView.setText(mContext.getString(R.string.unknown));
        }
        // Album text follows the same order: the bound album name, then the plain album string,
        // then "unknown".
        if (mf.getBeAlbum() != null && !TextUtils.isEmpty(mf.getBeAlbum().getName())) {
            tvAlbumName.setText(mf.getBeAlbum().getName());
        } else {
            if (!TextUtils.isEmpty(mf.getAlbumt())) {
                tvAlbumName.setText(mf.getAlbumt());
            } else {
                tvAlbumName.setText(R.string.unknown);
            }
        }
        // The icon is hidden in both branches; with a video, only the position is stored as its
        // tag.
        if (mf.getVideo() == null) {
            videoTagIv.setVisibility(View.GONE);
            videoTagIv.setOnClickListener(null);
        } else {
            videoTagIv.setTag(baseViewHolder.layoutPosition());
            videoTagIv.setVisibility(View.GONE);
        }

        DownloadView downloadView = (DownloadView) baseViewHolder.getViewOrNull(R.id.downloadView);
        downloadView.setVisibility(View.GONE);

        // A second cache lookup with no fallback: null here means no local file and decides the
        // last branch.
        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        String type = music.getBeanType();
        // Queue membership is checked by item id, while the queued state is read by music id, both
        // with the bean type.
        boolean inQueue = DownloadManager.getInstance().isInQueue(music.getItemID(), type);

        // A queued song in state 3 shows the spinner instead of the icon.
        if (inQueue && DownloadManager.getInstance().getStateByIds(music.getMusicID(), music.getBeanType()) == 3) {
            progressBar.setVisibility(View.VISIBLE);
            downStatusIv.setVisibility(View.GONE);
        } else if (inQueue) {
            progressBar.setVisibility(View.GONE);
            downStatusIv.setVisibility(View.VISIBLE);
            downStatusIv.setImageResource(R.drawable.icon_edit_chose_p);
            SkinManager.getInstance().setImageTint(downStatusIv, mContext.getResources().getColor(R.color.color_999999));
        } else {
            // Neither queued nor cached: both indicators are hidden.
            if (musicFile == null) {
                progressBar.setVisibility(View.GONE);
                downStatusIv.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                downStatusIv.setVisibility(View.VISIBLE);
                // Status is looked up by music id with the fixed "MUSIC" type, whatever the bean
                // type is.
                int dowStatus = DownloadStatusHelper.getDownloadStatus(music.getMusicID(), "MUSIC");
                // icon and tint depend on the local download status code
                switch (dowStatus) {
                    // Status 1 hides the icon, and 2 to 5 each set an image and tint. Any other
                    // value leaves the icon visible with whatever image and tint the recycled view
                    // last had.
                    case 3:
                        downStatusIv.setImageResource(R.drawable.btn_list_downloaded_h_valid);
                        SkinManager.getInstance().setImageTint(downStatusIv, mContext.getResources().getColor(R.color.icon_color_crown));
                        break;
                    case 5:
                        downStatusIv.setImageResource(R.drawable.icon_edit_chose_p);
                        SkinManager.getInstance().setImageTint(downStatusIv, SkinAttribute.imgColor2);
                        break;
                    case 1:
                        downStatusIv.setVisibility(View.GONE);
                        break;
                    case 2:
                        downStatusIv.setImageResource(R.drawable.btn_list_other_song);
                        SkinManager.getInstance().setImageTint(downStatusIv, mContext.getResources().getColor(R.color.color_999999));
                        break;
                    case 4:
                        downStatusIv.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
                        SkinManager.getInstance().setImageTint(downStatusIv, mContext.getResources().getColor(R.color.color_999999));
                        break;
                }
            }
        }
    }
}
