/*
 * Deletes downloaded music, video and podcast episode files together with their download records
 * and cache entries. Music and video whose content URI lies under the MediaStore external
 * collection on scoped storage go through the system delete dialog. A DeleteRequest is first
 * stored on the BaseActivity, then handleDeleteResult reads it back with the dialog's result,
 * clears caches for the confirmed items and, for a batch, deletes the remaining local files. Other
 * items are deleted on the io scheduler by Observables that re-read each item from
 * DownloadCacheManager, delete files and records, update caches and broadcast a change. The result
 * toasts are shown on the main thread.
 */
package com.obrerel.biz.download.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.StorageHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import playback.stats.PlaybackStats;

public class DownloadFileDeleter {
    /**
     * State carried from launching the system delete dialog to handleDeleteResult, stored on the
     * activity in between.
     */
    public static class DeleteRequest {
        // set when a list of files is deleted; the local files are deleted after the system dialog
        private boolean batch;
        // confirmed status after system-dialog delete
        private boolean confirmed;
        /**
         * Ids of items that are not in the external collection, deleted on disk only after the
         * dialog returns; the single-item path replaces the list with null.
         */
        private List<String> localIds = new ArrayList<>();
        /**
         * Ids of items sent to the system dialog; after a confirmed result they are looked up in
         * DownloadCacheManager and removed from the caches.
         */
        private List<String> systemIds = new ArrayList<>();
    }


    /**
     * Second half of a batch: resolves localIds through DownloadCacheManager, skipping ids no
     * longer cached, and deletes the files. If no id resolves it returns with no toast and leaves
     * the activity's request in place.
     */
    private static void deleteMusicFiles(@NonNull BaseActivity activity, @NonNull DeleteRequest request) {
        List<MusicFile> musicFiles = new ArrayList<>();
        for (String id:request.localIds){
            MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(id);
            if(musicFile != null) {
                musicFiles.add(musicFile);
            }
        }
        if(musicFiles.isEmpty()) {
            return;
        }
        buildMusicDeleteObservable(musicFiles)
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToastResId(R.string.delete_sdcard_file_fail);
                        // Clearing the stored request keeps a later dialog result from acting on
                        // it again.
                        activity.setDeleteRequest(null);
                    }

