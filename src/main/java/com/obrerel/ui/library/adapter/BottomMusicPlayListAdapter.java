/*
 * Shows the player's queue in a bottom list. Each row shows the title and the artist or author and
 * an add or delete icon, and the row at itemPosition is tinted. convert prefers the downloaded
 * copy of a track or episode and passes it to setInfo. setInfo fills the texts and colours and
 * wires two clicks: the icon reports the row's position to the callback, and the row restarts
 * playback of the whole list at that position. Callers set itemPosition and the add mode, and only
 * a change of add mode redraws the list.
 */
package com.obrerel.ui.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import app.ads.AudioAdManager;
import app.core.ActionCallback;
import skin.SkinManager;

import java.util.List;

public class BottomMusicPlayListAdapter extends BaseCommonAdapter<Item> {

  /**
   * Receives the row position when a row's add or delete icon is tapped.
   */
  ActionCallback dialogRefreshListener;
  Context context;
  /**
   * Position of the row drawn as current. It starts at 0, so the first row is tinted until a
   * caller sets another value.
   */
  private int itemPosition;
  /**
   * Chooses the icon shown on every row: add when true, delete when false.
   */
  private boolean isAddStatus = false;

  public BottomMusicPlayListAdapter(
      Context context, List<Item> data, ActionCallback dialogRefreshListener) {
    super(R.layout.newui_item_musicplayer_playlist, data);
    this.context = context;
    this.dialogRefreshListener = dialogRefreshListener;
  }

  private void setInfo(BaseViewHolder helper, final int position, Item item) {
    TextView name = helper.getViewOrNull(R.id.name);
    TextView singer = helper.getViewOrNull(R.id.singer);
    ImageView imgIcon = helper.getViewOrNull(R.id.imgIcon);
    TextView divider_tx = helper.getViewOrNull(R.id.divider_tx);
    // The artist is taken from the linked artist object's name, then from the plain artist string,
    // then from the "unknown" string. For example, a track with no artist object but artist "X"
    // shows "X".
    if (item instanceof MusicFile) {
      name.setText(((MusicFile) item).getName() + " ");
      if (((MusicFile) item).getBeArtist() != null && ((MusicFile) item).getBeArtist().getName() != null) {
        helper.setText(R.id.singer, ((MusicFile) item).getBeArtist().getName());
      } else if (!TextUtils.isEmpty(((MusicFile) item).getArtist())) {
        helper.setText(R.id.singer, ((MusicFile) item).getArtist());
      } else {
        helper.setText(R.id.singer, getContext().getString(R.string.unknown));
      }
    } else if (item instanceof Episode) {
      name.setText(((Episode) item).getTitle() + " ");
      if (((Episode) item).getBeAuthor() != null && ((Episode) item).getBeAuthor().getName() != null) {
        helper.setText(R.id.singer, ((Episode) item).getBeAuthor().getName());
      } else {
        helper.setText(R.id.singer, getContext().getString(R.string.unknown));
      }
    }

    // The current row gets the accent colour only while no audio ad is active. During an ad every
    // row uses the normal text colours.
    if (position == itemPosition && AudioAdManager.getInstance().getAudioAd() == null) {
      SkinManager.getInstance().setTextColor2(name, SkinAttribute.imgColor2);
      SkinManager.getInstance().setTextColor2(singer, SkinAttribute.imgColor2);
      SkinManager.getInstance().setTextColor2(divider_tx, SkinAttribute.imgColor2);
    } else {
      SkinManager.getInstance().setTextColor2(name, SkinAttribute.textColor5);
      SkinManager.getInstance().setTextColor2(singer, SkinAttribute.textColor5);
      SkinManager.getInstance().setTextColor2(divider_tx, SkinAttribute.textColor6);
    }

    if (isAddStatus) {
      imgIcon.setImageResource(R.drawable.icon_newui_bottomplay_add);
    } else {
      imgIcon.setImageResource(R.drawable.icon_newui_bottomplay_del);
    }
    SkinManager.getInstance().setImageTint(imgIcon, SkinAttribute.imgColor3);
    imgIcon.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (dialogRefreshListener != null) {
              // The position is the one captured when this row was bound, not read again at click
              // time.
              dialogRefreshListener.onAction(position);
            }
          }
        });

    helper
        .getViewOrNull(R.id.layout)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Playback needs the player's current playlist for its list type and collection
                // id. With no playlist loaded the click does nothing.
                Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                if (null == playlist) return;
                // Guards against a position left over from an earlier bind that now lies past the
                // end of a shorter data list.
                if (position >= getData().size()) return;
                Col col = null;
                // A collection object is passed only when the playlist carries a collection id.
                // Otherwise the item stays null.
                if (!TextUtils.isEmpty(playlist.getColID())) {
                  col = new ColDetail();
                  col.setColID(playlist.getColID());
                }
                PlayParamBean bean = new PlayParamBean();
                bean.setTrackListType(playlist.getPlayListType());
                bean.setSelected(position);
                bean.setOkResultHandler(2);
                bean.setOnlyForPremiumHanlder(0);
                bean.setItem(col);
                bean.setTriggerAd(false);
                // The adapter's entire data list is handed to the player, so the queue restarts
                // from the tapped row with ads not triggered.
                PalmMusicPlayer.getInstance().playWithFlag(getData(), bean, true);
              }
            });
  }

  public int getItemPosition() {
    return itemPosition;
  }

  public boolean isAddStatus() {
    return isAddStatus;
  }

  public void setAddStatus(boolean addStatus) {
    isAddStatus = addStatus;
    // Redraws every row so all icons switch between add and delete together.
    notifyDataSetChanged();
  }

  public void setItemPosition(int itemPosition) {
    // Does not refresh the list. The caller must notify the adapter for the new highlight to
    // appear.
    this.itemPosition = itemPosition;
  }

  @Override
  protected void convert(BaseViewHolderEx helper, Item item) {
    // Null entries leave the row as it was bound before.
    if (item == null) {
      return;
    }
    if (item instanceof MusicFile) {
      // A downloaded copy looked up by id takes priority, so the row shows the cached details. The
      // list's own item is the fallback when nothing is cached.
      MusicFile music = DownloadCacheManager.getInstance().getMusic(((MusicFile) item).getMusicID());
      if (music != null) {
        setInfo(helper, helper.adapterPosition(), music);
      } else {
        setInfo(helper, helper.adapterPosition(), (MusicFile) item);
      }
    } else if (item instanceof Episode) {
      Episode episode = DownloadCacheManager.getInstance().getEpisode(((Episode) item).getEpisodeID());
      if (episode != null) {
        setInfo(helper, helper.adapterPosition(), episode);
      } else {
        setInfo(helper, helper.adapterPosition(), (Episode) item);
      }

    }
  }
}
