/*
 * Fetches a podcast show's details and either opens a download dialog for it or starts playing its
 * episodes, and wires play buttons and selection checks to the shared player. loadShowAndPlay
 * walks the context up to its Activity and optionally reports loading start and end through a
 * track-change callback. It runs the request on the IO scheduler, with results on the main thread.
 * bindPlayButton either toggles the current show's playback or calls loadShowAndPlay for another
 * show. isEpisodeSelected and isShowSelected compare ids against the playlist's selected track.
 */
package com.obrerel.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.kit.widget.BlurCommonDialog.PodcastDialogs;
import com.obrerel.model.Item;
import com.obrerel.model.net.ShowDetailBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.net.ResultException;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;

import java.util.List;

public class PodcastPlayHelper {
    /**
     * Set to true while a download-mode load with a callback is in progress, and back to false
     * when that callback receives onLoadingFinished.
     */
    private static boolean loadingShow = false;
    /**
     * Created lazily on the first load and cleared at the start of every load.
     */
    public static io.reactivex.disposables.CompositeDisposable disposables;

    public static void loadShowAndPlay(Context context, String showID, boolean download, SourceEvtData s, PlayerTrackUtils.OnTrackChangeListener trackChangeCb) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        try {
            disposables.clear();
        } catch (Exception e) {
        }
        Activity activity = null;
        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears. A null
        // or non-wrapper context ends the walk with no activity.
        do {
            if (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                } else {
                    context = ((ContextWrapper) context).getBaseContext();
                }
            } else {
                break;
            }
        } while (true);
        if (activity == null) {
            ToastUtils.postToastText("activity is null");
            return;
        }
        Activity finalActivity = activity;
        // In download mode with a callback, being offline aborts before any request is made. When
        // online, onLoadingStarted fires before the request is sent.
        if (download && trackChangeCb != null) {
            if (AppUtils3.isNetworkConnected()) {
                loadingShow = true;
                trackChangeCb.onLoadingStarted();
            } else {
                ToastUtils.showToastResId(R.string.prompt_network_error);
                return;
            }
        }
        ApiClient.getMainApi().getShowDetail(showID, 0, -1, "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<ShowDetailBean>() {
                    @Override
                    protected void onData(ShowDetailBean data) {
                        // Results arriving after the activity is finishing or destroyed are
                        // dropped. In download mode the callback then gets no onLoadingFinished,
                        // and loadingShow stays true.
                        if (finalActivity == null || finalActivity.isFinishing() || finalActivity.isDestroyed()) {
                            return;
                        }
                        ShowDTO showDTO = data.getData();
                        List<Episode> episodes = showDTO.getEpisodeList();
                        if (download) {
                            if (PodcastDialogs.hasUndownloadedEpisode(episodes)) {
                                // The activity must be a FragmentActivity here, as it is cast to
                                // open the dialog.
                                PodcastDialogs.showDownloadDialog((FragmentActivity) finalActivity, showDTO, s);
                            } else {
                                if (episodes != null && episodes.size() > 0) {
                                    ToastUtils.showToastResId(R.string.podcast_download_show_is_downloaded);
                                }
                            }
                            // The callback reports success whether the dialog opened, the show was
                            // already downloaded or the episode list was empty.
                            if (trackChangeCb != null) {
                                trackChangeCb.onLoadingFinished(true);
                                loadingShow = false;
                            }
                        } else {
                            if (episodes != null && episodes.size() > 0) {
                                PlayCheckerTempBean result = PalmMusicPlayer.getInstance().checkAndPlayList(episodes, 0, showDTO, s);
                                int checkResult = result.getResult();
                                if (checkResult == 0) {
                                    PalmMusicPlayer.openPlayerScreen(finalActivity, result);
                                } else if (checkResult == -1) {
                                    ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailure(ResultException result) {
                        if (finalActivity == null || finalActivity.isFinishing() || finalActivity.isDestroyed()) {
                            return;
                        }
                        // Only failures with code 1 show their description to the user.
                        if (result.getCode() == 1) {
                            ToastUtils.postToastText(result.getDesc());
                        }
                        if (download && trackChangeCb != null) {
                            trackChangeCb.onLoadingFinished(false);
                            loadingShow = false;
                        }
                    }
                });
    }

    /**
     * 只绑定显示相关的播放操作
     *
     * @param view    已传入的view
     * @param showID  节目id
     */
    public static void bindPlayButton(View view, String showID, SourceEvtData s) {
        // Selection and icon are decided once at bind time. The click listener keeps using that
        // captured value until the button is bound again.
        boolean isThisShowSelected = isShowSelected(showID);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (isThisShowSelected) {
                if (PalmMusicPlayer.getInstance().getProxyPlayer().isPrepared()) {
                    imageView.setImageResource(R.drawable.musichome_pause_icon);
                } else {
                    imageView.setImageResource(R.drawable.musichome_play_icon);
                }
            } else {
                imageView.setImageResource(R.drawable.musichome_play_icon);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            // Per-listener timestamp of the last accepted click; rejected clicks do not update it.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if (isThisShowSelected) {
                    long now = System.currentTimeMillis();
                    long spend = now - lastClickTime;
                    // With a click accepted at 1000 ms, one at 1200 ms is dropped (200 < 300). One
                    // at 1400 ms passes for the selected show (400) but would be dropped by the
                    // 500 ms window for other shows. The first click always passes, since the time
                    // starts at 0.
                    if (spend > 0 && spend < 300) {
                        return;
                    }
                    lastClickTime = now;
                    PlayerController2  player = PalmMusicPlayer.getInstance().getProxyPlayer();
                    // A prepared player is paused; otherwise playSelected(false) is called.
                    if (player.isPrepared()) {
                        player.pause();
                    } else {
                        player.playSelected(false);
                    }
                } else {
                    long now = System.currentTimeMillis();
                    long spend = now - lastClickTime;
                    if (spend > 0 && spend < 500) {
                        return;
                    }
                    lastClickTime = now;
                    // Loading another show plays it rather than downloading, with no loading
                    // callback.
                    loadShowAndPlay(view.getContext(), showID, false, s, null);
                }
            }
        });

    }

    public static boolean isEpisodeSelected(String episodeId) {
        PlayerController2  player = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (player != null) {
            Playlist playlist = player.getPlaylist();
            if (playlist != null) {
                Item selectedTrack = playlist.getSelectedTrack();
                if (selectedTrack instanceof Episode) {
                    // Matches only when the selected track is an Episode; TextUtils.equals also
                    // treats two nulls as equal.
                    return TextUtils.equals(episodeId, selectedTrack.getItemID());
                }
            }
        }
        return false;
    }
    /**
     * 当前选择的的item是否属于这个show
     */
    public static boolean isShowSelected(String showId) {
        Item item = null;
        if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
            // Reads the playlist from PalmMusicPlayer itself, unlike isEpisodeSelected, which goes
            // through the proxy player.
            item = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
        }
        if (item instanceof Episode) {
            // An episode counts as this show's when its owning show has the same id.
            return TextUtils.equals(((Episode) item).getBeShow().getShowID(), showId);
        }

        return false;
    }
}
