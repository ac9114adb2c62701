/*
 * Keeps the permission values, and for batch-fetched music the CP id, of locally known media in
 * step with the server: stored downloads, the play history and the current play queue. It also
 * shows subscription prompts and skips, stops or removes items that the player check no longer
 * allows. markSyncReady collects three sticky readiness flags, and once all are set it calls
 * refreshAllPermissions. That method gathers ids and starts two independent paths: music lacking a
 * CP id goes to fetchPermissionsInBatches, and every other id goes to syncPermissionsWithServer.
 * Batch replies accumulate in the static permissionMap and are applied once by
 * applySyncedPermissions after the last batch answers. The three dialog helpers share
 * vipGuideShowing and AppFlags.pendingUpdate as guards against stacking a second prompt.
 */
package com.obrerel.biz.download.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.media.PlayChecker;
import com.obrerel.biz.sub.VIPGuideDialogFragment;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.lib.util.ByteArrayEncoder;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.SyncItemPermissionBean;
import com.obrerel.model.net.SyncMusicInfoBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.HistoryPlaylistCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.lock.LockActivity;
import com.obrerel.ui.lock.LockRecommendActivity;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import callback.ConfirmCallback;
import app.core.AppFlags;
import app.db.schema.DownloadDatabase;
import app.image.ImageLoader;
import app.manager.ActivityStack;
import app.net.ApiClient;
import app.evl.tracking.EvlTracker;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every field and method is static, so the batch counters, the merged map and the dialog flags are
 * shared process-wide by every caller. Network callbacks are observed on the Android main thread,
 * which is where this shared state is read and written after a request answers.
 */
public class DownloadPermissionSync {

    // CP 映射最大批次大小
    private static final int CP_BATCH_SIZE = 200;

    /**
     * Batch results are merged here by musicId, and a later batch overwrites an earlier entry for
     * the same id. The map is reset when a new round starts, so only entries from the current
     * round are applied.
     */
    private static Map<String, SyncMusicInfoBean> permissionMap;
    /**
     * Holds the disposables of the current round's in-flight batch requests. It is disposed and
     * replaced when a new round starts, and disposed and set to null once the last batch of a
     * round has answered, so callbacks null-check it before use.
     */
    private static CompositeDisposable batchSubscription;
    /**
     * Counts the batches of the current round that have answered, whether with success or error.
     * It is reset to 0 when a round starts and compared with totalBatches after each answer.
     */
    private static java.util.concurrent.atomic.AtomicInteger completedBatches = new java.util.concurrent.atomic.AtomicInteger(0);
    /**
     * Number of batches in the current round. For example, 450 ids with a batch size of 200 give 3
     * batches, so applySyncedPermissions runs when completedBatches reaches 3.
     */
    private static int totalBatches = 0;


    // 三个初始同步标记
    private static boolean musicSynced = false;
    /**
     * These flags are only ever set to true, by markSyncReady. Once all three are true, each later
     * markSyncReady call runs refreshAllPermissions again, whatever its arguments.
     */
    private static boolean videoSynced = false;
    private static boolean episodeSynced = false;

