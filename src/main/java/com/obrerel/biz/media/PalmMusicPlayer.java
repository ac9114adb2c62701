/*
 * Singleton front end to the app's music player: it holds the real PlayerController2 handed in
 * through setPlayer and gives callers a proxy that checks for a missing player. The proxy sends
 * playback commands to the player, or to the player service as intents when there is no player,
 * and loads local files first when the queue is empty. The check-and-play methods filter item
 * lists through PlayChecker, fill the shared Playlist, start playback through the proxy, then open
 * the player screen or show login, subscription or toast messages according to the result code.
 * Queue edits and restores are saved to the trending cache. Most queue work does nothing until
 * setPlayer has supplied a player.
 */
package com.obrerel.biz.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.remote.BoomWidget_tower;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.PlaylistCache;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.LocalMediaScanner;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.PlayerControlUtils;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;

import app.ads.InterstitialAdManager;
import com.obrerel.biz.media.ConfigManager;
import app.core.AppFlags;
import app.image.ImageLoader;
import app.rx.android.MainThreadScheduler;
import app.manager.ActivityStack;
import app.playback.notification.PlayerNotificationManager;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.search.evt.SearchEventTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached only through getInstance. The fields below are shared by the outer methods and the inner
 * proxy.
 */
public class PalmMusicPlayer {
    /**
     * The real controller, null until setPlayer runs. While it is null the proxy returns default
     * values or sends service intents, and the queue methods return early.
     */
    private PlayerController2 player;
    /**
     * Created in the constructor and returned by getPlayerController and getProxyPlayer. Internal
     * code also starts playback through it, so queue checks and fallbacks apply to every play
     * request.
     */
    private PlayerController2 proxyPlayer;

    /**
     * Wall-clock millis of the last skip, shared by previous() and next() for the 400 ms debounce.
     * Starting at 0 makes the first elapsed value huge, so the first next() is never dropped.
     */
    private long lastSkipTime = 0;

    int playCount = 0;
    int errorCount = 0;

    boolean playerAttached;
    /**
     * One-shot flag set by playWithFlag. setPlaylistTracks reads it to skip discovery tracking and
     * then resets it, but only when that method gets past its guard.
     */
    boolean suppressEvent;
    /**
     * Listener stored by the proxy's setPlayerListener and returned by getRemoteEngine.
     */
    private PlayerListener remoteEngine;

    /**
     * Lazy holder: the JVM initialises this nested class on the first getInstance call, which
     * creates exactly one instance without explicit locking.
     */
    private static final class Holder {
        private static final PalmMusicPlayer instance = new PalmMusicPlayer();
    }

    private PalmMusicPlayer() {
        proxyPlayer = new PlayerProxy();
    }

    /**
     * Query methods return player values or fixed defaults (null, 0, false, 1.0f) when player is
     * null. previous, next and playSelected go through checkThenRun first.
     */
    private class PlayerProxy implements PlayerController2 {

        // Falls back to the local files when nothing is queued yet
        private void checkThenRun(PlayParamBean.PlayCallback callback) {
            // Goes through the singleton, which gives the same playlist as player.getPlaylist(),
            // or null when there is no player.
            Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                PalmMusicPlayer.this.playLocalFiles(callback);
            } else {
                PlayCheckerTempBean checkResult = new PlayCheckerTempBean();
                // Any non-zero result tells the caller's callback to go on with its own command.
                // playLocalFiles reports 0 only after it has started the local files itself, and
                // the command is then dropped.
                checkResult.setResult(-1);
                callback.playCallBack(checkResult);
            }
        }

        @Override
        public Playlist getPlaylist() {
            if (PalmMusicPlayer.this.player == null) {
                return null;
            }
            return PalmMusicPlayer.this.player.getPlaylist();
        }

        @Override
        public void switchPlayMode() {
            if (PalmMusicPlayer.this.player == null) {
                return;
            }
            PalmMusicPlayer.this.player.switchPlayMode();
        }

        @Override
        public void playAt(int index) {
            if (PalmMusicPlayer.this.player != null) {
                PalmMusicPlayer.this.player.playAt(index);
            }
        }

        @Override
        public void play() {
            PalmMusicPlayer.this.player.play();
        }

        @Override
        public void setCrossfade(boolean opened, int crossfadeMs) {
            PalmMusicPlayer.this.player.setCrossfade(opened, crossfadeMs);
        }

