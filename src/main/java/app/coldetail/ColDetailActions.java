/*
 * Static handlers for the buttons of a collection detail screen: leaving edit mode or closing,
 * downloading, favouriting, opening the owner or artist profile, playing all songs and sharing.
 * Each takes the screen and the data it needs as arguments and keeps no state of its own, so the
 * calls can come in any order. Several send a click event through EvlEventFactory with a source
 * label picked by collection type: type 5 gets the album labels and every other type gets the
 * playlist labels.
 */
package app.coldetail;

import android.app.Dialog;
import android.widget.ImageView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.ColDetailDialogs;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.ads.InterstitialAdManager;
import app.share.ShareCallbackManager;
import app.share.ShareDialogs;

/**
 * Has no fields; every member is a static method.
 */
public class ColDetailActions {

    /**
     * In mode 1 a back press leaves edit mode instead of closing the screen. The screen goes back
     * to mode 0, and the adapter drops edit mode, dragging and any selection. In any other mode
     * the activity finishes.
     */
    public static void handleEditBack(DetailColActivity activity, int mode,
            DetailColCommonAdapter commonAdapter) {
        if (mode == 1) {
            activity.setEditMode(0);
            commonAdapter.setEditMode(false);
            commonAdapter.getDraggableModule().setDragEnabled(false);
            commonAdapter.resetMusicSelect();
            commonAdapter.setSelectStatusAll(false);
            // A full refresh is needed because edit and selection state change on every row at
            // once.
            commonAdapter.notifyDataSetChanged();
            return;
        }
        activity.finish();
    }

    /**
     * Does nothing when the song list is missing or empty. When the caller reports that every song
     * is already offline, it only shows a toast. Otherwise it opens the download selection dialog
     * and logs the click.
     */
    public static void downloadAll(DetailColActivity activity,
            LinkedPageCache<Music> musicCache,
            ColDetail detail,
            boolean allOfflined,
            int colType) {
        if (musicCache == null || musicCache.size() == 0) {
            return;
        }

        if (allOfflined) {
            // The toast text follows the detail's own type, while the event labels below follow
            // the colType argument; the two are read separately.
            int tipsTxt = detail.getColType() == 5 ? R.string.album_have_been_downloaded
                    : R.string.playlist_have_been_downloaded;
            ToastUtils.showToastResId(tipsTxt);
        } else {
            // For a given type, the download source and the click source get the same label.
            String source = colType == 5 ? "AlbumDetail_DownloadAll" : "PlaylistDetail_DownloadAll";
            String clickScource = colType == 5 ? "AlbumDetail_DownloadAll"
                    : "PlaylistDetail_DownloadAll";
            SourceEvtData eventData = new SourceEvtData();
            eventData.setDownloadSource(source);
            eventData.setClickSource(clickScource);

            ColDetailDialogs.showDownloadSelectDialog(activity, detail, eventData);
            EvlEventFactory.sendClickEventWithSource("BUT_DOWNLOAD_CLICK", eventData);
        }
    }