    /**
     * Advances the player to the next track only when it is playing, has a playlist, and its
     * selected track's id equals itemId. A paused player or a different selected track leaves
     * playback untouched. Callers use it before removing an item from the queue.
     */
    static void skipTrack(String itemId) {
        if (PalmMusicPlayer.getInstance().getPlayerController().isPlaying() && PalmMusicPlayer.getInstance().getPlaylist() != null) {
            Item current = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
            if (current != null && TextUtils.equals(current.getItemID(), itemId)) {
                PalmMusicPlayer.getInstance().getPlayerController().next();
            }
        }
    }
    /**
     * Writes the merged batch results into three places in turn: stored download files, the
     * history cache and the current queue. It returns at once while permissionMap is null, which
     * is the case when every batch of the round failed, because the map is only created by a
     * successful reply.
     */
    private static void applySyncedPermissions() {
        if (permissionMap == null) return;

        List<DownloadFile> files = DownloadManager.getInstance().getStoredFiles();
        Map<String, Integer> scanUpdateMap = new HashMap<>();

        // ---------- 1. 处理已下载文件 ----------
        for (DownloadFile file : files) {
            // Entries without a music file, or whose music id has no entry in the merged map, are
            // left as they are.
            MusicFile musicFile = file.getMusicFile();
            if (musicFile == null) continue;
            String musicId = musicFile.getMusicID();
            SyncMusicInfoBean syncInfo = permissionMap.get(musicId);
            if (syncInfo == null) continue;
            int newPerm = syncInfo.getPermission();
            // The CP id is set before any skip below, so even a shared-scan file that is skipped
            // for an unchanged permission gets its in-memory CP id refreshed.
            musicFile.setCpID(syncInfo.getCpID() + "");
            // Shared-scan files are not saved one by one. Their new permission goes into
            // scanUpdateMap for a single bulk database write. They are skipped only when already
            // marked as synced and the permission is unchanged.
            if (musicFile.isSharedScan()) {
                    if (musicFile.isSharedPermissionSync() && newPerm == musicFile.getPermission()) continue;
                    musicFile.setSharedPermissionSync(true);
                    musicFile.setPermission(newPerm);
                    scanUpdateMap.put(musicId, newPerm);
                } else {
                    // Non-scan files are saved on every match, even if the permission is the same,
                    // so the newly set CP id is persisted too.
                    musicFile.setPermission(newPerm);
                    DownloadManager.getInstance().saveFile(file);
                }
        }
        // The bulk scan update runs only when at least one shared-scan file changed.
        if (!scanUpdateMap.isEmpty()) {
            DownloadDatabase.getInstance().updateScanPermissions(scanUpdateMap);
        }

        // ---------- 2. 处理历史记录 ----------
        HistoryPlaylistCache historyCache = ItemCache.getInstance().getHistoryPlaylistCache();
        // Set as soon as any history entry matches the map, even if its values were already equal,
        // so a single match is enough to rewrite the history.
        boolean historyUpdated = false;
        LinkedList<MusicFile> history = null;

        // The history cache can be null, in which case the history step is skipped.
        if (historyCache != null) {
            history = historyCache.getHistory();
        }

        if (history != null && !history.isEmpty()) {
            for (MusicFile mf : history) {
                if (mf == null) continue;
                String musicId = mf.getMusicID();
                SyncMusicInfoBean syncInfo = permissionMap.get(musicId);
                if (syncInfo == null) continue;
                int newPerm = syncInfo.getPermission();
                mf.setPermission(newPerm);
                mf.setCpID(syncInfo.getCpID() + "");
                historyUpdated = true;

            }
            if (historyUpdated) {
                // The same list object, now mutated in place, is handed back through
                // replaceRecords so the cache stores the updated entries.
                ItemCache.getInstance().getHistoryPlaylistCache().replaceRecords(history);
            }
        }

        // ---------- 3. 处理当前播放队列 ----------
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        List<Item> items = null;
        // The queue step needs a non-null playlist with a non-empty item list.
        if(playlist!=null){
            items  = playlist.getItemList();
        }
        if (items != null && !items.isEmpty()) {
            boolean ispdatePlaylist = false;
            // The checker gets 1 for library playlists and 3 for any other type.
            int playlistType = Playlist.isLibraryList(playlist.getPlayListType()) ? 1 : 3;
            List<Item> delPlaylist = new ArrayList<>();
            for (Item item : items) {
                // Only Music items take part here; episodes and other item types in the queue are
                // left alone.
                if (item == null || !(item instanceof Music)) continue;
                Music music = (Music) item;
                String musicId = music.getMusicID();
                SyncMusicInfoBean syncInfo = permissionMap.get(musicId);
                if (syncInfo == null) continue;
                music.setPermission(syncInfo.getPermission());
                music.setCpID(syncInfo.getCpID() + "");
                // The item is checked through a MusicFile built from it. A code of 0 or -2 keeps
                // it in the queue. Any other code, for example -1, first skips it if it is the
                // track playing and then marks it for removal.
                int checkCode = PlayChecker.checkItemPlayable(MusicFile.newMusicFile(music), playlistType);
                // 0：可播放，-2：需要订阅
                if (checkCode != 0 && checkCode != -2) {
                    skipTrack(musicId);
                    delPlaylist.add(item);
                }
                // Any matched music item marks the queue as changed, whether or not it was
                // removed.
                ispdatePlaylist = true;
            }
            new StringBuilder().append("CP - hasUpdatePlaylist: ").append(ispdatePlaylist);
            if (ispdatePlaylist) {
                // If nothing was removed, the updated playlist is stored via the trending cache.
                // Otherwise the player removes the marked items, and savePlaylist is not called on
                // that branch.
                if (delPlaylist.isEmpty()) {
                    new StringBuilder().append("refreshCacheDataByCpId save: ").append(delPlaylist.size());
                    ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
                } else{
                    new StringBuilder().append("refreshCacheDataByCpId:delPlaylist ").append(delPlaylist.size());
                    PalmMusicPlayer.getInstance().removeItems(delPlaylist);
                }

            }

        }
    }
    /**
     * Guard checked by all three dialog methods before showing anything. showSongsLimitDialog and
     * showSubscribeDialog set it from the popup helper's return value. Dismiss and close
     * listeners, and the VIP guide's buttons, clear it. It is volatile, so a write by one thread
     * is visible to reads on another.
     */
    private static volatile boolean vipGuideShowing = false;
    /**
     * Shortcut for showVipGuideDialog with no dismiss listener.
     */
    public static void showVipGuide(int msgRsId, String eventName) {
        showVipGuideDialog(msgRsId, eventName, null);
    }

    /**
     * title is a string resource id. It is used both for the dialog text and, on the main button,
     * to pick a subscription type. The dialog is shown on the current top activity and only if
     * every guard passes.
     */
    public static void showVipGuideDialog(int title, String eventName, VIPGuideDialogFragment.DismissListener listener) {
        Context context = ActivityStack.getInstance().getTopActivity();
        FragmentManager fm = null;
        if (context instanceof FragmentActivity) {
            fm = ((FragmentActivity)context).getSupportFragmentManager();
        }

        // The show is refused when a dialog flag is set, the app is in the background, the top
        // activity is destroyed or is a controller or lock screen, or a fragment tagged
        // vip_guide_dialog already exists. A null top activity leaves fm null, so the fm test
        // stops it before findFragmentByTag runs.
        if (AppFlags.pendingUpdate || vipGuideShowing || fm == null || ImageLoader.isContextDestroyed(context) ||
                !MusicApplication.getInstance().isInForeground() || context instanceof ControllerActivity ||
                context instanceof LockActivity || context instanceof LockRecommendActivity 
                || fm.findFragmentByTag("vip_guide_dialog") != null ||
                context == null) {
            //弹窗异常
            ToastUtils.postToastText(AppFlags.pendingUpdate+"---"+vipGuideShowing);
            // On refusal the toast shows the two flag values and the method returns without
            // changing either flag.
            return;
        }

        VIPGuideDialogFragment dialogFragment = VIPGuideDialogFragment.newInstance(9)
            .setTitle(context.getResources().getString(title))
            .setMainButton(context.getResources().getString(R.string.subscribe_now), new VIPGuideDialogFragment.ActionListener() {
                @Override
                public void onSelected(VIPGuideDialogFragment dialog) {
                    // The click event name is the caller's eventName with _CLICK appended; the
                    // impression uses _IMPRESS.
                    EvlTracker.getInstance().reportClick(eventName + "_CLICK", true);
                    // Both guard flags are cleared before navigating, so the next prompt is not
                    // blocked by this one.
                    AppFlags.pendingUpdate = vipGuideShowing = false;
                    // Maps the title resource to a subscription type. For example,
                    // R.string.subsintdown gives 3, R.string.submultdown gives 19, and any title
                    // not listed gives 0.
                    int subscribeType = 0;
                    if (R.string.subsintplay == title) {
                        subscribeType = 1;
                    } else if (R.string.submultplay == title) {
                        subscribeType = 2;
                    } else if (R.string.subsintdown == title) {
                        subscribeType = 3;
                    } else if (R.string.submultdown == title) {
                        subscribeType = 19;
                    }
                    // Opens the subscription flow from whichever activity is on top at click time,
                    // which may differ from the activity that showed the dialog.
                    NavigationUtils.checkSubscriptionAndOpen(ActivityStack.getInstance().getTopActivity(), subscribeType);
                }
            }).setCloseListener(new VIPGuideDialogFragment.ActionListener() {
                @Override
                public void onSelected(VIPGuideDialogFragment dialog) {
                    // Closing clears both flags, just like the main button, but without
                    // navigating.
                    AppFlags.pendingUpdate = vipGuideShowing = false;
                }
            });

        // The listener may be null, as it is when called through showVipGuide.
        dialogFragment.setDismissListener(listener);
        dialogFragment.showFromActivity(ActivityStack.getInstance().getTopActivity());
        // pendingUpdate is raised after showing. It blocks further showVipGuideDialog and
        // showSubscribeDialog calls until a button listener clears it. vipGuideShowing is not set
        // on this path.
        AppFlags.pendingUpdate = true;
        EvlTracker.getInstance().reportImpress(eventName + "_IMPRESS", true);
    }



