/*
 * Prefetches offline ads at most once a day for each host environment, so they can be shown later
 * from local storage. cacheOfflineAds walks the configured ad spaces, and addSpaceAds and
 * addOfflineAds turn eligible placements and scenes into OfflineAdBean entries keyed by
 * buildCacheKey. fetchPlacements requests a native ad for each entry. Once every request has
 * answered, downloadAds fetches each ad's resource file and cover image, then stores the ad JSON
 * in preferences under its cache key. The static downloadingUrls list is shared state across these
 * steps and their callbacks: it is reset at the start of a run, created when the last response
 * arrives, and holds the resource keys of downloads in progress. The preload methods only ask
 * AdcManager to start caching named spaces.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.bean.CpAdScene;
import com.obrerel.biz.adc.bean.OfflineAdBean;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.Md5Utils;
import com.obrerel.lib.util.StringUtils;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.ApiRequestHelper;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.cache.FileCrypto;
import app.download.DownloadListener;
import app.download.Downloader;
import app.image.ImageLoader;
import app.net.ErrorObserver;
import app.net.HostConfig;
import prefs.PreferenceUtils;
import app.rx.Schedulers;

public class OfflineAdManager {
    /**
     * Resource keys are the MD5 of the resource URL, with "_3" added for non-audio material type
     * 3. The list is null from the start of a run until fetchPlacements creates it, and
     * downloadAds uses it without a null check.
     */
    private static List<String> downloadingUrls;

    /**
     * For lite-play-audio, each scene allowing offline ads yields one entry keyed by placement and
     * its min/max ad time, and the first entry for a key is kept. For example, placement P1 with
     * times 15 and 30 gives "lite-play-audio_@_P1_@_15_@_30".
     */
    private static void addOfflineAds(Map<String, OfflineAdBean> offlineAdMap, String spaceName, List<AdScene> adScenes, AdPlacement adPlacement) {
        if ("lite-play-audio".equals(spaceName)) {
            for (AdScene adScene : adScenes) {
                if (adScene.canUseOfflineAd()) {
                    int minAdTime = adScene.getMinAdTime();
                    int maxAdTime = adScene.getMaxAdTime();
                    String adCacheKey = buildCacheKey(spaceName, adPlacement.getPlacementID(), minAdTime, maxAdTime);
                    if (!offlineAdMap.containsKey(adCacheKey)) {
                        offlineAdMap.put(adCacheKey, new OfflineAdBean(adCacheKey, adPlacement, minAdTime, maxAdTime));
                    }
                }
            }
        } else {
            // For other spaces, the key ignores placement and times, so there is one entry per
            // space, and a later put replaces an earlier one. adScenes is not read here, so it may
            // be null.
            String adCacheKey = buildCacheKey(spaceName, adPlacement.getPlacementID(), 0, 0);
            offlineAdMap.put(adCacheKey, new OfflineAdBean(adCacheKey, adPlacement, 0, 0));
        }
    }

    public static void cacheOfflineAds() {
        Map<String, AdSpace> spacesMap = AdcManager.getInstance().getSpaces();
        if (spacesMap == null || spacesMap.isEmpty()) {
            return;
        }
        // A separate timestamp key per non-zero environment lets each environment run its own
        // daily refresh.
        int env = HostConfig.environment;
        String cacheKey = "offline_ad_cache_time";
        if (env != 0) {
            cacheKey += HostConfig.environment;
        }
        // offline ads are refreshed at most once a day
        if (DateUtils.isToday(PreferenceUtils.getLong(cacheKey, 0))) {
            return;
        }
        // The timestamp is stored before any request is made, so a run that fails is not retried
        // until the next day.
        PreferenceUtils.putLong(cacheKey, System.currentTimeMillis());
        Thread.currentThread().getName();
        // Drops the list from any earlier run; fetchPlacements creates a new one once all
        // responses are in.
        downloadingUrls = null;
        Map<String, OfflineAdBean> offlineAdMap = new HashMap<>();
        for (AdSpace adSpace : spacesMap.values()) {
            if (adSpace == null) {
                continue;
            }
            addSpaceAds(offlineAdMap, adSpace);
        }
        if (!offlineAdMap.isEmpty()) {
            fetchPlacements(offlineAdMap);
        }
    }

    /**
     * For lite-play-audio, the first space placement is used for the space scenes and for the
     * scenes of every CP scene. Other spaces qualify only when canUseOfflineAd holds and a
     * placement whose source is "BP" exists, and the first such placement wins.
     */
    private static void addSpaceAds(Map<String, OfflineAdBean> offlineAdMap, AdSpace adSpace) {
        String spaceName = adSpace.getSpaceName();
        AdPlacement adPlacement = null;
        List<AdScene> adScenes = null;
        if ("lite-play-audio".equals(spaceName)) {
            List<AdPlacement> placements = adSpace.getPlacements();
            if (placements == null || placements.isEmpty()) {
                return;
            }
            adPlacement = placements.get(0);
            List<AdScene> scenes = adSpace.getScenes();
            if (scenes != null && !scenes.isEmpty()) {
                adScenes = scenes;
            }
            if (null != adScenes && !adScenes.isEmpty()) {
                addOfflineAds(offlineAdMap, spaceName, adScenes, adPlacement);
            }
            List<CpAdScene> cpAdScenes = adSpace.getCpScenes();
            if (cpAdScenes == null || cpAdScenes.isEmpty()) {
                return;
            }
            for (CpAdScene cpAdScene : cpAdScenes) {
                if (cpAdScene != null) {
                    List<AdScene> cpScenes = cpAdScene.getScenes();
                    if (cpScenes != null && !cpScenes.isEmpty()) {
                        addOfflineAds(offlineAdMap, spaceName, cpScenes, adPlacement);
                    }
                }
            }
        } else if (adSpace.canUseOfflineAd()) {
            boolean hasBPSource = false;
            // The anchor space keeps its placements per scene, so scenes are scanned in order and
            // the search stops at the first "BP" placement found.
            if ("lite-anchor".equals(adSpace.getSpaceName())) {
                List<AdScene> anchorScenes = adSpace.getScenes();
                if (anchorScenes == null || anchorScenes.isEmpty()) {
                    return;
                }
                for (AdScene adScene : anchorScenes) {
                    List<AdPlacement> placements = adScene.getPlacements();
                    if (placements == null || placements.isEmpty()) {
                        continue;
                    }
                    for (AdPlacement placement : placements) {
                        if ("BP".equals(placement.getSource())) {
                            hasBPSource = true;
                            adPlacement = placement;
                            break;
                        }
                    }
                    if (hasBPSource) {
                        break;
                    }
                }
            } else {
                List<AdPlacement> placements = adSpace.getPlacements();
                if (placements == null || placements.isEmpty()) {
                    return;
                }
                for (AdPlacement placement : placements) {
                    if ("BP".equals(placement.getSource())) {
                        adPlacement = placement;
                        hasBPSource = true;
                        break;
                    }
                }
            }
            // Spaces without a "BP" placement add nothing.
            if (!hasBPSource) {
                return;
            }
            addOfflineAds(offlineAdMap, spaceName, adScenes, adPlacement);
        }
    }

    /**
     * Entries without an ad bean, or with VAST audio, are skipped. Material type 1 needs its
     * resource URL, which serves as the cover. Types 2 and 3 need both a cover and a resource URL.
     * Any other type stays invalid and is skipped.
     */
    private static void downloadAds(Map<String, OfflineAdBean> offlineAdMap) {
        Gson gson = new Gson();
        Set<Map.Entry<String, OfflineAdBean>> entrySet = offlineAdMap.entrySet();
        for (Map.Entry<String, OfflineAdBean> entry : entrySet) {
            String adCacheKey = entry.getKey();
            OfflineAdBean offlineAd = entry.getValue();
            BPAdNativeInfo bpAdNativeInfo = offlineAd.getBpAdNativeInfo();
            BPAdNativeInfo.BPAdBean bpAdBean;
            if (bpAdNativeInfo != null) {
                bpAdBean = bpAdNativeInfo.getAdBean();
            } else {
                bpAdBean = null;
            }
            if (bpAdBean == null || bpAdBean.isVastAudio()) {
                continue;
            }
            int materialType = bpAdBean.getMaterialType();
            String coverImageUrl = null;
            String resourceUrl = null;
            boolean isInValid = true;
            if (materialType == 1) {
                coverImageUrl = bpAdBean.getResourceURL();
                isInValid = TextUtils.isEmpty(coverImageUrl);
            } else if (materialType == 2 || materialType == 3) {
                coverImageUrl = bpAdBean.getMaterialCoverUrl();
                resourceUrl = bpAdBean.getResourceURL();
                isInValid = TextUtils.isEmpty(coverImageUrl) || TextUtils.isEmpty(resourceUrl);
            }
            if (isInValid) {
                continue;
            }
            // When the stored ad has the same resource and cover URLs, its local path is carried
            // over onto the fresh ad data and saved, with no download.
            String adJson = PreferenceUtils.getString(adCacheKey, null);
            if (!TextUtils.isEmpty(adJson)) {
                OfflineAdBean localOfflineAd = gson.fromJson(adJson, OfflineAdBean.class);
                BPAdNativeInfo localBpAdNativeInfo = localOfflineAd.getBpAdNativeInfo();
                BPAdNativeInfo.BPAdBean localBpAdBean = localBpAdNativeInfo.getAdBean();
                if (TextUtils.equals(localBpAdBean.getResourceURL(), bpAdBean.getResourceURL()) && TextUtils.equals(localBpAdBean.getMaterialCoverUrl(), bpAdBean.getMaterialCoverUrl())) {
                    bpAdBean.setLocalPath(localBpAdBean.getLocalPath());
                    localBpAdNativeInfo.setAd(bpAdNativeInfo.getAd());
                    localBpAdNativeInfo.setAdBean(bpAdBean);
                    PreferenceUtils.putString(adCacheKey, gson.toJson(localOfflineAd));//更新缓存的ad json串
                    continue;
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("start download offline ad, adCacheKey = ").append(adCacheKey).append(", materialCoverUrl = ").append(coverImageUrl).append(", resourceUrl = ").append(resourceUrl);
            String playableMD5 = null;
            String resourcePath = null;
            File resFile = null;
            boolean isLocalResourceExist = true;
            // Only types 2 and 3 have a resourceUrl here. For type 1, isLocalResourceExist stays
            // true, so only the cover image is loaded.
            if (!TextUtils.isEmpty(resourceUrl)) {
                isLocalResourceExist = false;
                playableMD5 = Md5Utils.md5(resourceUrl);
                // The suffix gives a type 3 resource used by a non-audio space a different file
                // from the same URL used by lite-play-audio. The audio file gets a footer appended
                // after download, and the two copies never share one file.
                if (materialType == 3 && !adCacheKey.startsWith("lite-play-audio")) {
                    playableMD5 += ("_" + materialType);
                }
                // Another entry is already fetching this file. This entry is not saved now, but
                // may be updated by that download's callback, which shares the path with matching
                // entries.
                if (downloadingUrls.contains(playableMD5)) {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append("download offline ad failed, because this resourceUrl is downloading :").append(resourceUrl);
                    continue;
                }
                downloadingUrls.add(playableMD5);
                resourcePath = CacheFiles.getAdFile(playableMD5);
                resFile = new File(resourcePath);
                // An existing file counts as complete, because downloads are renamed into this
                // path only after they finish.
                isLocalResourceExist = resFile.exists();
            }
            // This is null for type 1, which sends the callback down its single-entry branch.
            String resourceKey = playableMD5;
            final BPAdNativeInfo.BPAdBean finalBpAdBean = bpAdBean;
            final String finalResourcePath = resourcePath;
            final Gson finalGson = gson;
            final Set<Map.Entry<String, OfflineAdBean>> finalEntrySet = entrySet;
            final String finalResourceUrl = resourceUrl;
            String finalCoverImageUrl = coverImageUrl;
            // On success, the callback saves this entry with the local path. For resource
            // downloads, it also saves other entries that share the resource. Success or not, it
            // then releases the resource key so the URL is no longer treated as in flight.
            DownlinkCallback callback = new DownlinkCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        if (TextUtils.isEmpty(resourceKey)) {
                            // With no resource file, finalResourcePath is null, so the stored
                            // local path is null.
                            finalBpAdBean.setLocalPath(finalResourcePath);
                            PreferenceUtils.putString(adCacheKey, finalGson.toJson(offlineAd));
                            StringBuilder sb = new StringBuilder();
                            sb.append("download offline ad ended, success = true, adCacheKey = ").append(adCacheKey);
                        } else {
                            // the downloaded resource is shared by every offline ad that uses the same resource url
                            for (Map.Entry<String, OfflineAdBean> tmpEntry : finalEntrySet) {
                                String tmpAdCacheKey = tmpEntry.getKey();
                                // The current key saves its own bean; other keys take the path
                                // only when isTheSameResource matches and they use the same file.
                                if (TextUtils.equals(tmpAdCacheKey, adCacheKey)) {
                                    finalBpAdBean.setLocalPath(finalResourcePath);
                                    PreferenceUtils.putString(adCacheKey, finalGson.toJson(offlineAd));
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("download offline ad ended, success = true, adCacheKey = ").append(adCacheKey);
                                    continue;
                                }
                                OfflineAdBean otherOfflineAd = tmpEntry.getValue();
                                if (otherOfflineAd != null && otherOfflineAd.isTheSameResource(finalResourceUrl)
                                        && TextUtils.equals(resourceKey, resourceKeyOf(tmpAdCacheKey, otherOfflineAd, finalResourceUrl))) {
                                    otherOfflineAd.setLocalResourcePath(finalResourcePath);
                                    PreferenceUtils.putString(tmpAdCacheKey, finalGson.toJson(otherOfflineAd));
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("download offline ad ended, success = true, other same resourceUrl, adCacheKey = ").append(tmpAdCacheKey);
                                }
                            }
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append("download offline ad ended, success = false, adCacheKey = ").append(adCacheKey);
                    }
                    if (downloadingUrls != null && !TextUtils.isEmpty(resourceKey)) {
                        downloadingUrls.remove(resourceKey);
                    }
                }
            };
            // Cover values that are not full URLs are expanded to media URLs before loading.
            if (!StringUtils.isUrl(finalCoverImageUrl)) {
                finalCoverImageUrl = ItemCache.getInstance().buildMediaUrl(finalCoverImageUrl);
            }
            if (isLocalResourceExist) {
                loadImage(finalCoverImageUrl, callback);
            } else {
                // The file is downloaded under a ".temp" name and renamed only when saved. A
                // partial download therefore never sits at the final path that the exists() check
                // trusts.
                String playableFile = CacheFiles.getAdFile(playableMD5 + ".temp");
                final File finalResFile = resFile;
                final String finalCoverImageUrl1 = finalCoverImageUrl;
                Downloader.download(ItemCache.getInstance().buildMediaUrl(resourceUrl), playableFile, new DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long curr, long total) {
                    }

                    @Override
                    public void onSavedInIoThread() throws IOException {
                        if (!new File(playableFile).renameTo(finalResFile)) {
                            throw new IOException("Ad resource file rename failed");
                        }
                        // Only lite-play-audio type 3 files get the length footer tagged ".bps";
                        // this is why their key carries no suffix.
                        if (materialType == 3 && adCacheKey.startsWith("lite-play-audio")) {
                            FileCrypto.writeWithLengthFooter(finalResFile, "", ".bps");
                        }
                        // The cover is loaded only after the resource is in place, so a successful
                        // callback means both are ready.
                        loadImage(finalCoverImageUrl1, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("onError, adCacheKey = ").append(adCacheKey);
                        // Reporting failure still releases the resource key in the callback.
                        callback.onResult(false);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the resource key for another entry by the same rule as downloadAds. For example,
     * for URL u with type 3, an anchor entry gets md5(u) + "_3" and an audio entry gets md5(u).
     * Their keys differ, so these two never share a path.
     */
    private static String resourceKeyOf(String adCacheKey, OfflineAdBean offlineAd, String resourceUrl) {
        String key = Md5Utils.md5(resourceUrl);
        BPAdNativeInfo info = offlineAd.getBpAdNativeInfo();
        if (info != null && info.getAdBean() != null && info.getAdBean().getMaterialType() == 3
                && !adCacheKey.startsWith("lite-play-audio")) {
            key += "_3";
        }
        return key;
    }

    /**
     * For example, a non-audio space "lite-anchor" gives "lite-anchor_@__@_0_@_0", and in
     * environment 2 this becomes "lite-anchor_@__@_0_@_0_@_2".
     */
    public static String buildCacheKey(String spaceName, String placementId, int minTime, int maxTime) {
        String adCacheKey;
        if ("lite-play-audio".equals(spaceName)) {
            adCacheKey = spaceName + "_@_" + placementId + "_@_" + minTime + "_@_" + maxTime;
        } else {
            adCacheKey = spaceName + "_@__@_0_@_0";
        }
        int env = HostConfig.environment;
        if (env != 0) {
            adCacheKey += "_@_";
            adCacheKey += HostConfig.environment;
        }
        return adCacheKey;
    }

    /**
     * Posts to the main handler with a 1 s delay, then asks AdcManager to start caching the
     * interstitial and download-rewarded spaces.
     */
    public static void preloadRewardedAds() {
        MusicApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdcManager.getInstance().startCachingSpace("lite-play-interstitial");
                AdcManager.getInstance().startCachingSpace("lite-download-rewarded");
            }
        }, 1000);
    }

    /**
     * Starts caching the discover, scene-guide and playhome spaces, plus the startup space under
     * its cold or warm key. On a warm start, it also refreshes the anchor scene and schedules the
     * rewarded preload.
     */
    public static void preloadStartupAds(boolean isColdStart) {
        StringBuilder sb = new StringBuilder();
        sb.append("coldStart = ").append(isColdStart)
                .append(", Preload ad spaces: discover-music-1, library-playhome-1, startup");
        AdcManager.getInstance().startCachingSpace("lite-discover-music-1");
        AdcManager.getInstance().startCachingSpace("lite-scene-guide-rewarded");
        AdcManager.getInstance().startCachingSpace("lite-library-playhome-1");
        AdcManager.getInstance().startCachingKey("lite-startup", isColdStart ? "cold_start" : "warm_start");
        if (!isColdStart) {
            AnchorAdController.getInstance().refreshScene();
            preloadRewardedAds();
        }
    }

    /**
     * Sends one request per entry on the io scheduler. A shared one-element counter tallies
     * successes and failures alike. When it reaches the map size, the download list is created and
     * downloadAds runs once. For example, with 3 entries, 2 successes and 1 failure, whichever
     * response is third starts the downloads. If a request never answers, no downloads run.
     */
    private static void fetchPlacements(Map<String, OfflineAdBean> offlineAdMap) {
        final int[] counter = new int[1];
        for (Map.Entry<String, OfflineAdBean> entry : offlineAdMap.entrySet()) {
            OfflineAdBean offlineAd = entry.getValue();
            ApiRequestHelper.requestNativeAdOn(offlineAd.getAdPlacement().getPlacementID(), null,
                    offlineAd.getMinTime(), offlineAd.getMaxTime(), 1, 2, new ErrorObserver<BPAdNativeInfo>() {
                        @Override
                        protected void onData(BPAdNativeInfo bpAdNativeInfo) {
                            // A response without an ad is counted but leaves the bean without an ad.
                            counter[0]++;
                            if (null != bpAdNativeInfo && null != bpAdNativeInfo.getAd()) {
                                offlineAd.setBpAdNativeInfo(bpAdNativeInfo);
                            }
                            // The list is created here, right before downloadAds, which relies on
                            // it being non-null.
                            if (counter[0] == offlineAdMap.size()) {
                                downloadingUrls = new ArrayList<>(offlineAdMap.size());
                                downloadAds(offlineAdMap);
                            }
                        }

                        @Override
                        protected void onFailure(ResultException e) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("request getAdByPlacementID offline ad failed, adCacheKey = ").append(entry.getKey());
                            if (++counter[0] == offlineAdMap.size()) {
                                downloadingUrls = new ArrayList<>(offlineAdMap.size());
                                downloadAds(offlineAdMap);
                            }
                        }
                    }, Schedulers.io());
        }
    }

    /**
     * A cover URL ending in "gif", in any case, is loaded as an animated drawable; anything else
     * is loaded as a bitmap. Either path reports true when the image is ready and false when
     * loading fails, and a cleared load reports nothing. The URL must be non-null.
     */
    public static void loadImage(String coverImageUrl, DownlinkCallback callback) {
        if (coverImageUrl.toLowerCase(Locale.ROOT).endsWith("gif")) {
            ImageLoader.loadGifTarget(MusicApplication.getAppContext(), coverImageUrl, 0,
                    new CustomTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            callback.onResult(true);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            callback.onResult(false);
                        }
                    });
        } else {
            ImageLoader.loadBitmapPlaceholder(MusicApplication.getAppContext(), coverImageUrl, 0, new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    callback.onResult(false);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    callback.onResult(true);
                }
            });
        }
    }

    /**
     * Receives the final result for one entry, from the image load or from a failed resource
     * download.
     */
    public interface DownlinkCallback {
        void onResult(boolean success);
    }
}