                    @Override
                    public void onComplete() {
                        // Counts come from the request's id lists, not from how many files
                        // resolved or were deleted; e.g. 3 local ids and 1 system id give 3 with
                        // the plural string and 1 with the singular one.
                        int localIdsCount = request.localIds.size();
                        // Any count but 1, including 0, takes the plural string.
                        String localIdsSuffix = activity.getResources().getString(localIdsCount != 1 ? R.string.multi_songs : R.string.single_song);
                        int systemIdsCount = request.systemIds.size();
                        String systemIdsSuffix = activity.getResources().getString(systemIdsCount == 1 ? R.string.single_song : R.string.multi_songs);
                        // confirmed was copied in by handleDeleteResult just before this call; on
                        // a cancelled dialog the local files are still deleted and the message
                        // reports both counts.
                        ToastUtils.postToastText(request.confirmed ?
                                activity.getResources().getString(R.string.deleted_success)
                                :activity.getResources().getString(R.string.delete_partly_media_failed_by_user_cancel,
                                localIdsCount,
                                localIdsSuffix,
                                systemIdsCount,
                                systemIdsSuffix
                                )
                        );
                        activity.setDeleteRequest(null);
                    }
                });
    }

    /**
     * Video counterpart of deleteMusicFiles, with the same resolution, empty-list return and toast
     * counting, using the video strings.
     */
    private static void deleteVideoFiles(@NonNull BaseActivity activity, @NonNull DeleteRequest request) {
        List<VideoFile> videoFiles = new ArrayList<>();
        for (String id:request.localIds){
            VideoFile videoFile = DownloadCacheManager.getInstance().getVideo(id);
            if(videoFile != null) {
                videoFiles.add(videoFile);
            }
        }
        if(videoFiles.isEmpty()) {
            return;
        }
        buildVideoDeleteObservable(videoFiles)
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToastResId(R.string.delete_sdcard_file_fail);
                        activity.setDeleteRequest(null);
                    }

                    @Override
                    public void onComplete() {
                        int localIdsCount = request.localIds.size();
                        // Plural for any count but 1, singular only for exactly 1.
                        String localIdsSuffix = activity.getResources().getString(localIdsCount != 1 ? R.string.multi_videos : R.string.single_video);
                        int systemIdsCount = request.systemIds.size();
                        String systemIdsSuffix = activity.getResources().getString(systemIdsCount == 1 ? R.string.single_video : R.string.multi_videos);
                        ToastUtils.postToastText(request.confirmed ?
                                activity.getResources().getString(R.string.deleted_success)
                                :activity.getResources().getString(R.string.delete_partly_media_failed_by_user_cancel,
                                localIdsCount,
                                localIdsSuffix,
                                systemIdsCount,
                                systemIdsSuffix
                                )
                        );
                        // Clears the stored request once the batch has finished.
                        activity.setDeleteRequest(null);
                    }
                });
    }

    /**
     * Removes only items whose isLocal() is true from the history playlist cache, and from the
     * favourites and local collection caches when UserManager returns them.
     */
    private static void removeLocalMusicFromCaches(List<MusicFile> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Both lists hold the same items; they are kept apart because the caches take List<Music>
        // and List<Item>.
        List<Music> modCollList = new ArrayList<>();
        List<Item> modItems = new ArrayList<>();
        for (Music music : list) {
            if (!music.isLocal()) {
                continue;
            }
            modCollList.add(music);
            modItems.add(music);
        }
        if (modCollList.size() == 0) {
            return;
        }
        ItemCache.getInstance().getHistoryPlaylistCache().removeMusics(modCollList);
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache != null) {
            favoriteCache.removeItems(modItems);
        }
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        if (localColCache != null) {
            localColCache.removeSongsFromAll(modCollList);
        }
    }

    /**
     * Video counterpart: only items with isLocal() true are removed, and only from the favourites
     * cache.
     */
    private static void removeLocalVideosFromCaches(List<VideoFile> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<Item> modItems = new ArrayList<>();
        for (Video video : list) {
            if (!video.isLocal()) {
                continue;
            }
            modItems.add(video);
        }
        if (modItems.size() == 0) {
            return;
        }
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache != null) {
            favoriteCache.removeItems(modItems);
        }
    }

    /**
     * Wraps one episode in a list so it takes the same path as deleteEpisodes.
     */
    public static void deleteEpisode(@NonNull final Activity activity, @NonNull final Episode episode) {
        List<Episode> episodes = new ArrayList<>(1);
        episodes.add(episode);
        deleteEpisodes(activity, episodes);
    }

    /**
     * Episodes never use the system dialog: files are deleted on the io scheduler and one toast is
     * shown on the main thread.
     */
    public static void deleteEpisodes(@NonNull final Activity activity, @NonNull final List<Episode> episodeList) {
        buildEpisodeDeleteObservable(episodeList).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                    }

                    @Override
                    public void onComplete() {
                        ToastUtils.showToastResId(R.string.deleted_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToastResId(R.string.delete_sdcard_file_fail);
                    }
                });
    }


    /**
     * Single external song: batch false with null localIds makes handleDeleteResult skip local
     * deletion and show its own toast.
     */
    private static void deleteMusicWithSystemConfirm(@NonNull final BaseActivity activity,
                                              @NonNull final MusicFile musicFile) {
        if (musicFile == null) {
            return;
        }
        DeleteRequest deleteRequest = new DeleteRequest();
        deleteRequest.batch = false;
        deleteRequest.localIds=null;
        deleteRequest.systemIds= Collections.singletonList(musicFile.getMusicID());
        // The request must be on the activity before the dialog opens, since handleDeleteResult
        // finds it only there.
        activity.setDeleteRequest(deleteRequest);
        requestMediaStoreDelete(activity, Collections.singletonList(musicFile));
    }

    /**
     * Maps the songs to their URI strings and tags the dialog with the music request code.
     */
    private static void requestMediaStoreDelete(@NonNull final BaseActivity activity,
                                                @NonNull final List<MusicFile> musicFiles) {
        List<String> uriStrs = new ArrayList<>();
        for (MusicFile music : musicFiles) {
            uriStrs.add(music.getUriStr());
        }
        requestMediaStoreDelete(activity, uriStrs, REQUEST_CODE_DELETE_MUSIC);
    }

    /** The system delete dialog for media-store entries; its result comes back under requestCode. */
    private static void requestMediaStoreDelete(@NonNull final BaseActivity activity,
                                                @NonNull final List<String> uriStrs, int requestCode) {
        // Any exception while parsing, building or launching the request clears the stored request
        // and shows the failure toast.
        try {
            boolean isActivityError=activity==null||activity.isFinishing();
            boolean isParamError=uriStrs==null||uriStrs.isEmpty();
            // On a finishing activity or no URIs it returns silently, with the stored request left
            // as it was.
            if (isActivityError||isParamError) {
                return;
            }

            List<Uri> urisToDelete = new ArrayList<>();
            for (String uriStr : uriStrs) {
                urisToDelete.add(Uri.parse(uriStr));
            }

            // The returned PendingIntent opens the system confirmation dialog; once the user
            // approves, the system itself deletes those media items.
            PendingIntent editPi = MediaStore.createDeleteRequest(
                    activity.getContentResolver(),
                    urisToDelete
            );

            // The outcome reaches the activity's result callback under requestCode, the value
            // handleDeleteResult matches; no fill-in intent and zero flags are passed.
            activity.startIntentSenderForResult(
                    editPi.getIntentSender(),
                    requestCode,
                    null,
                    0, 0, 0
            );

        } catch (Exception e) {
            if (null != activity) {
                activity.setDeleteRequest(null);
            }
            ToastUtils.showToastResId(R.string.delete_sdcard_file_fail);
        }
    }

    /**
     * Deletes one non-external song off the main thread. If the song is no longer in
     * DownloadCacheManager the list stays null, deleteMusicFilesFromDisk returns true, and the
     * success toast still shows.
     */
    private static void deleteMusicFromDevice(@NonNull final Context context, @NonNull final MusicFile musicFile) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> emitter) throws Exception {
                MusicFile fileToDelete = DownloadCacheManager.getInstance().getMusic(musicFile.getMusicID());
                List<MusicFile> musicFileList = null;
                if (fileToDelete != null) {
                    musicFileList = new ArrayList<>(1);
                    musicFileList.add(fileToDelete);
                }
                // Only completion or error is emitted here; the observer ignores onNext.
                if (deleteMusicFilesFromDisk(musicFileList)) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("Delete failed."));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(Integer value) {}

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToastResId(R.string.delete_sdcard_file_fail);
                    }

                    @Override
                    public void onComplete() {
                        ToastUtils.showToastResId(R.string.deleted_success);
                    }
                });
    }

    /**
     * External songs on scoped storage need the system dialog; all others are deleted directly.
     */
    public static void deleteMusic(@NonNull final BaseActivity activity, @NonNull final MusicFile musicFile) {
        if (isExternalMusic(musicFile)) {
            deleteMusicWithSystemConfirm(activity, musicFile);
        } else {
            deleteMusicFromDevice(activity, musicFile);
        }
    }

    /**
     * Cold Observable: nothing runs until subscription, then the work runs on the io scheduler.
     * Items missing from DownloadCacheManager are skipped. It emits the count of resolved files
     * and completes, or errors if any existing file failed to delete; even then the other files
     * and their records are already processed.
     */
    private static Observable<Integer> buildMusicDeleteObservable(@NonNull final List<MusicFile> musicFiles) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> emitter) throws Exception {
                List<MusicFile> musicFileList = new ArrayList<>(musicFiles.size());
                for (Music music : musicFiles) {
                    MusicFile file = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
                    if (file == null) {
                        continue;
                    }
                    musicFileList.add(file);
                }
                if (deleteMusicFilesFromDisk(musicFileList)) {
                    emitter.onNext(musicFileList.size());
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("Delete failed."));
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Splits songs into external and other. With no external songs, including an empty list, the
     * rest are deleted at once. Otherwise the dialog is shown and the others wait for
     * handleDeleteResult; e.g. 2 local and 1 external give localIds of 2, systemIds of 1 and a
     * dialog for one URI.
     */
    public static void deleteMusicList(@NonNull final BaseActivity activity, @NonNull final List<MusicFile> musicList) {
        List<MusicFile> localFiles=new ArrayList<>();
        List<MusicFile> externalFiles=new ArrayList<>();
        for (MusicFile musicFile: musicList){
            if(isExternalMusic(musicFile)){
                externalFiles.add(musicFile);
            }else{
                localFiles.add(musicFile);
            }
        }
        if(externalFiles.isEmpty()){
            //local
            buildMusicDeleteObservable(localFiles)
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(Integer integer) {
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.showToastResId(R.string.deleted_success);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToastResId(R.string.delete_sdcard_file_fail);
                        }
                    });
        }else{
            //external, mix/all/none
            List<String> localStrIdList=new ArrayList<>(localFiles.size());
            for (MusicFile musicFile: localFiles){
                localStrIdList.add(musicFile.getMusicID());
            }
            List<String> extStrIdList=new ArrayList<>(externalFiles.size());
            for (MusicFile musicFile: externalFiles){
                extStrIdList.add(musicFile.getMusicID());
            }
            // batch true tells handleDeleteResult to delete the localIds after the dialog, even
            // when that list is empty.
            DeleteRequest deleteRequest = new DeleteRequest();
            deleteRequest.batch = true;
            deleteRequest.localIds=localStrIdList;
            deleteRequest.systemIds=extStrIdList;
            // Stored before the dialog so the result handler can find it.
            activity.setDeleteRequest(deleteRequest);
            requestMediaStoreDelete(activity,externalFiles);
        }
    }

    /**
     * Video counterpart of buildMusicDeleteObservable: resolves by video id, skips uncached items,
     * and emits the count or an error.
     */
    private static Observable<Integer> buildVideoDeleteObservable(@NonNull final List<VideoFile> videoFiles) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> emitter) throws Exception {
                List<VideoFile> videoFileList = new ArrayList<>(videoFiles.size());
                for (Video video : videoFiles) {
                    VideoFile file = DownloadCacheManager.getInstance().getVideo(video.getVideoID());
                    if (file == null) {
                        continue;
                    }
                    videoFileList.add(file);
                }
                if (deleteVideoFilesFromDisk(videoFileList)) {
                    emitter.onNext(videoFileList.size());
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("Delete failed."));
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private static boolean isExternalMusic(MusicFile musicFile) {
        String uriExternalStr = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        String uriStr = musicFile.getUriStr() !=null? musicFile.getUriStr():"";
        return StorageHelper.isScopedStorage() && uriStr.startsWith(uriExternalStr);
    }

    /**
     * Same test as isExternalMusic against the external video collection URI.
     */
    private static boolean isExternalVideo(VideoFile videoFile) {
        String uriExternalStr = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        String uriStr = videoFile.getUriStr() !=null? videoFile.getUriStr():"";
        return StorageHelper.isScopedStorage() && uriStr.startsWith(uriExternalStr);
    }

    /**
     * Same split as deleteMusicList, but the URI strings are built here and the dialog is tagged
     * with the video request code.
     */
    public static void deleteVideoList(@NonNull final BaseActivity activity, @NonNull final List<VideoFile> videoList) {
        List<VideoFile> localFiles=new ArrayList<>();
        List<VideoFile> externalFiles=new ArrayList<>();
        for (VideoFile videoFile: videoList){
            if(isExternalVideo(videoFile)){
                externalFiles.add(videoFile);
            }else{
                localFiles.add(videoFile);
            }
        }
        if(externalFiles.isEmpty()){
            //local
            buildVideoDeleteObservable(localFiles)
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(Integer integer) {
                        }

                        @Override
                        public void onComplete() {
                            ToastUtils.showToastResId(R.string.deleted_success);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToastResId(R.string.delete_sdcard_file_fail);
                        }
                    });
        }else{
            //external, mix/all/none
            List<String> localStrIdList=new ArrayList<>();
            for (VideoFile videoFile: localFiles){
                localStrIdList.add(videoFile.getVideoID());
            }
            List<String> extStrIdList=new ArrayList<>();
            for (VideoFile videoFile: externalFiles){
                extStrIdList.add(videoFile.getVideoID());
            }
            DeleteRequest deleteRequest = new DeleteRequest();
            deleteRequest.batch = true;
            deleteRequest.localIds=localStrIdList;
            deleteRequest.systemIds=extStrIdList;
            activity.setDeleteRequest(deleteRequest);
            List<String> uriStrs = new ArrayList<>();
            for (VideoFile videoFile : externalFiles) {
                uriStrs.add(videoFile.getUriStr());
            }
            // The video request code makes handleDeleteResult run the video cache cleanup and
            // deleteVideoFiles.
            requestMediaStoreDelete(activity, uriStrs, REQUEST_CODE_DELETE_VIDEO);
        }
    }

    /**
     * Deletes the downloaded files of the episodes and removes them from the caches.
     *
     * @param episodeList The episodes to be processed
     * @return false if an existing file could not be deleted.
     */
    private static boolean deleteEpisodeFiles(List<Episode> episodeList) {

        // A null or empty list counts as success with nothing touched.
        if (episodeList == null || episodeList.size() == 0) {
            return true;
        }
        List<Episode> deletedEpisodes = new ArrayList<>();
        List<DownloadFile> downloadFiles = new ArrayList<>();
        boolean success = true;
        PlaybackStats episodeCacheChangedData = new PlaybackStats();
        for (Episode episode : episodeList) {
            try {
                // A missing file counts as deleted. Only a failed delete() of an existing file
                // sets success to false, and that episode stays in the cache. An exception, such
                // as from a null path, skips the episode without marking failure.
                File file = new File(episode.getFilePath());
                if (file.exists()) {
                    if (!file.delete()) {
                        success = false;
                        continue;
                    }
                }

                // One increment per episode removed, carried in the broadcast below.
                episodeCacheChangedData.incrementRetryCount();

                deletedEpisodes.add(episode);
                // Any pending download record for the episode, matched by id and the "EPISODE"
                // type, is collected for processBatch.
                DownloadFile pendingEpisodeDownloadFile = DownloadManager.getInstance().findPendingFile(episode.getEpisodeID(), "EPISODE");
                if (pendingEpisodeDownloadFile != null) {
                    downloadFiles.add(pendingEpisodeDownloadFile);
                }

            } catch (Exception ex) {
                continue;
            }
        }
        // Called even when no records were collected.
        DownloadManager.getInstance().processBatch(downloadFiles);

        DownloadCacheManager.getInstance().removeEpisodes(deletedEpisodes);



        // Broadcasts only when at least one episode was removed.
        if (deletedEpisodes.size() > 0) {
            LocalCacheBroadcaster.postEpisodeCacheChanged(episodeCacheChangedData);
        }
        return success;
    }


    /**
     * Deletes music files together with their download records and removes them from the caches.
     *
     * @param musicFileList The music files to be deleted.
     * @return false if an existing file could not be deleted.
     */
    private static boolean deleteMusicFilesFromDisk(List<MusicFile> musicFileList) {

        // A null or empty list counts as success with nothing touched.
        if (musicFileList == null || musicFileList.size() == 0) {
            return true;
        }
        List<MusicFile> mModify = new ArrayList<>();
        List<DownloadFile> downloadFiles = new ArrayList<>();

        PlaybackStats musicCacheChangedData = new PlaybackStats();
        boolean success = true;
        for (MusicFile musicFile : musicFileList) {
            try {
                // As with episodes, a missing file counts as deleted, while a failed delete()
                // marks failure and leaves the song cached.
                File file = new File(musicFile.getFilePath());
                if (file.exists()) {
                    if (!file.delete()) {
                        success = false;
                        continue;
                    }
                }
                // isPlatform() picks which counter the broadcast data gets for this song.
                if (musicFile.isPlatform()) {
                    musicCacheChangedData.incrementVideoPlays();
                } else {
                    musicCacheChangedData.incrementShareCount();
                }
                mModify.add(musicFile);

                // Pending download record matched by id and the "MUSIC" type.
                DownloadFile pendingSongDownloadFile = DownloadManager.getInstance().findPendingFile(musicFile.getMusicID(), "MUSIC");
                if (pendingSongDownloadFile != null) {
                    downloadFiles.add(pendingSongDownloadFile);
                }

                // The record found by item id is also handled. If its path equals the pending
                // record's, changeToOldData() is called on it first. It goes to processBatch only
                // when its file is gone or was deleted now.
                DownloadFile downloadFile = DownloadManager.getInstance().getFileByItemId(musicFile.getMusicID());
                if (downloadFile != null) {
                    if (pendingSongDownloadFile != null) {
                        if (TextUtils.equals(pendingSongDownloadFile.getDownloadedFilePath(), downloadFile.getDownloadedFilePath())) {
                            downloadFile.changeToOldData();
                        }
                    }
                    File downloadFileItem = new File(downloadFile.getDownloadedFilePath());
                    boolean deleted = true;
                    if (downloadFileItem.exists()) {
                        deleted = downloadFileItem.delete();
                    }
                    if (deleted) {
                        downloadFiles.add(downloadFile);
                    }
                }
            } catch (Exception ex) {
                continue;
            }
        }
        // Order: download records first, then the download cache, then the other caches, then one
        // broadcast.
        DownloadManager.getInstance().processBatch(downloadFiles);
        DownloadCacheManager.getInstance().removeMusicFiles(mModify);
        removeLocalMusicFromCaches(mModify);

        if (mModify.size() > 0) {
            LocalCacheBroadcaster.postMusicCacheChanged(musicCacheChangedData);
        }
        return success;
    }

    /**
     * Delete local video files.
     *
     * @param videoFiles The video files to be deleted.
     * @return false if an existing file could not be deleted.
     */
    private static boolean deleteVideoFilesFromDisk(List<VideoFile> videoFiles) {

        // Unlike the music path there is no null or empty guard here: an empty list returns true,
        // and the list must be non-null.
        List<VideoFile> deleteList = new ArrayList<>();
        List<DownloadFile> downloadFiles = new ArrayList<>();
        boolean success = true;
        PlaybackStats videoCacheChangedData = new PlaybackStats();
        for (VideoFile vdo : videoFiles) {
            try {
                File file = new File(vdo.getFilePath());
                if (file.exists()) {
                    if (!file.delete()) {
                        success = false;
                        continue;
                    }
                }

                // isPlatform() picks which counter the broadcast data gets for this video.
                if (vdo.isPlatform()) {
                    videoCacheChangedData.incrementReplayCount();
                } else {
                    videoCacheChangedData.incrementAdClickCount();
                }

                deleteList.add(vdo);
                DownloadFile pendingVideoDownloadFile = DownloadManager.getInstance().findPendingFile(vdo.getVideoID(), "VIDEO");
                if (pendingVideoDownloadFile != null) {
                    downloadFiles.add(pendingVideoDownloadFile);
                }
                // Same record handling as for music: if the paths match, changeToOldData() is
                // called first, and the record is batched only once its file is gone.
                DownloadFile downloadFile = DownloadManager.getInstance().getFileByItemId(vdo.getVideoID());
                if (downloadFile != null) {
                    if (pendingVideoDownloadFile != null) {
                        if (TextUtils.equals(pendingVideoDownloadFile.getDownloadedFilePath(), downloadFile.getDownloadedFilePath())) {
                            downloadFile.changeToOldData();
                        }
                    }
                    File downloadFileItem = new File(downloadFile.getDownloadedFilePath());
                    boolean deleted = true;
                    if (downloadFileItem.exists()) {
                        deleted = downloadFileItem.delete();
                    }
                    if (deleted) {
                        downloadFiles.add(downloadFile);
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }
        // Records, then the download cache, then favourites, then the broadcast if anything was
        // removed.
        DownloadManager.getInstance().processBatch(downloadFiles);
        DownloadCacheManager.getInstance().removeVideos(deleteList);

        removeLocalVideosFromCaches(deleteList);
        if (deleteList.size() > 0) {
            LocalCacheBroadcaster.postVideoCacheChanged(videoCacheChangedData);
        }
        return success;
    }


    /**
     * Episode counterpart of buildMusicDeleteObservable, resolving each episode through
     * DownloadCacheManager.getEpisode.
     */
    private static Observable<Integer> buildEpisodeDeleteObservable(@NonNull final List<Episode> episodeList) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Integer> emitter) throws Exception {
                List<Episode> newEpisodeList = new ArrayList<>(episodeList.size());
                for (Episode episode : episodeList) {
                    Episode newEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
                    if (newEpisode == null) {
                        continue;
                    }
                    newEpisodeList.add(newEpisode);
                }
                if (deleteEpisodeFiles(newEpisodeList)) {
                    emitter.onNext(newEpisodeList.size());
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("Delete failed."));
                }
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * These codes tell handleDeleteResult whether the dialog was for music or for video.
     */
    private static final int  REQUEST_CODE_DELETE_MUSIC = 1106;
    private static final int  REQUEST_CODE_DELETE_VIDEO = 1107;

    /**
     * Returns at once when no request is stored. Results under other request codes change nothing
     * and leave the stored request in place.
     */
    public static void handleDeleteResult(@NonNull BaseActivity activity,int requestCode, int resultCode,@Nullable Intent data) {
        DeleteRequest deleteRequest = activity.getDeleteRequest();
        if (deleteRequest == null) {
            return;
        }
        boolean isMusicDeleteRequest = REQUEST_CODE_DELETE_MUSIC==requestCode;
        boolean isVideoDeleteRequest = REQUEST_CODE_DELETE_VIDEO==requestCode;
        boolean confirmed=(Activity.RESULT_OK == resultCode);
        boolean batch=deleteRequest.batch;
        // A null localIds, set by the single-song path, counts the same as an empty list.
        boolean noLocal=deleteRequest.localIds==null||deleteRequest.localIds.isEmpty();
        if ( (isMusicDeleteRequest|| isVideoDeleteRequest) ) {

            // On RESULT_OK the system has already removed the media, so only the cache entries for
            // systemIds are dropped here; ids no longer cached are skipped.
            if(confirmed) {
                if (REQUEST_CODE_DELETE_MUSIC == requestCode) {
                    List<MusicFile> prepareDeletedMusicList = new ArrayList<>();
                    for (String id : deleteRequest.systemIds) {
                        MusicFile musicFile = DownloadCacheManager.getInstance().getMusic(id);
                        if (musicFile != null) {
                            prepareDeletedMusicList.add(musicFile);
                        }
                    }
                    DownloadCacheManager.getInstance().removeMusicFiles(prepareDeletedMusicList);

                    removeLocalMusicFromCaches(prepareDeletedMusicList);
                    PlaybackStats musicCacheChangedData = new PlaybackStats();
                    // One increment no matter how many songs were removed.
                    musicCacheChangedData.incrementShareCount();
                    LocalCacheBroadcaster.postMusicCacheChanged(musicCacheChangedData);


                } else {
                    List<VideoFile> prepareDeletedVideoList = new ArrayList<>();
                    for (String id : deleteRequest.systemIds) {
                        VideoFile videoFile = DownloadCacheManager.getInstance().getVideo(id);
                        if (videoFile != null) {
                            prepareDeletedVideoList.add(videoFile);
                        }
                    }
                    DownloadCacheManager.getInstance().removeVideos(prepareDeletedVideoList);

                    removeLocalVideosFromCaches(prepareDeletedVideoList);

                    PlaybackStats videoCacheChangedData = new PlaybackStats();
                    // One increment no matter how many videos were removed.
                    videoCacheChangedData.incrementAdClickCount();
                    LocalCacheBroadcaster.postVideoCacheChanged(videoCacheChangedData);
                }
            }

            // Local files are deleted whether or not the user confirmed; confirmed only changes
            // the toast text, and deleteMusicFiles or deleteVideoFiles clears the request.
            if (batch && !noLocal) {//local and external files, delete the local ones now
                deleteRequest.confirmed = confirmed;
                if (REQUEST_CODE_DELETE_MUSIC == requestCode) {
                    deleteMusicFiles(activity,deleteRequest);
                } else {
                    deleteVideoFiles(activity,deleteRequest);
                }
            } else {
                //for external or local
                activity.setDeleteRequest(null);
                // Single-item or all-external requests end here: the request is cleared and the
                // toast reflects the dialog result alone.
                ToastUtils.postToastText(confirmed ?
                        activity.getString(R.string.deleted_success):
                        activity.getString(R.string.delete_failed_by_user_cancel)
                );
            }
        }
    }
}