    /**
     * Shows the song-limit popup on the top activity. Unlike the other dialog methods, it does not
     * check AppFlags.pendingUpdate. Instead, every early return clears it, and a successful show
     * overwrites it. A songsNum of 0 or less only clears the flag.
     */
    public static void showSongsLimitDialog( final int songsNum, Item item){
        if (songsNum <= 0) {
            AppFlags.pendingUpdate = false;
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        FragmentManager fm = null;
        if (activity instanceof FragmentActivity) {
            fm = ((FragmentActivity) activity).getSupportFragmentManager();
        }
        // Same activity and fragment guards as the VIP guide, minus the pendingUpdate check. A
        // null top activity leaves fm null and stops here.
        if (vipGuideShowing || fm == null || !MusicApplication.getInstance().isInForeground() ||
                activity instanceof ControllerActivity || activity instanceof LockActivity ||
                activity instanceof LockRecommendActivity || ImageLoader.isContextDestroyed(activity)
                || fm.findFragmentByTag("vip_guide_dialog") != null) {
                AppFlags.pendingUpdate = false;
                return;
        }

        String guideTextNew = "";

        try {
            // The resource is filled with a count phrase and a verb. A songsNum of 1 gives "1
            // song" and "is"; 5 gives "5 songs" and "are".
            if (songsNum == 1) {
                guideTextNew = activity.getResources().getString(R.string.popupsubc_atp);

                String songs = "1 song";
                guideTextNew = String.format(guideTextNew, songs, "is");
            } else {
                guideTextNew = activity.getResources().getString(R.string.popupsubc_atp);

                String songs = songsNum + " songs";
                guideTextNew = String.format(guideTextNew, songs, "are");
            }
        } catch (Exception e) {
            // If formatting throws, the unformatted resource text is used instead.
            guideTextNew = activity.getResources().getString(R.string.popupsubc_atp);
        }

        // Dismissing clears both flags, re-enabling all three dialog methods.
        VIPGuideDialogFragment.DismissListener closeListener =
                new VIPGuideDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        AppFlags.pendingUpdate = vipGuideShowing = false;
                    }
                };

