/*
 * Keeps a process-wide, in-memory pool of loaded ads so that a later request can reuse one instead
 * of loading again. Each ad is filed under a string key that buildCacheKey derives from the space,
 * the placement and, for audio ads, the scene's time window. Every lookup, count and insert
 * rebuilds that key, so putAd and pollAd only meet when they are given matching arguments. Lists
 * are first-in first-out and capped per key. pollAd discards invalid ads on its way to the first
 * valid one, while the count and has methods only inspect. clearActivityAds and removeCachedAds
 * drop whole keys, and only clearActivityAds also destroys the ads.
 */
package com.obrerel.biz.adc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.ui.play.MusicPlayerCoverActivity;

import ads.AdAdapter;
import app.ads.AdSpaceSizes;
import ads3.CollapsibleBannerHandler;
import app.ads.cache.AdCachingProcess;
import app.ads.ui.AdPlacement2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {

    /**
     * Maps a cache key to the ads stored under it. The oldest ad sits at index 0 because putAd
     * appends at the end and evicts from the front.
     */
    private final Map<String, ArrayList<AdAdapter>> adsByKey;

    /**
     * Per-key cap: putAd drops index 0 once a list holds 10 ads, so no list grows past 10.
     */
    private final int maxSize = 10;

    public static AdCache getInstance() {
        return AdCache.InstanceHolder.instance;
    }

    /**
     * Holder class: the single AdCache is built by JVM class initialization on the first
     * getInstance call, not when AdCache itself is loaded.
     */
    private static class InstanceHolder {
        private static final AdCache instance = new AdCache();
    }

    private AdCache() {
        adsByKey = new ConcurrentHashMap<>();
    }

    /**
     * Joins source, ad type, placement ID and fallback flag with underscores, then adds size and
     * scene details by format. For example, source GO, type native, ID 123 and fallback 2 give
     * GO_native_123_2, and a plain 320 by 50 banner placement adds _320x50. Adaptive, splash and
     * collapsible banners take their size from AdSpaceSizes for the space instead, and collapsible
     * banners also append the space name, so those keys differ between spaces.
     */
    private static String buildCacheKey(AdSpace adSpace, AdPlacement placement, AdScene adScene) {
        String spaceName = adSpace.getSpaceName();
        String adType = adSpace.getAdType(placement);
        StringBuilder sb = new StringBuilder();
        sb.append(placement.getSource())
                .append("_")
                .append(adType)
                .append("_")
                .append(placement.getPlacementID())
                .append("_")
                .append(placement.getFallback());
        final int format = placement.getFormat();
        if (format == AdPlacement.AD_FORMAT_BANNER) {
            sb.append("_").append(placement.getAdWidth()).append("x").append(placement.getAdHeight());
        } else if (format == AdPlacement.AD_FORMAT_INLINE_ADAPTIVE_BANNER
                || format == AdPlacement.AD_FORMAT_ANCHOR_ADAPTIVE_BANNER
                || format == AdPlacement.AD_FORMAT_SPLASH_BANNER
                || format == AdPlacement.AD_FORMAT_COLLAPSIBLE_BANNER) {
            int h = AdSpaceSizes.getAdWidth(spaceName);
            int v = AdSpaceSizes.getAdHeight(spaceName);
            sb.append("_")
                    .append(h)
                    .append("x")
                    .append(v);
            if (format == AdPlacement.AD_FORMAT_COLLAPSIBLE_BANNER) {
                sb.append("_").append(spaceName);
            }
        }

        // Audio ads with a scene also carry the scene's window, such as _15~30, so scenes with
        // different windows keep separate lists. With a null scene the suffix is left off, so that
        // key differs from any scene-bearing one.
        if (adScene != null && "audio".equals(adType)) {
            sb.append("_")
                    .append(adScene.getMinAdTime())
                    .append("~")
                    .append(adScene.getMaxAdTime());
        }
        return sb.toString();
    }

    private static void logCachedAd(AdAdapter ad) {
        String debugName = "";
        AdSpace space = ad.getInitialSpace();
        if (space != null) {
            debugName = "AdCache::get::SpaceName = " + space.getSpaceName() +
                    ", placementID = " + ad.getPlacement().getPlacementID();
        }
        if (ad instanceof AdPlacement2) {
            AdPlacement2 bpAd = (AdPlacement2) ad;
            BPAdNativeInfo.BPAdBean bpAdBean = bpAd.getAdBean();
            if (bpAdBean != null) {
                debugName += ", BpAdName = " + bpAdBean.getAdName() +
                        ", BPAdID =  " + bpAdBean.getAdID();
            }
        }
    }

    /**
     * True only for a key containing collapsible_banner while a MusicPlayerCoverActivity is
     * closing. An empty or null key never matches.
     */
    private boolean matchesActivityPlacement(Activity closingActivity, String placementCacheKey) {
        if (TextUtils.isEmpty(placementCacheKey)) {
            return false;
        }
        boolean isCollapsibleBanner = placementCacheKey.contains("collapsible_banner");
        return closingActivity instanceof MusicPlayerCoverActivity && isCollapsibleBanner;
    }

    /**
     * Resolves the space by name and checks its origin sources (adTypeCache 0) with no scene, so
     * for lite-anchor the space's own lists are used, not a scene's.
     */
    public boolean hasCachedAd(String space) {
        AdSpace adSpace = AdcManager.getInstance().getSpace(space);
        return hasAdInSources(adSpace, null, 0);
    }

    /**
     * 清除仅在当前Activity才能使用的广告缓存
     *
     * @param closingActivity 将要关闭的Activity
     */
    public void clearActivityAds(Activity closingActivity) {
        if (adsByKey.isEmpty()) {
            return;
        }
        // ConcurrentHashMap iterators support remove and do not throw on concurrent changes, so
        // entries can be dropped while the map is walked.
        Iterator<Map.Entry<String, ArrayList<AdAdapter>>> iterator = adsByKey.entrySet().iterator();
        // 只能在Activity中使用的广告直接从AdCache中删除且销毁
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<AdAdapter>> entry = iterator.next();
            if (entry == null) {
                continue;
            }
            if (!matchesActivityPlacement(closingActivity, entry.getKey())) {
                continue;
            }
            ArrayList<AdAdapter> ads = entry.getValue();
            if (ads != null && !ads.isEmpty()) {
                for (AdAdapter ad : ads) {
                    // 混入播放器的banner广告，当Activity关闭时，销毁广告及广告缓存
                    ad.destroy();
                }
                String msg = "界面关闭了，移除仅在当前Activity才能使用的广告缓存：" +
                        "activity is " + closingActivity.getClass().getSimpleName()
                        + ", removed cache ads = " + ads;
            }
            // The entry is dropped even when its list was null or empty, so the key disappears
            // either way.
            iterator.remove();
        }
    }

    /**
     * Removes, without destroying the ads, each entry whose key starts with label + "_" +
     * spaceName. Keys begin with the source, so label is matched against that first segment.
     */
    public synchronized void removeCachedAds(String spaceName, String label) {
        if (adsByKey.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, ArrayList<AdAdapter>>> iterator = adsByKey.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<AdAdapter>> entry = iterator.next();
            // Null or empty keys are skipped rather than removed.
            if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (entry.getKey().startsWith(label + "_" + spaceName)) {
                iterator.remove();
            }
        }
    }

    /**
     * Takes the oldest valid ad out of the list for this key. Every ad examined is removed:
     * invalid ones go to AdcManager.releaseProcess and the scan moves on. For example, [expired,
     * valid B, valid C] returns B and leaves [C]. Returns null for an unknown key, an empty list,
     * or when all ads were invalid, in which case the list is left empty.
     */
    public synchronized AdAdapter pollAd(AdSpace adSpace, AdPlacement adPlacement, AdScene adScene) {
        String cacheKey = buildCacheKey(adSpace, adPlacement, adScene);
        ArrayList<AdAdapter> ads = adsByKey.get(cacheKey);
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        Iterator<AdAdapter> iterator = ads.iterator();
        while (iterator.hasNext()) {
            AdAdapter cached = iterator.next();
            iterator.remove();
            if (!cached.isValid()) {
                AdcManager.getInstance().releaseProcess(cached);
                continue;
            }
            logCachedAd(cached);
            return cached;
        }
        StringBuilder log = new StringBuilder();
        log.append("AdCache::get::")
                .append(" ad is expired!")
                .append(" SpaceName = ").append(adSpace.getSpaceName())
                .append(", adSource = ").append(adPlacement.getSource())
                .append(", cached ad placementID = ").append(adPlacement.getPlacementID());
        return null;
    }

    /**
     * Counts valid ads over the placements that AdCachingProcess.selectPlacements picks for this
     * space, scene and request mode. Returns 0 for a null space or an empty cache.
     */
    public int countCachedAds(AdSpace adSpace, AdScene adScene, int requestMode) {
        if (adSpace == null || adsByKey.isEmpty()) {
            return 0;
        }
        List<AdPlacement> placements = AdCachingProcess.selectPlacements(adSpace, adScene, requestMode);
        return countCachedAdsFor(adSpace, adScene, placements);
    }

    /**
     * Sums countCachedAd per placement, so a placement listed twice is counted twice.
     */
    public int countCachedAdsFor(AdSpace adSpace, AdScene adScene, List<AdPlacement> placements) {
        if (adSpace == null || adsByKey.isEmpty() || placements == null || placements.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (AdPlacement placement : placements) {
            count += countCachedAd(adSpace, placement, adScene);
        }
        return count;
    }

    /**
     * Counts valid ads as the list size minus the invalid ones. Nothing is removed, so expired ads
     * stay until pollAd reaches them or their key is cleared.
     */
    public synchronized int countCachedAd(AdSpace adSpace, AdPlacement adPlacement, AdScene adScene) {
        String cacheKey = buildCacheKey(adSpace, adPlacement, adScene);
        ArrayList<AdAdapter> ads = adsByKey.get(cacheKey);
        if (ads == null || ads.isEmpty()) {
            return 0;
        }
        int count = ads.size();
        for (AdAdapter ad : ads) {
            if (!ad.isValid()) {
                count--;
            }
        }
        return count;
    }

    /**
     * Returns true at the first valid ad under the key. Unlike pollAd, it leaves invalid ads in
     * place.
     */
    public synchronized boolean hasValidAd(AdSpace adSpace, AdPlacement adPlacement, AdScene adScene) {
        String cacheKey = buildCacheKey(adSpace, adPlacement, adScene);
        ArrayList<AdAdapter> ads = adsByKey.get(cacheKey);
        if (ads == null || ads.isEmpty()) {
            return false;
        }
        for (AdAdapter ad : ads) {
            if (ad.isValid()) {
                return true;
            }
        }
        String debugMsg = "AdCachingProcess::start::" +
                " the ad in cache is expired !!" +
                " AdSpaceName = " + adSpace.getSpaceName() +
                ", adSource = " + adPlacement.getSource() +
                ", cached ad placementId = " + adPlacement.getPlacementID();
        return false;
    }

    /**
     * Appends the ad under the key built from the same space, placement and scene that a later
     * pollAd must pass. A null adapter is ignored. When the list already holds maxSize ads the
     * oldest is dropped first, so an 11th put leaves ads 2 to 11.
     */
    public synchronized void putAd(AdSpace adSpace, AdPlacement adPlacement, AdAdapter adAdapter, AdScene adScene) {
        if (adAdapter == null) {
            return;
        }
        String spaceName = adSpace.getSpaceName();
        final String placementID = adPlacement.getPlacementID();

        boolean spacePlayHomeForBanner = "lite-library-playhome-1".equals(spaceName) && adAdapter instanceof CollapsibleBannerHandler;
        // 播放页banner广告的Context不是当前Activity时直接销毁，不缓存
        if (spacePlayHomeForBanner) {
            Context viewContext = ((CollapsibleBannerHandler) adAdapter).getViewContext();
            Activity curActivity = AppAdUtils.getInstance().getCurrentActivity();
            // Compares references, so only a banner whose view context is the very activity
            // reported as current is cached.
            if (viewContext != curActivity) {
                adAdapter.destroy();
                return;
            }
        }

        String cacheKey = buildCacheKey(adSpace, adPlacement, adScene);
        ArrayList<AdAdapter> cachedAds = adsByKey.get(cacheKey);
        // The first put for a key creates its list. The map holds that same list object, so later
        // adds go straight into it.
        if (cachedAds == null) {
            cachedAds = new ArrayList<>();
            adsByKey.put(cacheKey, cachedAds);
        }
        int maxCacheSize = maxSize;
        if (cachedAds.size() >= maxCacheSize) {
            cachedAds.remove(0);
        }
        // Marks the adapter as served from cache before it is stored.
        adAdapter.setNetworkType("cache");
        StringBuilder log = new StringBuilder();
        log.append("AdCache::put::")
                .append("SpaceName = ").append(spaceName)
                .append(", adSource = ").append(adPlacement.getSource())
                .append(", placementID = ").append(placementID);
        cachedAds.add(adAdapter);
    }

    /**
     * 有没有原始来源或者保底来源的缓存广告
     *
     * @param adSpace     广告位
     * @param adScene     广告场景
     * @param adTypeCache 要查找是原始来源还是保底来源
     */
    public boolean hasAdInSources(AdSpace adSpace, AdScene adScene, int adTypeCache) {
        if (adSpace == null || adsByKey.isEmpty()) {
            return false;
        }
        List<AdPlacement> sources;
        // adTypeCache 1 selects fallback sources and any other value selects origin sources.
        // lite-anchor takes them from the scene when one is given.
        if (adTypeCache == 1) {
            if ("lite-anchor".equals(adSpace.getSpaceName()) && adScene != null) {
                sources = adScene.getAdFallbackSources();
            } else {
                sources = adSpace.getAdFallbackSources();
            }
        } else {
            if ("lite-anchor".equals(adSpace.getSpaceName()) && adScene != null) {
                sources = adScene.getAdOriginSources();
            } else {
                sources = adSpace.getAdOriginSources();
            }
        }
        // Stops at the first source with a valid ad. Each check goes through hasValidAd, which
        // leaves the cache unchanged.
        for (int i = 0; i < sources.size(); i++) {
            AdPlacement placement = sources.get(i);
            boolean hasCached = AdCache.getInstance().hasValidAd(adSpace, placement, adScene);
            if (hasCached) {
                return true;
            }
        }
        return false;
    }
}