    /**
     * Toggles the collection in the user's favourites and updates the heart icon. A guest gets
     * only the login dialog. A missing favourites cache or a null detail stops silently.
     */
    public static void updateFavorite(DetailColActivity activity, ColDetail detail,
            ImageView colDetailLoveIcon) {
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(activity, 2);
            return;
        }
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache == null) {
            return;
        }
        if (detail == null) {
            return;
        }
        // The result of toggleItem decides whether the icon and toast change at all. When it is
        // false the icon stays as it was, but the click event below is still sent.
        boolean bMheart = favoriteCache.toggleItem(detail);

        // The icon follows the cache's state after the toggle, read back as a COL favourite by
        // collection id. It does not follow the direction of the toggle.
        boolean bFollowed = favoriteCache.isFavorite(detail.getColID(), "COL");
        if (bMheart) {
            if (bFollowed) {
                colDetailLoveIcon.setImageResource(R.drawable.btn_favorite_p);
                if (AppUtils2.shouldShowPromptLevel2()) {
                    ToastUtils.showFavouriteToast(R.string.add_to_my_favourites, true);
                } else {
                    ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                }

            } else {
                colDetailLoveIcon.setImageResource(R.drawable.btn_favorite_n);
                ToastUtils.showFavouriteToast(R.string.remove_from_my_favourites, false);
            }
        }

        SourceEvtData sourceEvtData = new SourceEvtData();
        if (5 == detail.getColType()) {
            sourceEvtData.setClickSource("AlbumDetail");
        } else {
            sourceEvtData.setClickSource("PlaylistDetail");
        }
        // Sent on every logged-in click with a non-null detail, whatever toggleItem returned.
        EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", detail.getItemID(), detail.getBeanType(), sourceEvtData);
    }

    /**
     * An owner with a user name wins and opens by the owner's afid. Otherwise an artist with a
     * name opens by the artist's col id. With neither, nothing happens. detail must be non-null.
     */
    public static void openOwnerProfile(DetailColActivity activity, ColDetail detail) {
        if (detail.getOwner() != null && detail.getOwner().getUserName() != null) {
            SourceEvtData sourceEvtData;
            if (detail.getColType() == 5) {
                sourceEvtData = new SourceEvtData("AlbumDetail", "AlbumDetail ");
            } else {
                sourceEvtData = new SourceEvtData("PlaylistDetail", "PlaylistDetail ");
            }
            ArtistsDetailActivity.launchWithOwner(activity, "" + detail.getOwner().getAfid(), sourceEvtData);
        } else if (detail.getArtist() != null && detail.getArtist().getName() != null) {
            SourceEvtData sourceEvtData;
            if (detail.getColType() == 5) {
                sourceEvtData = new SourceEvtData("AlbumDetail", "AlbumDetail ");
            } else {
                sourceEvtData = new SourceEvtData("PlaylistDetail", "PlaylistDetail ");
            }
            ArtistsDetailActivity.launchAndTrack(activity, "" + detail.getArtist().getColID(),
                    sourceEvtData);
        }
    }

    /**
     * Logs the play-all click first. Then it either acts on the player when this collection is
     * already the current source, or queues every cached song and opens the player screen. A null
     * detail returns before any event is sent.
     */
    public static void playAll(DetailColActivity activity,
            LinkedPageCache<Music> musicCache,
            ColDetail detail,
            String colID,
            int colType) {
        if (detail == null) {
            return;
        }

        String clickSource = colType == 5 ? "AlbumDetail"
                : "PlaylistDetail";
        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setClickSource(clickSource);
        EvlEventFactory.sendItemClick("BUT_PLAYALL_CLICK", colID, "COL",
                sourceEvtData);

        // Counts as playing only when a proxy player exists and reports isPrepared.
        boolean jpmPlaying = PalmMusicPlayer.getInstance().getProxyPlayer() != null
                && PalmMusicPlayer.getInstance().getProxyPlayer().isPrepared();

        // When this collection is already the current source and its songs are loaded, the button
        // acts on the current player. A playing player is paused. Otherwise the selected track
        // plays and nothing new is queued. A null player falls through to queueing.
        if (PlayerTrackUtils.isCurrentTrack(colID)
                && musicCache != null
                && musicCache.size() > 0) {
            PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
            if (jpmPlaying) {
                if (player != null) {
                    player.pause();
                    return;
                }
            } else {
                if (player != null) {
                    player.playSelected(false);
                    return;
                }
            }
        }

        // Reached when the collection is not the current source, the player is null or the cache
        // is empty; an empty or missing cache ends here.
        if (musicCache == null || musicCache.size() == 0) {
            return;
        }

        // Songs are wrapped as MusicFile tagged with colID; if none come back, nothing is played.
        List<MusicFile> musicList = MusicFile.newMusicFiles(musicCache.getItems(), colID);
        if (musicList.size() == 0) {
            return;
        }

        PlayCheckerTempBean bean = PalmMusicPlayer.getInstance().checkAndPlayItem(musicList, 6,
                detail, activity.getSourceData());
        if (bean.getResult() == 0) {
            PalmMusicPlayer.openPlayerScreenForResult(activity, bean);
        } else {
            if (bean.getResult() == -1) {
                ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
            }
        }
        // Runs after every queue attempt, whatever its result, but not after the pause or resume
        // early returns above.
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
    }

    /**
     * Returns the new share dialog. It returns null when detail is null, or when a guest opens a
     * guest-user collection, in which case the login dialog is shown. The dialog passed in is
     * dismissed first, so the returned one replaces it.
     */
    public static Dialog share(DetailColActivity activity, ColDetail detail, Dialog dialog) {
        if (detail == null) {
            return null;
        }
        if (detail.isFromGuideUser() && !UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(activity, 3);
            return null;
        }

        SourceEvtData sourceEvtData = new SourceEvtData();
        if (detail.getColType() == 5) {
            sourceEvtData.setClickSource("AlbumDetail");
        } else {
            sourceEvtData.setClickSource("PlaylistDetail");
        }
        EvlEventFactory.sendItemClick("BUT_SHARE_CLICK", detail.getItemID(), "COL", sourceEvtData);
        ShareCallbackManager callbackManager = activity.getShareManager();
        ShareDialogs.dismissDialog(dialog);
        return ShareDialogs.shareCol(activity, callbackManager, detail, null, null);
    }
}