       // Both flags take the helper's return value, so a popup that was not shown leaves them
       // false rather than blocking later prompts.
       AppFlags.pendingUpdate = vipGuideShowing = DialogHelper.showSubscriptionPopupWithDismiss(activity, 2, item, closeListener, guideTextNew,null);
    }




    /**
     * Prompts for a subscription about one item, subject to the same guards as the VIP guide but
     * with no toast on refusal. A null top activity leaves fm null and returns.
     */
    public static void showSubscribeDialog( final Item item, int songsNum){
        Activity activity = ActivityStack.getInstance().getTopActivity();
        FragmentManager fm = null;
        if (activity instanceof FragmentActivity) {
            fm = ((FragmentActivity) activity).getSupportFragmentManager();
        }
        if (AppFlags.pendingUpdate || vipGuideShowing || fm == null || ImageLoader.isContextDestroyed(activity) || !MusicApplication.getInstance().isInForeground() ||
                activity instanceof ControllerActivity || activity instanceof LockActivity ||
                activity instanceof LockRecommendActivity
                || fm.findFragmentByTag("vip_guide_dialog") != null) {
            return;
        }


        // This listener clears only vipGuideShowing. pendingUpdate is not written anywhere in this
        // method.
        VIPGuideDialogFragment.DismissListener closeListener =
                new VIPGuideDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        vipGuideShowing = false;
                    }
                };
        // Items that are not Music open the subscription page with songsNum and leave both flags
        // untouched. Only Music items get the popup.
        if(!(item instanceof Music)){
            NavigationUtils.openSubscriptionPage(activity,15,songsNum);
            return;
        }

        // vipGuideShowing becomes whatever the helper reports, so it stays true only while a popup
        // is actually shown.
        vipGuideShowing = DialogHelper.showSubscriptionPopupWithDismiss(activity, 1, item, closeListener, null,null);
    }

    /**
     * Splits the list into batches of CP_BATCH_SIZE and fires one request per batch without
     * waiting. Each successful reply is merged into permissionMap. When the count of answered
     * batches equals totalBatches, applySyncedPermissions runs once. An empty list gives zero
     * batches, sends no request and applies nothing.
     */
    private static void fetchPermissionsInBatches(List<Music> musicList) {
        // 先释放上一轮未完成的请求
        if (batchSubscription != null) {
            try {
                batchSubscription.dispose();
                batchSubscription.clear();
            } catch (Exception ignored) {}
        }
        batchSubscription = new CompositeDisposable();
        completedBatches.set(0);
        // Starting from null means a round whose batches all fail leaves nothing for
        // applySyncedPermissions to apply.
        permissionMap = null;

        final int BATCH_SIZE = CP_BATCH_SIZE;
        List<List<Music>> batches = new ArrayList<>();
        // Batches are subList views of musicList. For example, 450 items give the ranges 0 to 200,
        // 200 to 400 and 400 to 450.
        for (int i = 0; i < musicList.size(); i += BATCH_SIZE) {
            batches.add(musicList.subList(i, Math.min(musicList.size(), i + BATCH_SIZE)));
        }
        totalBatches = batches.size();

        for (int i = 0; i < batches.size(); i++) {
            List<Music> batch = batches.get(i);
            List<String> musicIds = new ArrayList<>();
            for (int j = 0; j < batch.size(); j++) {
                musicIds.add(batch.get(j).getItemID());
            }
            // Each batch's item ids are serialised as a JSON array, and its bytes are encoded by
            // ByteArrayEncoder into the request parameter.
            String json = new Gson().toJson(musicIds);
            String encrypted = ByteArrayEncoder.encode(json.getBytes());
            // The request runs on the io scheduler and its callbacks on the main thread, so the
            // counter checks and map merges below run on the main thread.
            ApiClient.getMainApi().syncMusicInfo(encrypted)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseBean<Map<String, SyncMusicInfoBean>>>() {

                        // Each batch observer keeps its own disposable so it can take itself out
                        // of the shared composite when it answers.
                        private Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                            // The composite can already be null if a round finished, so the
                            // disposable is added only when it exists.
                            if(batchSubscription!=null){
                                batchSubscription.add(d);
                            }

                        }

                        @Override
                        public void onNext(BaseBean<Map<String, SyncMusicInfoBean>> baseBean) {
                            if (batchSubscription != null) {
                                // CompositeDisposable.remove also disposes the removed disposable,
                                // which is fine because this batch has already delivered its
                                // reply.
                                batchSubscription.remove(disposable);
                            }
                            // The map is created lazily by the first successful reply of the
                            // round.
                            if (permissionMap == null) {
                                permissionMap = new HashMap<>();
                            }
                            // putAll overwrites earlier entries with the same key, so the last
                            // reply to arrive wins for a repeated id.
                            permissionMap.putAll(baseBean.data);

                            // Successes and errors both count toward completion, so the merged
                            // results are applied exactly once, after the last batch answers, even
                            // if some batches failed. This runs on the main thread.
                            int completed = completedBatches.incrementAndGet();
                            if (completed == totalBatches) {
                                if (batchSubscription != null) {
                                    // The finished round's composite is disposed and set to null,
                                    // so late onSubscribe or remove calls skip it.
                                    batchSubscription.dispose();
                                    batchSubscription.clear();
                                    batchSubscription = null;
                                }
                                applySyncedPermissions();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed batch adds nothing to the map but still counts as answered,
                            // so one failure does not stop the others from being applied.
                            if(batchSubscription!=null){
                                batchSubscription.remove(disposable);
                            }

                            // For example, with 3 batches where two succeed and one fails, the
                            // third answer brings the count to 3 and the two successful replies
                            // are applied.
                            int completed = completedBatches.incrementAndGet();
                            if (completed == totalBatches) {
                                if (batchSubscription != null) {
                                    batchSubscription.dispose();
                                    batchSubscription.clear();
                                    batchSubscription = null;
                                }
                                applySyncedPermissions();
                            }
                        }

                        @Override
                        public void onComplete() {}
                    });
        }
    }

    /**
     * 刷新剧集权限
     */
    public static void refreshEpisodePermission(Episode episode) {
        // A null episode is ignored. Otherwise the single id is queried, and the map step, which
        // runs on the io scheduler, decides whether anything changed. Only a true result lets the
        // main-thread observer check playback.
        if (episode == null) {
            return;
        }
        final String episodeId = episode.getEpisodeID();
        // The episode id goes in the sixth argument position. Batched, encoded id lists use the
        // first, third and fifth positions instead.
        ApiClient.getMainApi()
                .syncItemPermission(null, null, null, null, null, episodeId)
                .map(new io.reactivex.functions.Function<SyncItemPermissionBean, Boolean>() {
                    @Override
                    public Boolean apply(SyncItemPermissionBean bean) throws Exception {
                        Map<String, Integer> map = bean.getEpisodes();
                        // A reply with no episode map, an empty map, or no entry for this id
                        // yields false and changes nothing.
                        if (map == null || map.size() == 0 || !map.containsKey(episodeId)) {
                            return false;
                        }
                        // If a stored download of type EPISODE exists, its episode is updated and
                        // saved. Otherwise the passed-in Episode object is updated in memory.
                        // Either way an unchanged value returns false; for example, server 2 with
                        // local 2 gives false, while server 0 with local 2 updates and gives true.
                        DownloadFile file = DownloadManager.getInstance().findPendingFile(episodeId, "EPISODE");
                        if (file == null) {
                            if (map.get(episodeId) == episode.getPermission()) {
                                return false;
                            }
                            episode.setPermission(map.get(episodeId));
                        } else {
                            if (map.get(episodeId) != file.getEpisode().getPermission()) {
                                file.getEpisode().setPermission(map.get(episodeId));
                                DownloadManager.getInstance().saveFile(file);
                            } else {
                                return false;
                            }
                        }
                        return true;
                    }
                })
               .subscribeOn(io.reactivex.schedulers.Schedulers.io())
               .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean notifyPlayer) {
                        // False means no permission changed, so the player is not touched.
                        if (!notifyPlayer) {
                            return;
                        }
                        // The rest applies only when the selected track in the current playlist is
                        // this episode.
                        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                        Item selected = playlist != null ? playlist.getSelectedTrack() : null;
                        if (selected == null) {
                            return;
                        }
                        String current = selected.getItemID();
                        if (!episodeId.equals(current)) {
                            return;
                        }
                        int checkCode;
                        // The cached copy from DownloadCacheManager is checked if present,
                        // otherwise the passed-in episode, in both cases with type 3.
                        Episode e = DownloadCacheManager.getInstance().getEpisode(episodeId);
                        if (e != null) {
                            checkCode = PlayChecker.checkItemPlayable(e, 3);
                        } else {
                            checkCode = PlayChecker.checkItemPlayable(episode, 3);
                        }
                        // -2：需要订阅，-1：地区版权限制
                        if (checkCode == 0) {
                            // Still playable, so playback continues.
                            return;
                        } else if (checkCode == -2) {
                            // A subscription-required code opens the subscription flow with type
                            // 1. With no top activity it returns before the stop below.
                            Activity activity = ActivityStack.getInstance().getTopActivity();
                            if (activity == null) {
                                return;
                            }
                            NavigationUtils.checkSubscriptionAndOpen(activity, 1);
                        } else if (checkCode == -1) {
                            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                        }
                        // Any non-zero code that reaches this point stops the player if it is
                        // playing, including codes other than -1 and -2.
                        if (!PalmMusicPlayer.getInstance().getPlayerController().isPlaying()) {
                            return;
                        }
                        PalmMusicPlayer.getInstance().getPlayerController().stop();
                    }

                    // Errors are dropped; no retry is scheduled.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 收集需要同步权限的音乐、视频和剧集 ID，并发起同步
     * 同步触发入口（musicSynced = videoSynced = episodeSynced = true）
     */
    public static void refreshAllPermissions() {
        // 1. 从 DownloadManager 获取已下载的音乐
        List<DownloadFile> audioFiles = DownloadManager.getInstance().getStoredFiles();
        // musicIds holds ids of platform music that already has a CP id. notSyncedIds holds Music
        // objects without one, which go to the batch fetch instead. Both sets stay null until some
        // source supplies entries.
        HashSet<String> musicIds = null;
        HashSet<Music> notSyncedIds = null;
        if(audioFiles!=null&&!audioFiles.isEmpty()){
            musicIds = new HashSet<>(audioFiles.size());
            notSyncedIds = new HashSet<>(audioFiles.size());
            for (DownloadFile file : audioFiles) {
                Music mf = file.getMusicFile();
                // Downloads without a music file, or whose music is not platform music, are not
                // synced.
                if (mf == null || !mf.isPlatform()) {
                    continue;
                }
                // TextUtils.isEmpty treats both null and an empty CP id as missing.
                if (TextUtils.isEmpty(mf.getCpID())) {
                    notSyncedIds.add(mf); // 需要请求 CP 映射
                } else {
                    musicIds.add(mf.getMusicID());
                }
            }
        }
        // History entries are split the same way, and the sets are created here if downloads
        // supplied none.
        if (ItemCache.getInstance().getHistoryPlaylistCache()!=null) {
            List<MusicFile> list = ItemCache.getInstance().getHistoryPlaylistCache().getHistory();
            if(list!=null&&!list.isEmpty()){
                musicIds = musicIds != null ? musicIds : new HashSet<>(list.size());
                notSyncedIds = notSyncedIds != null ? notSyncedIds : new HashSet<>(list.size());
                for (MusicFile mf : list) {
                    if (mf == null || !mf.isPlatform()) {
                        continue;
                    }
                    if (TextUtils.isEmpty(mf.getCpID())) {
                        notSyncedIds.add(mf);
                    } else {
                        musicIds.add(mf.getMusicID());
                    }
                }
            }
        }
        // 从已下载视频获取 videoIds
        List<DownloadFile> videoFiles = DownloadManager.getInstance().getDownloadedFiles();
        // Video ids come from the downloaded file list, one per entry that has a video file.
        HashSet<String> videoIds = null;
        if(videoFiles!=null&&!videoFiles.isEmpty()){
            videoIds = new HashSet<>(videoFiles.size());
            for (DownloadFile file : videoFiles) {
                Video vf = file.getVideoFile();
                if (vf == null) continue;
                videoIds.add(vf.getVideoID());
            }
        }
        // 从已下载剧集获取 episodeIds
        List<DownloadFile> episodeFiles = DownloadManager.getInstance().getPendingFiles();
        // Episode ids come from the pending file list, one per entry that has an episode.
        HashSet<String> episodeIds = null;
        if(episodeFiles!=null&&!episodeFiles.isEmpty()){
            episodeIds = new HashSet<>(episodeFiles.size());
            for (DownloadFile file : episodeFiles) {
                Episode ef = file.getEpisode();
                if (ef == null) continue;
                episodeIds.add(ef.getEpisodeID());
            }
        }
        Playlist playlist=PalmMusicPlayer.getInstance().getPlaylist();
        if(playlist!=null){
            // Iterates a copy of the queue's item list, so the loop does not walk the playlist's
            // own list directly.
            List<Item> items = new ArrayList<>(playlist.getItemList());
            for (Item item : items) {
                if (item == null) continue;
                if (item instanceof Music) {
                    Music mf = (Music) item;
                    if (!mf.isPlatform()) continue;
                    // musicIds is created for any platform music item, even one that only ends up
                    // in notSyncedIds.
                    musicIds = musicIds != null ? musicIds : new HashSet<>(items.size());
                    if (TextUtils.isEmpty(mf.getCpID())) {
                        notSyncedIds = notSyncedIds != null ? notSyncedIds : new HashSet<>(items.size());
                        notSyncedIds.add(mf); // 需要请求 CP 映射
                    } else {
                        musicIds.add(item.getItemID());
                    }
                } else if (item instanceof Episode) {
                   // Queued episodes are added without a platform check, unlike music.
                   episodeIds = episodeIds != null ? episodeIds : new HashSet<>(items.size());
                   episodeIds.add(item.getItemID());
                }
            }
        }
        // 4. 如果有未同步的音乐 → 请求 CP 映射（异步），但不等待
        if (notSyncedIds!=null&&!notSyncedIds.isEmpty()) {
            // The batch path writes its results later through applySyncedPermissions. It is
            // independent of the server sync that follows, which uses only the ids already holding
            // a CP id.
            List<Music> notSyncedList = new ArrayList<>(notSyncedIds);
            fetchPermissionsInBatches(notSyncedList);
        }
        // 5. 立即发起权限同步请求（使用当前已有 musicIds、videoIds、episodeIds）
        syncPermissionsWithServer(musicIds, videoIds, episodeIds);
    }


    /**
     * 标记某个类型的初始化完成，并尝试触发同步
     * @param music 音乐是否就绪
     * @param video 视频是否就绪
     * @param episode 剧集是否就绪
     */
    public static void markSyncReady(boolean music, boolean video, boolean episode) {
        // Flags are sticky. For example, calling with (true, false, false) and then (false, true,
        // true) triggers the refresh on the second call, and every call after that triggers it
        // again.
        if (music) musicSynced = true;
        if (video) videoSynced = true;
        if (episode) episodeSynced = true;

        // 三个都准备好后，立即触发同步
        if (musicSynced && videoSynced && episodeSynced) {
            refreshAllPermissions();
        }
    }

    /**
     * 向服务端请求音乐、视频、剧集的权限，并更新本地下载、历史记录和播放队列
     *
     * @param musicIds   音乐 ID 集合（可为 null）
     * @param videoIds   视频 ID 集合（可为 null）
     * @param episodeIds 剧集 ID 集合（可为 null）
     */
    private static void syncPermissionsWithServer(HashSet<String> musicIds,
                                                  HashSet<String> videoIds,
                                                  HashSet<String> episodeIds) {
        // Returns without a request when all three sets are null or empty.
        if(!(musicIds != null && musicIds.size() != 0 || videoIds != null && videoIds.size() != 0
                || episodeIds != null && episodeIds.size() != 0)){
            return;
        }

        // Each non-empty set is turned into a list, serialised to JSON and encoded by
        // ByteArrayEncoder. Null or empty sets leave their argument null. HashSet order is not
        // defined, so the id order in the JSON may vary.
        Gson gson = new Gson();
        String encryptedMusicIds = null;
        if(musicIds!=null&&musicIds.size()>0) {
            List<String> musicIdList = new ArrayList<>(musicIds);
            String musicIdsJson = gson.toJson(musicIdList);
            encryptedMusicIds = ByteArrayEncoder.encode(musicIdsJson.getBytes());
        }
        String encryptedEpisodeIds = null;
        if(episodeIds!=null&&episodeIds.size()>0) {
            List<String> episodeIdList = new ArrayList<>(episodeIds);
            String episodeIdsJson = gson.toJson(episodeIdList);
            encryptedEpisodeIds = ByteArrayEncoder.encode(episodeIdsJson.getBytes());
        }
        String encryptVideoIds = null;
        if(videoIds!=null&&videoIds.size()>0) {
            List<String> vi = new ArrayList<>(videoIds);
            String json = gson.toJson(vi);
            encryptVideoIds = ByteArrayEncoder.encode(json.getBytes());
        }

        // Encoded lists go in the first, third and fifth argument positions for music, video and
        // episodes; the other positions are null.
        ApiClient.getMainApi().syncItemPermission(encryptedMusicIds, null, encryptVideoIds, null, encryptedEpisodeIds,null)
               .subscribeOn(io.reactivex.schedulers.Schedulers.io())
               .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<SyncItemPermissionBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(SyncItemPermissionBean bean) {
                        Map<String, Integer> musicMap = bean.getMusics();
                        // Records the MusicFile objects whose permission changed in the download
                        // pass, keyed by music id. Later passes compare instances against it to
                        // tell whether a history or queue entry is the same object that was
                        // already updated.
                        HashMap<String, Music> musicPermissionMap = new HashMap<>();
                        Map<String, Integer> scanUpdateMap = new HashMap<>();
                        // The music part runs only for a non-empty music map. Unlike
                        // applySyncedPermissions, CP ids are not touched here.
                        if (musicMap != null&&!musicMap.isEmpty()) {
                            // 1. 处理本地文件
                            for (DownloadFile df : DownloadManager.getInstance().getStoredFiles()) {
                                MusicFile mf = df.getMusicFile();
                                if (mf == null) {
                                    continue;
                                }
                                String musicId = mf.getMusicID();
                                Integer serverPermission = musicMap.get(musicId);
                                if (serverPermission == null) {
                                    continue;
                                }
                                // Shared-scan files update when never synced or when the server
                                // value differs, and they go into the bulk scan map rather than
                                // being saved one by one.
                                if (mf.isSharedScan()) {
                                    boolean shouldUpdate = false;
                                    if (!mf.isSharedPermissionSync()) {
                                        shouldUpdate = true;
                                    } else if (serverPermission != mf.getPermission()) {
                                        shouldUpdate = true;

                                    }
                                    if (shouldUpdate) {
                                        mf.setSharedPermissionSync(true);
                                        mf.setPermission(serverPermission);
                                        scanUpdateMap.put(musicId, serverPermission);
                                    }
                                } else {
                                    // Non-scan files are saved only when the permission actually
                                    // changed.
                                    if (serverPermission != mf.getPermission()) {
                                        mf.setPermission(serverPermission);
                                        // 暂存已修改的 MusicFile（key=musicId, value=MusicFile）
                                        musicPermissionMap.put(mf.getMusicID(), mf);
                                        DownloadManager.getInstance().saveFile(df);
                                    }
                                }
                            }
                            // The bulk scan update runs here even when scanUpdateMap is empty.
                            DownloadDatabase.getInstance().updateScanPermissions(scanUpdateMap);
                            // 刷新历史播放列表
                            HistoryPlaylistCache historyCache = ItemCache.getInstance().getHistoryPlaylistCache();
                            if (historyCache != null) {
                                // 获取当前的历史列表（可能返回内部列表）
                                LinkedList<MusicFile> currentHistoryList = historyCache.getHistory();
                                if (currentHistoryList != null && !currentHistoryList.isEmpty()) {
                                    // Walks the cached history list in place and updates the
                                    // entries themselves.
                                    Iterator<MusicFile> iterator = currentHistoryList.iterator(); boolean hasUpdateHistory = false;
                                    while (iterator.hasNext()) {
                                        MusicFile mf = iterator.next();
                                        if (mf == null) {
                                            continue;
                                        }
                                        String musicId = mf.getMusicID();
                                        // 关键：通过 musicPermissionMap 判断是否更新（实例是否一致）
                                        Music updatedMf = musicPermissionMap.get(musicId);
                                        // An entry that is not the same object updated above is
                                        // compared with the server value directly. For example, a
                                        // separate history object with permission 1 against server
                                        // 3 is set to 3 and recorded. The same object counts as
                                        // updated at once.
                                        if (updatedMf != mf) {
                                            // 服务端有新权限但实例未更新 → 强制更新
                                            Integer serverPermission = musicMap.get(musicId);
                                            if (serverPermission != null && serverPermission != mf.getPermission()) {
                                                mf.setPermission(serverPermission);
                                                hasUpdateHistory = true;
                                                musicPermissionMap.put(musicId, mf); // 补存
                                            }
                                        } else {
                                            hasUpdateHistory = true; // 实例已更新
                                        }
                                    }
                                    if (hasUpdateHistory) {
                                        // Any updated entry causes the whole mutated list to be
                                        // written back through replaceRecords.
                                        ItemCache.getInstance().getHistoryPlaylistCache().replaceRecords(currentHistoryList);
                                    }
                                }
                            }
                        }

                        // 2. 处理视频
                        Map<String, Integer> videoMap = bean.getVideos();
                        // Videos are compared one by one, and only changed ones are saved. A
                        // present but empty map simply matches nothing.
                        if (videoMap != null) {
                            for (DownloadFile df : DownloadManager.getInstance().getDownloadedFiles()) {
                                Video v = df.getVideoFile();
                                if (v == null) {
                                    continue;
                                }
                                Integer p = videoMap.get(v.getVideoID());
                                if (p != null && p != v.getPermission()) {
                                    v.setPermission(p);
                                    DownloadManager.getInstance().saveFile(df);
                                }
                            }
                        }

                        // 3. 处理剧集
                        Map<String, Integer> episodeMap = bean.getEpisodes();
                        // Records the episodes changed in the download pass, so the queue pass
                        // re-checks a queued item that is the same instance even though its value
                        // now matches the server.
                        Map<String, Episode> episodeToCheckMap = new HashMap<>();
                        if (episodeMap != null) {
                            for (DownloadFile df : DownloadManager.getInstance().getPendingFiles()) {
                                Episode e = df.getEpisode();
                                if (e == null) continue;
                                String eid = e.getEpisodeID();
                                Integer p = episodeMap.get(eid);
                                if (p != null && p != e.getPermission()) {
                                    e.setPermission(p);
                                    DownloadManager.getInstance().saveFile(df);
                                    episodeToCheckMap.put(eid, e);
                                }
                            }
                        }
                        Playlist playlist=PalmMusicPlayer.getInstance().getPlaylist();
                        List<Item> items = null;
                        if(playlist!=null){
                            items  = playlist.getItemList();
                        }
                        if(items!=null&&!items.isEmpty()){
                            // As in applySyncedPermissions, library playlists are checked with
                            // type 1 and others with type 3.
                            int playlistType =  Playlist.isLibraryList(playlist.getPlayListType())?1:3;
                            boolean hasUpdatePlaylist = false;
                            List<Item> delPlaylist = new ArrayList<>();
                            for (Item item : items) {
                                if (item == null) continue;
                                if (item instanceof Music) {
                                    Music music = (Music) item;
                                    String musicId = music.getMusicID();
                                    Integer newPermission = null;
                                    if(musicMap!=null){
                                        newPermission = musicMap.get(musicId);
                                    }
                                    // A queued music item is re-checked if the server value
                                    // differs from its own, or if it is the same object already
                                    // updated from downloads or history. Any other item is skipped
                                    // and does not mark the queue as changed.
                                    if (newPermission != null && newPermission != music.getPermission()) {
                                        music.setPermission(newPermission);
                                        int checkCode = PlayChecker.checkItemPlayable(MusicFile.newMusicFile(music), playlistType);
                                        // Codes 0 and -2 keep the music item. Any other code skips
                                        // it if it is playing and marks it for removal.
                                        if (checkCode != 0 && checkCode != -2) {
                                            skipTrack(musicId);
                                            delPlaylist.add(item);
                                        }
                                    } else if(musicPermissionMap.get(musicId)==music) {
                                        int checkCode = PlayChecker.checkItemPlayable(MusicFile.newMusicFile(music), playlistType);
                                        if (checkCode != 0 && checkCode != -2) {
                                            skipTrack(musicId);
                                            delPlaylist.add(item);
                                        }
                                    }else{
                                        continue;
                                    }
                                    hasUpdatePlaylist = true;
                                } else if (item instanceof Episode) {
                                    Episode episode = (Episode) item;
                                    String episodeId = episode.getEpisodeID();
                                    Integer newPermission = null;
                                    if(episodeMap!=null){
                                        newPermission = episodeMap.get(episodeId);
                                    }
                                    if (newPermission != null && newPermission != episode.getPermission()) {
                                        episode.setPermission(newPermission);
                                        int checkCode = PlayChecker.checkItemPlayable(episode, playlistType);
                                        // For episodes every non-zero code leads to removal,
                                        // including -2, which keeps a music item in the queue.
                                        if (checkCode != 0) {
                                            skipTrack(episodeId);
                                            delPlaylist.add(item);
                                        }
                                        hasUpdatePlaylist = true;
                                    } else if(episodeToCheckMap.get(episodeId)==episode) {
                                        int checkCode = PlayChecker.checkItemPlayable(episode, playlistType);
                                        if (checkCode != 0) {
                                            skipTrack(episodeId);
                                            delPlaylist.add(item);
                                        }
                                        hasUpdatePlaylist = true;
                                    }

                                }
                            }
                            new StringBuilder().append("Permission - hasUpdatePlaylist: ").append(hasUpdatePlaylist);
                            // As in applySyncedPermissions, the playlist is saved when nothing was
                            // removed, and otherwise the marked items are removed from the player.
                            if (hasUpdatePlaylist) {
                                if (delPlaylist.isEmpty()) {
                                    new StringBuilder().append("Permission -savePlayList: ").append(delPlaylist.size());

                                    ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);

                                } else{
                                    new StringBuilder().append("Permission - Permission: ").append(delPlaylist.size());
                                    PalmMusicPlayer.getInstance().removeItems(delPlaylist);

                                }
                            }
                        }

                    }

                    // Errors are dropped and no local data is changed.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void refreshMusicPermission(Music music) {
        // Only non-null platform music is refreshed. The single id goes in the second argument
        // position.
        if(music == null||!music.isPlatform()){
            return;
        }
        final String musicId = music.getMusicID();
        ApiClient.getMainApi()
               .syncItemPermission(null, musicId, null, null, null,null)
                .map(new io.reactivex.functions.Function<SyncItemPermissionBean, Boolean>() {
                    @Override
                    public Boolean apply(SyncItemPermissionBean bean) throws Exception {
                        Map<String, Integer> map = bean.getMusics();
                        if(map==null||map.size()==0||!map.containsKey(musicId)){
                            return false;
                        }
                        // If a stored download of type MUSIC exists, its music file is updated and
                        // saved. Otherwise the passed-in Music is updated in memory. An unchanged
                        // value returns false, so the observer does nothing.
                        DownloadFile file = DownloadManager.getInstance().findPendingFile(musicId, "MUSIC");
                        if(file == null) {
                            if(map.get(musicId) == music.getPermission()) {
                                return false;
                            }
                            music.setPermission(map.get(musicId));
                        }else{
                            if(map.get(musicId) != file.getMusicFile().getPermission()){
                                file.getMusicFile().setPermission(map.get(musicId));
                                DownloadManager.getInstance().saveFile(file);
                            }else{
                                return false;
                            }

                        }
                        return true;
                    }
                })
               .subscribeOn(io.reactivex.schedulers.Schedulers.io())
               .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean notifyPlayer) {
                        if (!notifyPlayer) {
                            return;
                        }
                        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
                        Item selected = playlist != null ? playlist.getSelectedTrack() : null;
                        if (selected == null) {
                            return;
                        }
                        String current = selected.getItemID();
                        if (!musicId.equals(current)) {
                            return;
                        }
                        // The cached MusicFile from DownloadCacheManager is preferred; otherwise
                        // one is built from the passed-in Music and checked with type 3.
                        MusicFile mf = DownloadCacheManager.getInstance().getMusic(musicId);
                        if(mf==null){
                            mf = MusicFile.newMusicFile(music);
                        }
                        int checkCode = PlayChecker.checkItemPlayable(mf, 3);
                        // -2：需要订阅，-1：地区版权限制
                        if (checkCode == 0) {
                            return;
                        } else if (checkCode == -2) {
                            // mf is a MusicFile, which this class also treats as Music, so
                            // showSubscribeDialog takes its popup branch rather than opening the
                            // subscription page.
                            showSubscribeDialog(mf, 1);
                        } else if (checkCode == -1) {
                            ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                        }
                        // Any non-zero code ends here, and skipTrack moves on only if the player
                        // is playing this track. This differs from the episode path, which stops
                        // the player.
                        skipTrack(current);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void refreshVideoPermission(Video video, ConfirmCallback callback) {
        // Only non-null platform videos are refreshed, using the fourth argument position. The map
        // step mirrors the music version, looking for a stored download of type VIDEO.
        if(video == null||!video.isPlatform()){
            return;
        }
        final String videoId = video.getVideoID();
        ApiClient.getMainApi()
                .syncItemPermission(null, null, null, videoId, null,null)
                .map(new io.reactivex.functions.Function<SyncItemPermissionBean, Boolean>() {
                    @Override
                    public Boolean apply(SyncItemPermissionBean bean) throws Exception {
                        Map<String, Integer> map = bean.getVideos();
                        if(map==null||map.size()==0||!map.containsKey(videoId)){
                            return false;
                        }
                        DownloadFile file = DownloadManager.getInstance().findPendingFile(videoId, "VIDEO");
                        if(file == null) {
                            if(map.get(videoId) == video.getPermission()) {
                                return false;
                            }
                            video.setPermission(map.get(videoId));
                        }else{
                            if(map.get(videoId) != file.getVideoFile().getPermission()){
                                file.getVideoFile().setPermission(map.get(videoId));
                                DownloadManager.getInstance().saveFile(file);
                            }else{
                                return false;
                            }

                        }
                        return true;
                    }
                })
               .subscribeOn(io.reactivex.schedulers.Schedulers.io())
               .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
               .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean notifyPlayer) {
                        // The callback runs after every successful reply, changed or not, but not
                        // after an error.
                        if(callback!=null) {
                            callback.onConfirm();
                        }
                        if (!notifyPlayer) {
                            return;
                        }
                        // Only a changed permission posts the video id on this LiveEventBus
                        // channel; there is no playback check for videos here.
                        LiveEventBus.get("notification_video_permission_update").post(videoId);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