        @Override
        public void previous(final boolean mayReplay) {
            // Stamped before the check, so a next() within 400 ms of a previous() is also
            // dropped.
            PalmMusicPlayer.this.lastSkipTime = System.currentTimeMillis();
            // A non-zero result means either a queue already existed (-1) or the local fallback
            // could not play (1 or another check code). A 0 means the local files have just
            // started, so no previous step is taken.
            checkThenRun(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean checkResult) {
                    if (checkResult.getResult() != 0) {
                        if (PalmMusicPlayer.this.player != null) {
                            PalmMusicPlayer.this.player.previous(mayReplay);
                        } else {
                            // Example: with no player, getPlaylist is null, so playLocalFiles
                            // returns result 1 at once, and this intent becomes the only action
                            // taken.
                            PalmMusicPlayer.this.sendPlayerAction("prev");
                        }
                    }
                }
            });
        }

        @Override
        public void setPlayerListener(PlayerListener listener) {
            // Stored before any check, so getRemoteEngine sees even a null listener. A null
            // listener posts null on the bus; a non-null one sends the "bind_listener" action.
            // With both player and listener null, nothing is sent.
            remoteEngine = listener;
            if (PalmMusicPlayer.this.player != null || remoteEngine != null) {
                if (remoteEngine == null) {
                    LiveEventBus.get("play_service_set_remote_engine").post(null);
                } else {
                    PalmMusicPlayer.this.sendPlayerAction("bind_listener");
                }
            }
        }

        @Override
        public int getPosition() {
            if (PalmMusicPlayer.this.player != null) {
                return PalmMusicPlayer.this.player.getPosition();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            if (PalmMusicPlayer.this.player != null) {
                return PalmMusicPlayer.this.player.getCurrentPosition();
            }
            return 0;
        }

        @Override
        public void playSelected(final boolean restart) {
            checkThenRun(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean checkResult) {
                    if (checkResult.getResult() != 0) {
                        if (PalmMusicPlayer.this.player != null) {
                            PalmMusicPlayer.this.player.playSelected(restart);
                        } else {
                            PalmMusicPlayer.this.sendPlayerAction("play");
                        }
                    }
                }
            });
        }

        @Override
        public void setPlaybackMode(int playerType) {
            if (PalmMusicPlayer.this.player != null) {
                PalmMusicPlayer.this.player.setPlaybackMode(playerType);
            }
        }

        @Override
        public float getSpeed() {
            if (PalmMusicPlayer.this.player == null) {
                // 1.0f is normal speed, reported when nothing is attached.
                return 1.0f;
            }
            return PalmMusicPlayer.this.player.getSpeed();
        }

        @Override
        public boolean isPlaying() {
            if (PalmMusicPlayer.this.player != null) {
                return PalmMusicPlayer.this.player.isPlaying();
            }
            return false;
        }

        @Override
        public int getBufferPercent() {
            if (PalmMusicPlayer.this.player == null) {
                return 0;
            }
            return PalmMusicPlayer.this.player.getBufferPercent();
        }

        @Override
        public boolean isLoading() {
            if (PalmMusicPlayer.this.player != null) {
                return PalmMusicPlayer.this.player.isLoading();
            }
            return false;
        }

        @Override
        public void next() {
            // Ignore a skip that follows the previous one within 400 ms
            long elapsed = System.currentTimeMillis() - lastSkipTime;
            // Example: lastSkipTime 1000, now 1300 gives elapsed 300, so the skip is dropped; now
            // 1500 gives 500, so it proceeds. An elapsed value of 0 or less, from the same
            // millisecond or a clock set back, is not dropped.
            if (elapsed > 0 && elapsed < 400) {
                return;
            }
            checkThenRun(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean checkResult) {
                    if (checkResult.getResult() != 0) {
                        // Stamped only when the skip is really forwarded, so a skip dropped by the
                        // debounce does not extend the window.
                        lastSkipTime = System.currentTimeMillis();
                        if (player != null) {
                            player.next();
                        } else {
                            PalmMusicPlayer.this.sendPlayerAction("next");
                        }
                    }
                }
            });
        }

        @Override
        public int getPlayedSeconds() {
            if (PalmMusicPlayer.this.player == null) {
                return 0;
            }
            return PalmMusicPlayer.this.player.getPlayedSeconds();
        }

        @Override
        public boolean isPrepared() {
            if (PalmMusicPlayer.this.proxyPlayer == null
                    || PalmMusicPlayer.this.player == null) {
                return false;
            }
            return PalmMusicPlayer.this.player.isPrepared();
        }

        @Override
        public void pause() {
            if (PalmMusicPlayer.this.player != null) {
                PalmMusicPlayer.this.player.pause();
            }
        }

        @Override
        public void seekTo(int progress) {
            if (PalmMusicPlayer.this.player != null) {
                PalmMusicPlayer.this.player.seekTo(progress);
                return;
            }
            // Without a player, the position goes to PlayerService as the "seek_point" extra of an
            // explicit "seek" intent. sendPlayerAction instead sends an intent that carries only
            // an action.
            Intent intent = new Intent(MusicApplication.getInstance(), PlayerService.class);
            intent.setAction("seek");
            intent.putExtra("seek_point", progress);
            MusicApplication.getInstance().startPlayerService(intent);
        }

        @Override
        public void stop() {
            if (PalmMusicPlayer.this.player != null) {
                PalmMusicPlayer.this.player.stop();
            }
        }
    }

    /**
     * Always returns the single Holder instance.
     */
    public static PalmMusicPlayer getInstance() {
        return Holder.instance;
    }

    /**
     * A request code of -1 makes openPlayer use a plain start rather than startActivityForResult.
     */
    public static void openPlayerScreen(Activity activity, PlayCheckerTempBean result, int... formTypes) {
        openPlayer(activity, result, -1, formTypes);
    }

    /**
     * 202 is the request code the caller receives in onActivityResult. No form type is passed.
     */
    public static void openPlayerScreenForResult(Activity activity, PlayCheckerTempBean result) {
        openPlayer(activity, result, 202);
    }

    /**
     * Opens the cover player screen, or shows the songs-limit dialog when the activity is
     * destroyed or the user has turned the screen off.
     */
    private static void openPlayer(Activity activity, PlayCheckerTempBean result, int requestCode, int... formTypes) {
        int vipCount = 0;
        Item item = null;
        if (result != null) {
            vipCount = result.getVipMusicCount();
            item = result.getItem();
        }
        boolean isCol;
        // instanceof is false for a null item, so a null result gives isCol false. ArtistInfo is
        // excluded even though it passes the Col test.
        isCol = item instanceof Col && !(item instanceof ArtistInfo);
        // Defaults to true, so the screen opens unless the preference has been stored as false.
        boolean canOpenPlayer = PreferenceUtils.getBoolean("preferences_key_close_play_screen_opened", true);
        if (!ImageLoader.isContextDestroyed(activity) && canOpenPlayer) {
            // An existing cover activity is finished first, so launching again does not stack a
            // second copy.
            ActivityStack.getInstance().finishByClassName(MusicPlayerCoverActivity.class.getName());
            Bundle bundle = new Bundle();
            bundle.putInt("vip_music_count", vipCount);
            if (isCol) {
                bundle.putString("belong_col_id", item.getItemID());
            }
            // Only the first vararg is used; any others are ignored.
            if (formTypes != null && formTypes.length > 0) {
                bundle.putInt("formType_key", formTypes[0]);
            }
            bundle.putBoolean("is_bp_click", true);
            if (requestCode != -1) {
                ActivityLauncher.startActivityForResult(activity, MusicPlayerCoverActivity.class, bundle, requestCode);
            } else {
                ActivityLauncher.startActivity(activity, MusicPlayerCoverActivity.class, bundle);
            }
            // Must come right after the start call to replace the default transition with the
            // slide-up animation.
            activity.overridePendingTransition(R.anim.slide_in_to_bottom, R.anim.activity_fade_out);
        } else {
            // Passes the item only for a collection, the same test used for belong_col_id.
            DownloadPermissionSync.showSongsLimitDialog(vipCount, isCol ? item : null);
        }
    }

    /**
     * Starts playing all downloaded files from index 0 without opening any screen. The callback
     * gets result 1 when there are no files or no player.
     */
    public void playLocalFiles(final PlayParamBean.PlayCallback callback) {
        List<MusicFile> allMusic = DownloadCacheManager.getInstance().getAllMusic();
        if (allMusic != null && allMusic.size() != 0 && player != null) {
            PlayParamBean paramBean = new PlayParamBean();
            paramBean.setSelected(0);
            // -1 matches none of the 0, 1 or 2 cases in handlePlayCheck, so no screen opens and no
            // event is posted.
            paramBean.setOkResultHandler(-1);
            paramBean.setTrackListType(1);
            paramBean.setOnlyForPremiumHanlder(1);
            paramBean.setTriggerAd(false);
            // Wrapper so a null caller callback is tolerated. handlePlayCheck calls it with
            // whatever result the check produced.
            paramBean.setCallBack(new PlayParamBean.PlayCallback() {
                @Override
                public void playCallBack(PlayCheckerTempBean checkResult) {
                    if (callback != null) {
                        callback.playCallBack(checkResult);
                    }
                }
            });
            playWithParams(allMusic, paramBean);
        } else if (callback != null) {
            PlayCheckerTempBean checkResult = new PlayCheckerTempBean();
            checkResult.setResult(1);
            callback.playCallBack(checkResult);
        }
    }

    /**
     * Resolves a content or file uri to a MusicFile on the io scheduler and plays it as a
     * one-track queue.
     */
    public void playFromUri(String uri, boolean refresh) {
        // Uris served by the app's own file provider are refused with the data-source error toast
        // before any work is scheduled.
        if (!TextUtils.isEmpty(uri) && uri.contains("com.galviza.obrerel.lite.fileprovider")) {
            ToastUtils.showToastResId(R.string.datasource_error);
            return;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                MusicFile musicfFile = LocalMediaScanner.resolveLocalMusic(uri, refresh);
                if (musicfFile == null) {
                    // On this path the emitter neither completes nor errors. The subscription has
                    // no callbacks, so nothing waits on it.
                    ToastUtils.showToastResId(R.string.datasource_error);
                } else {
                    // Prefers the download-cache copy with the same music id and marks it as an
                    // external single play.
                    MusicFile cacheMusic = DownloadCacheManager.getInstance().getMusic(musicfFile.getMusicID());
                    if (cacheMusic != null) {
                        cacheMusic.setExternPlaySingleMusic(true);
                        musicfFile = cacheMusic;
                    }
                    playExternalFile(musicfFile);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public void setPlayerListener(PlayerListener listener) {
        getProxyPlayer().setPlayerListener(listener);
    }

    /**
     * Same as setPlayerListener; routes the listener through the proxy.
     */
    public void bindRemoteListener(PlayerListener listener) {
        setPlayerListener(listener);
    }

    /**
     * Hands out the proxy, not the raw player, so callers get its null checks and fallbacks.
     */
    public PlayerController2 getPlayerController() {
        return getProxyPlayer();
    }

    /**
     * Replaces the queue with the one file as type 7 with no collection and sets a FileFolder
     * source. Does nothing without a player or a file.
     */
    private void playExternalFile(MusicFile musicFile) {
        if (player != null && musicFile != null) {
            player.getPlaylist().clearList();
            player.getPlaylist()
                    .selectOrAdd(musicFile);
            player.getPlaylist().setPlayListType(7);
            player.getPlaylist().setPlayFm(false);
            player.getPlaylist().setColID(null);
            player.getPlaylist().setSourceEvtData(new SourceEvtData("FileFolder", "FileFolder"));
            // Must follow the queue fill: the proxy's check sees a non-empty queue and forwards
            // playSelected(false), instead of loading local files.
            proxyPlayer.playSelected(false);
            // The tracker gets a fresh default SourceEvtData, not the FileFolder one set on the
            // playlist.
            SourceEvtData sourceEvtData = new SourceEvtData();
            SearchEventTracker.saveDiscoveriesContentId(sourceEvtData);
            // Here the playback mode is set after playSelected, while setPlaylistTracks sets it
            // before.
            player.setPlaybackMode(7);
        }
    }

    /**
     * The caller's list goes to checkAndPlay as is, not copied. The collection is attached to the
     * result after the -2 dialog, whatever the result.
     */
    public PlayCheckerTempBean checkAndPlayItem(List<? extends Item> list, int playerType, Item col, SourceEvtData sourceEvtData) {
        PlayCheckerTempBean checkResult = checkAndPlay(list, playerType, col, sourceEvtData);
        if (checkResult.getResult() == -2) {
            DownloadPermissionSync.showSongsLimitDialog(checkResult.getVipMusicCount(), col);
        }
        checkResult.setItem(col);
        return checkResult;
    }

    public PlayCheckerTempBean checkAndPlayList(List<? extends Item> list, int playerType, Item col, SourceEvtData sourceEvtData) {
        // A null or empty list gives result 1 with no check, dialog or playback.
        if (list == null || list.isEmpty()) {
            PlayCheckerTempBean checkResult = new PlayCheckerTempBean();
            checkResult.setResult(1);
            return checkResult;
        } else {
            // checkAndPlay works on a fresh ArrayList, so filtering and queue building act on the
            // copy, not the caller's list.
            PlayCheckerTempBean checkResult = checkAndPlay(new ArrayList<>(list), playerType, col, sourceEvtData);
            if (checkResult.getResult() == -2) {
                DownloadPermissionSync.showSongsLimitDialog(checkResult.getVipMusicCount(), null);
            }
            return checkResult;
        }

    }

    /**
     * Filters the list and, unless the check blocks it, plays from index 0. The result code is
     * forced to 0 when playback starts.
     */
    private PlayCheckerTempBean checkAndPlay(List<? extends Item> list, int playerType, Item col, SourceEvtData sourceEvtData) {
        boolean fromLibrary = Playlist.isLibraryList(playerType);
        // Library lists are checked with 1 and other lists with 3.
        int threshold = fromLibrary ? 1 : 3;
        // Taken before filtering, so the guide text below reflects the count the user asked to
        // play.
        final int listSize = list.size();
        PlayCheckerTempBean checkResult = PlayChecker.filterPlayableItems(list, threshold, 0);
        int result = checkResult.getResult();
        // -7 shows the subscription guide, with the single-song text for a one-item list and the
        // multi-song text otherwise, and plays nothing.
        if (-7 == result) {
            DownloadPermissionSync.showVipGuide(listSize == 1 ?
                    R.string.subsintplay : R.string.submultplay, "SUBMULTPLAYGUIDE");
        } else if (list.size() <= 0 || result == -2) {
            // The -5, -4 and -3 messages only show when filtering left the list empty. A -2 result
            // with items left shows nothing here; the public callers show the limit dialog.
            if (result == -5) {
                if (!ImageLoader.isContextDestroyed(ActivityStack.getInstance().getTopActivity())) {
                    ToastUtils.showToastResId(R.string.library_scan_bps_permission_not_sync);
                }
            } else if (result == -4 || result == -3) {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (!ImageLoader.isContextDestroyed(activity)) {
                    LoginDialogHelper.showLoginDialog(activity);
                }
            }
        } else {
            // Any other result with items left plays. Example: -1 with three playable items plays
            // from index 0 and returns result 0.
            AppFlags.pendingUpdate = checkResult.getVipMusicCount() > 0;
            checkResult.setResult(0);
            setPlaylistTracks(list, 0, playerType, col, sourceEvtData);
        }
        return checkResult;
    }

    /**
     * Plays paramBean's selected index of inputList after a per-item check. On the early returns
     * below, the result object is thrown away, so neither the callback nor the ad runs.
     */
    public void playWithParams(final List<? extends Item> inputList, PlayParamBean paramBean) {
        int selected = paramBean.getSelected();
        Item col = paramBean.getItem();
        int playerType = paramBean.getTrackListType();
        if (inputList == null || inputList.size() == 0 || player == null) {
            new PlayCheckerTempBean().setResult(1);
            return;
        }
        // Example: selected 3 on a three-item list is out of range, and so is -1.
        if (selected >= inputList.size() || selected < 0) {
            new PlayCheckerTempBean().setResult(1);
            return;
        }
        Item item = inputList.get(selected);
        if (item == null) {
            new PlayCheckerTempBean().setResult(1);
            return;
        }
        MusicFile musicFile = null;
        if (item instanceof MusicFile) {
            musicFile = (MusicFile) item;
        }
        // Tags the chosen track with the collection id when both are present.
        if (col != null && musicFile != null) {
            musicFile.setRefrenceCol(col.getItemID());
        }
        final ArrayList<Item> list = new ArrayList<>(inputList);
        int currentDownloadPoint = Playlist.isLibraryList(playerType) ? 1 : 3;
        // The selected track is passed as handlePlayCheck's col argument, so the -2 branch's Music
        // test is about the track, not paramBean's item.
        handlePlayCheck(list, paramBean, item.getItemID(), item, currentDownloadPoint);
    }

    /**
     * Acts on the check result, then runs the callback and, if asked, the interstitial ad,
     * whatever the result code.
     */
    private void handlePlayCheck(final List<Item> list, PlayParamBean paramBean, String itemId, Item col, int downloadPoint) {
        PlayCheckerTempBean checkResult = PlayChecker.checkPlayableAt(itemId, list, downloadPoint, paramBean.getSelected());
        int result = checkResult.getResult();
        if (result == 0) {
            AppFlags.pendingUpdate = checkResult.getVipMusicCount() > 0;
            SourceEvtData sEvtData = paramBean.getSourceEvtData();
            if (sEvtData == null) {
                sEvtData = new SourceEvtData();
            }
            // Starts at the index the checker returns, which can differ from the selected index in
            // paramBean.
            setPlaylistTracks(list, checkResult.getIndex(),
                    paramBean.getTrackListType(), paramBean.getItem(), sEvtData);
            Activity activity = ActivityStack.getInstance().getTopActivity();
            Item playedItem = paramBean.getItem();
            // Only a non-artist collection is attached, so the player screen gets a belong_col_id
            // only in that case.
            if (playedItem instanceof Col && !(playedItem instanceof ArtistInfo)) {
                checkResult.setItem(playedItem);
            }
            // 0 opens the player screen, 1 opens it for result 202, 2 posts the ad play/pause
            // event, and any other value, such as playLocalFiles' -1, does nothing.
            if (paramBean.getOkResultHandler() == 0) {
                openPlayerScreen(activity, checkResult);
            } else if (paramBean.getOkResultHandler() == 1) {
                openPlayerScreenForResult(activity, checkResult);
            } else if (paramBean.getOkResultHandler() == 2) {
                LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause").post(Boolean.TRUE);
            }
        } else if (result == -4 || result == -3) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (!ImageLoader.isContextDestroyed(activity)) {
                LoginDialogHelper.showLoginDialog(activity);
            }
        } else if (result == -5) {
            if (!ImageLoader.isContextDestroyed(ActivityStack.getInstance().getTopActivity())) {
                ToastUtils.showToastResId(R.string.library_scan_bps_permission_not_sync);
            }
        } else if (result == -2) {
            if (paramBean.getOnlyForPremiumHanlder() == 0) {
                DialogHelper
                        .showSubscriptionPopupDefault(ActivityStack.getInstance().getTopActivity(),
                                1, paramBean.getTrackListType(), col);
            } else if (paramBean.getOnlyForPremiumHanlder() == 1) {
                if (col instanceof Music) {
                    if ((list != null ? list.size() : 0) == 1) {
                        NavigationUtils
                                .checkSubscriptionAndOpen(ActivityStack.getInstance().getTopActivity(), 1);
                    } else {
                        NavigationUtils
                                .checkSubscriptionAndOpen(ActivityStack.getInstance().getTopActivity(), 2);
                    }
                } else {
                    NavigationUtils.openSubscriptionPage(ActivityStack.getInstance().getTopActivity(),
                            15, paramBean.getTrackListType());
                }
            } else {
                ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
            }
        } else if (result == -7) {
            // With handler values other than 0 or 1, -7 shows nothing.
            if (paramBean.getOnlyForPremiumHanlder() == 0) {
                DownloadPermissionSync.showVipGuide(R.string.subsintplay, "SUBSINTPLAYGUIDE");
            } else if (paramBean.getOnlyForPremiumHanlder() == 1) {
                NavigationUtils.checkSubscriptionAndOpen(ActivityStack.getInstance().getTopActivity(), 1);
            }
        } else if (result == -1) {
            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
        }
        if (paramBean.getCallBack() != null) {
            paramBean.getCallBack().playCallBack(checkResult);
        }
        if (paramBean.isTriggerAd()) {
            InterstitialAdManager.getInstance().triggerInterstitialDefault();
        }
    }

    /**
     * true keeps the next successful setPlaylistTracks from recording discovery tracking.
     */
    public void playWithFlag(List<? extends Item> list, PlayParamBean paramBean, boolean flag) {
        suppressEvent = flag;
        playWithParams(list, paramBean);
    }

    private void sendPlayerAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        MusicApplication.getInstance().startPlayerService(intent);
    }

    /**
     * Rebuilds the player queue from list with index selected and starts it. Nothing happens
     * unless list is non-empty, index is in range and a player is attached.
     */
    private void setPlaylistTracks(final List<? extends Item> list, int index, int playerType, Item col, SourceEvtData sourceEvtData) {
        if (list != null && !list.isEmpty() && index >= 0 && index < list.size() && player != null) {
            Playlist playlist = player.getPlaylist();
            if (sourceEvtData == null) {
                sourceEvtData = new SourceEvtData();
            }
            if (playlist != null) {
                playlist.clearList();
                playlist.setPlayListType(playerType);
                // addTracksList returns the position to select, which may not equal index after
                // the playlist has processed the list.
                playlist.select(playlist.addTracksList(list, index));
                playlist.setPlayFm(false);
                playlist.setSourceEvtData(sourceEvtData);
            }
            // Set before playSelected, so the player starts in the mode that matches the new queue
            // type.
            player.setPlaybackMode(playerType);
            Col playedCol;
            if (col instanceof Col) {
                playedCol = (Col) col;
                if (playedCol != null && !TextUtils.isEmpty(playedCol.getColID()) && playlist != null) {
                    // An empty collection id leaves the playlist's colID as clearList left it.
                    playlist.setColID(playedCol.getColID());
                }
            } else {
                playedCol = null;
            }
            if (ItemCache.getInstance().getTrendingCache() != null) {
                // Saving here is what lets restoreCachePlaylist rebuild this queue later.
                ItemCache.getInstance().getTrendingCache().savePlaylist(player.getPlaylist());
            }
            // History: a named collection, or else a show, is stored as a played item with the
            // recommendation engine fields of the track being started. For a show the cached copy
            // is preferred over the passed one.
            if (playedCol != null && !TextUtils.isEmpty(playedCol.getName())) {
                Item item = list.get(index);
                if (item != null) {
                    playedCol.setRcmdEngine(item.getRcmdEngine());
                    playedCol.setRcmdEngineVersion(item.getRcmdEngineVersion());
                }
                ItemCache.getInstance().getDataCache().addPlayedItem(playedCol);
            } else if (col instanceof ShowDTO) {
                Item item = list.get(index);
                ShowDTO originalShow = (ShowDTO) col;
                ShowDTO cacheShowDTO = ItemCache.getInstance().loadShow(originalShow.getShowID());
                if (cacheShowDTO == null) {
                    cacheShowDTO = originalShow;
                }
                cacheShowDTO.setRcmdEngine(item.getRcmdEngine());
                cacheShowDTO.setRcmdEngineVersion(item.getRcmdEngineVersion());
                ItemCache.getInstance().getDataCache().addPlayedItem(cacheShowDTO);
            }
            // Runs after the queue is filled, so the proxy forwards playSelected(true) rather than
            // falling back to local files.
            proxyPlayer.playSelected(true);
            if (!suppressEvent) {
                SearchEventTracker.saveDiscoveriesContentId(sourceEvtData);
            }
            // Reset even when it was already false, so one playWithFlag call affects one
            // successful queue build only.
            suppressEvent = false;
        }
    }

    public PlayerListener getRemoteEngine() {
        return remoteEngine;
    }

    /**
     * Recreates the proxy if it is missing, though the constructor already sets it.
     */
    public PlayerController2 getProxyPlayer() {
        if (proxyPlayer == null) {
            proxyPlayer = new PlayerProxy();
        }
        return proxyPlayer;
    }

    public Playlist getPlaylist() {
        if (player == null) {
            return null;
        }
        return player.getPlaylist();
    }

    /**
     * Tells listeners the local files changed and, when the current track is a local Music,
     * refreshes the notification and any home-screen widgets.
     */
    public void notifyLocalMusicChanged(boolean forceRefresh) {
        LiveEventBus.get("local_music_display_files_type").post(forceRefresh);
        Item item = proxyPlayer.getPlaylist() == null ? null : proxyPlayer.getPlaylist().getSelectedTrack();
        if (item instanceof Music && (((Music) item).isLocal())) {
            PlayerNotificationManager.showNotification(item,
                    4,
                    null, true, false);
            // The widget broadcast is explicit to the widget class and is sent only when widget
            // ids exist.
            if (BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                Intent intent = new Intent("boom_widget_refresh_intent");
                intent.setComponent(new ComponentName(MusicApplication.getInstance(), BoomWidget_tower.class));
                MusicApplication.getInstance().sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns true exactly when the trending cache gave a non-empty playlist, which is then copied
     * into the player queue without starting playback.
     */
    public boolean restoreCachePlaylist() {
        PlaylistCache trendingCache = ItemCache.getInstance().getTrendingCache();
        if (trendingCache == null) {
            return false;
        }
        Playlist playlist = trendingCache.loadPlaylist();
        if (playlist != null && !playlist.isEmpty()) {
            applyPlaylist(playlist, true);
            int activitySize = ActivityStack.getInstance().getActivityCount();
            int errorCode = PlayerService.errorCode;
            new StringBuilder().append("initCachePlaylist--->ActivitySize: ").append(activitySize);
            // The "init" change event is posted only when at least one activity is on the stack.
            if (activitySize != 0) {
                LiveEventBus.get("playing.music.changed.action").post("init");
            }
        }
        return playlist != null && !playlist.isEmpty();
    }

    /**
     * Copies a saved or built playlist into the player's queue and mode. onlyAdd is passed to
     * setPlayMode and addTracksList, and when true the source playlist is saved back to the
     * trending cache.
     */
    private void applyPlaylist(Playlist playlist, boolean onlyAdd) {
        if (player != null && playlist != null) {
            if (playlist.size() == 0) {
                playlist.setPlayListType(0);
            }
            // The persisted selection index, default 0, is applied to the source list and again
            // after the player's list is refilled, because clearList drops the earlier selection.
            int selected = PreferenceUtils.getInt("preferences_key_playlist_selected", 0);
            playlist.select(selected);
            player.getPlaylist().clearList();
            player.getPlaylist().setPlayListType(playlist.getPlayListType());
            player.getPlaylist().setPlayMode(playlist.getPlayMode(), onlyAdd);
            player.getPlaylist().addTracksList(playlist.getItemList(), onlyAdd);
            player.getPlaylist().select(selected);
            player.getPlaylist().setColID(playlist.getColID());
            player.setPlaybackMode(playlist.getPlayListType());
            if (onlyAdd) {
                ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
            }
        }
    }

    /**
     * Runs only when the player queue is missing or empty. Loading runs on the io scheduler and
     * the "init" post on the main thread.
     */
    public void loadDefaultPlaylistAsync() {
        final Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        if (playlist == null || playlist.isEmpty()) {
            Observable.create((ObservableOnSubscribe<Playlist>) emitter -> loadPlaylist(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(loadedPlaylist -> postPlaylistInit(loadedPlaylist));
        }
    }

    private void loadPlaylist(ObservableEmitter<Playlist> emitter) throws Exception {
        List<MusicFile> list = DownloadCacheManager.getInstance().getAllMusic();
        Playlist playlist = new Playlist(list, 0, 0, 1);
        // Bundled default songs, read from a raw JSON resource with Gson, are used only when there
        // are no downloads and the config switch is on.
        if (playlist.isEmpty() && ConfigManager.getInstance().isEnabled("pre_bottom_song")) {
            String json = AppUtils3.readStreamAsString(MusicApplication.getInstance().getResources().openRawResource(R.raw.default_musics));
            List<MusicFile> defaultList = new Gson().fromJson(json, new TypeToken<List<MusicFile>>() {
            }.getType());
            playlist = new Playlist(defaultList, 0, 0, 0);
        }
        // false here means the loaded list is not written back to the trending cache.
        applyPlaylist(playlist, false);
        DownloadPermissionSync.markSyncReady(false, true, false);
        emitter.onNext(playlist);
        emitter.onComplete();
    }

    private static void postPlaylistInit(Playlist playlist) throws Exception {
        int activitySize = ActivityStack.getInstance().getActivityCount();
        int errorCode = PlayerService.errorCode;
        new StringBuilder().append("initPlaylistByLocalCache--->ActivitySize: ").append(activitySize);
        // Unlike restoreCachePlaylist, this checks the app's foreground state, not the activity
        // count.
        if (MusicApplication.getInstance().isInForeground()) {
            LiveEventBus.get("playing.music.changed.action").post("init");
        }
    }


    /**
     * Inserts an item into the live queue. Nothing is saved or paused when addItem reports false.
     */
    public void addItemToPlaylist(int position, Item item) {
        if (player == null) {
            return;
        }
        Playlist playlist = player.getPlaylist();
        boolean selectTr = playlist.addItem(position, item);
        if (!selectTr) {
            return;
        }
        ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
        PlayerControlUtils.pauseOrStop(false, false);
    }

    public void clearPlaylist() {
        if (player == null) {
            return;
        }
        Playlist playlist = player.getPlaylist();
        if (playlist == null) {
            return;
        }
        // The emptied queue is saved, so a later restoreCachePlaylist finds nothing to restore.
        playlist.clearList();
        ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
        PlayerControlUtils.pauseOrStop(true, false);
    }

    /**
     * Synchronized so that concurrent calls do not interleave their before/after selection
     * comparison and save.
     */
    public synchronized void removeItems(List<? extends Item> removeItems) {
        if (player == null) {
            return;
        }
        Playlist trendingPlaylist = player.getPlaylist();
        if (trendingPlaylist == null || removeItems == null) {
            return;
        }
        Item currentItem = trendingPlaylist.getSelectedTrack();
        // An empty result from removeItemList means nothing was removed, so neither the cache nor
        // playback is touched.
        if (trendingPlaylist.removeItemList(removeItems).isEmpty()) {
            return;
        }
        Item newSelectedItem = trendingPlaylist.getSelectedTrack();
        // Example: with track A selected, removing A moves the selection to B, so the ids differ
        // and playNext is true. Removing only C keeps A, so playNext is false. A null on either
        // side counts as a change.
        boolean playNext = currentItem == null || newSelectedItem == null
                || !currentItem.getItemID().equals(newSelectedItem.getItemID());
        ItemCache.getInstance().getTrendingCache().savePlaylist(trendingPlaylist);
        PlayerControlUtils.pauseOrStop(playNext, true);
    }

    public void removeItemAt(int position) {
        if (player == null) {
            return;
        }
        Playlist trendingPlaylist = player.getPlaylist();
        if (trendingPlaylist == null) {
            return;
        }
        Item currentItem = trendingPlaylist.getSelectedTrack();
        // Same selection comparison as removeItems, for a single position. A false result leaves
        // everything unchanged.
        boolean removed = trendingPlaylist.removeItem(position);
        if (!removed) {
            return;
        }
        Item newSelectedItem = trendingPlaylist.getSelectedTrack();
        boolean playNext = currentItem == null || newSelectedItem == null
                || !currentItem.getItemID().equals(newSelectedItem.getItemID());
        if (ItemCache.getInstance().getTrendingCache() != null) {
            ItemCache.getInstance().getTrendingCache().savePlaylist(trendingPlaylist);
        }
        PlayerControlUtils.pauseOrStop(playNext, false);
    }

    /**
     * Until this runs, player is null and queue operations are no-ops.
     */
    public void setPlayer(PlayerController2 player) {
        this.player = player;
        playerAttached = true;
    }
}
