/*
 * Keeps the ad-space configuration keyed by space name. It is read from preferences when the
 * single instance is built and replaced through updateSpaces, along with lookup tables built from
 * two special spaces: per-placement startup times, and hidden request ranks for each CP id.
 * Display calls look up the space, check that the current subscription state allows it, and start
 * a fan-out or waterfall loader in mode 2. Caching calls pass canStartCaching and hasEnoughCache,
 * cancel pending retries, then start a sequential or chained caching process. Of the methods that
 * change state, only updateSpaces is synchronized, and every table is a plain HashMap.
 */
package com.obrerel.biz.adc;

import android.content.Context;
import android.text.TextUtils;

import com.obrerel.biz.adc.bean.AdCPRank;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSource;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ads.AdAdapter;
import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;
import ads.waterfall.FanOutAdLoader;
import ads.waterfall.WaterfallAdLoader;

import ads2.BaseAdAdapter;
import ads3.AbstractAdHandler;
import config.AdSpaceConfig;
import app.ads.RetryCacheManager;
import app.ads.cache.AdCachingProcess;
import app.ads.cache.ChainedCachingProcess;
import app.ads.cache.SequentialCachingProcess;
import app.ads.ui.AdPlacement2;
import prefs.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdcManager {
   /**
    * Space configs keyed by space name, or by type for updateType 1. getSpaces returns this same
    * map, so callers see later changes.
    */
   private final Map<String, AdSpace> spaces = new HashMap<>();
   /**
    * Warm-start skip time per placement id, filled from the "lite-startup" space;
    * getWarmStartSkipTime returns 0 for an unknown id.
    */
   private final Map<String, Integer> warmStartSkipTimes = new HashMap<>();
   /**
    * Auto-close time per placement id from the "lite-startup" space; getAutoCloseTime returns 0
    * for an unknown id.
    */
   private final Map<String, Integer> autoCloseTimes = new HashMap<>();
   /**
    * Trimmed CP id mapped to the hidden request ranks of its "lite-download-rewarded" entry, for
    * entries whose type is not "Aggregator".
    */
   private final Map<String, List<Integer>> downloadRequestRanks = new HashMap<>();
   /**
    * Same mapping for "Aggregator" entries; indexSpace does not clear this map, so ids from an
    * earlier config stay until the same id is written again.
    */
   private final Map<String, List<Integer>> aggregatorRequestRanks = new HashMap<>();

   /**
    * Returns null when the space is unknown or blocked for the user; otherwise returns a loader
    * that has already been started. The scene-based entry points pass fixedRank -1.
    */
   private AdLoader2 startDisplay(
           String spaceName, int fixedRank, AdScene scene, boolean preloadOnly, AdRequestListener listener) {
      AdSpace adSpace = spaces.get(spaceName);
      if (adSpace == null) {
         new StringBuilder()
                 .append("AdManager::startAdDisplayingProcess--->No space config. adSpace: ")
                 .append(spaceName)
                 .append(" is not exist");
         return null;
      }
      AdLoader2 adLoader = null;
      if (isSpaceAllowed(spaceName)) {
         // Only "lite-anchor" with a non-null scene takes the scene's fan-out flag; e.g.
         // scene.isFanOut() true and space.isFanOut() false gives a FanOutAdLoader. Every other
         // case uses the space's flag.
         if ((!"lite-anchor".equals(spaceName) || scene == null) ? adSpace.isFanOut() : scene.isFanOut()) {
            adLoader = new FanOutAdLoader(adSpace, fixedRank, scene, preloadOnly, listener);
         } else {
            adLoader = new WaterfallAdLoader(adSpace, fixedRank, scene, preloadOnly, listener);
         }
      }
      if (adLoader != null) {
         adLoader.setMode(2);
         adLoader.start();
      }
      return adLoader;
   }

   private static boolean isAdsForcedOff() {
      return false;
   }

   public static AdcManager getInstance() {
      return SingletonHolder.INSTANCE;
   }

   /**
    * Restores the JSON list that updateSpaces stored under "ad_space_info"; an absent or empty
    * string leaves the maps untouched, and any parse or indexing exception is swallowed.
    */
   private void loadSpaceConfig() {
      try {
         String content = PreferenceUtils.getString("ad_space_info", null);
         if (!TextUtils.isEmpty(content)) {
            List<AdSpace> spaceList = new Gson().fromJson(content, new TypeToken<List<AdSpace>>() {
            }.getType());
            spaces.clear();
            if (spaceList != null && !spaceList.isEmpty()) {
               for (AdSpace space : spaceList) {
                  // When two entries share a name, the later one replaces the earlier.
                  spaces.put(space.getSpaceName(), space);
                  indexSpace(space);
               }
            }
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Rebuilds the lookup tables for the two special spaces; called for each space on load and on a
    * full update (type 0).
    */
   private void indexSpace(AdSpace space) {
      if (space == null) {
         return;
      }
      if ("lite-download-rewarded".equals(space.getSpaceName())) {
         // Cleared before the CP list is checked, so a config with a null or empty list leaves
         // this table empty.
         downloadRequestRanks.clear();
         List<AdCPRank> cpRanks = space.getDownloadRequestRankForCP();
         if (cpRanks == null || cpRanks.isEmpty()) {
            return;
         }
         for (AdCPRank cpRank : cpRanks) {
            List<String> cpIds = cpRank.getValue();
            List<Integer> ranks = cpRank.getHideAdRequestRank();
            // Entries that lack ids or ranks are skipped, and null ids are skipped; ids are
            // trimmed, so " 12" and "12" share one key.
            if (cpIds != null && !cpIds.isEmpty() && ranks != null && !ranks.isEmpty()) {
               for (String cpId : cpIds) {
                  if (cpId != null) {
                     if ("Aggregator".equals(cpRank.getType())) {
                        aggregatorRequestRanks.put(cpId.trim(), cpRank.getHideAdRequestRank());
                     } else {
                        downloadRequestRanks.put(cpId.trim(), cpRank.getHideAdRequestRank());
                     }
                  }
               }
            }
         }
      } else if ("lite-startup".equals(space.getSpaceName())) {
         List<AdPlacement> placements = space.getPlacements();
         // The tables are replaced only when the startup space has placements, so an empty
         // placement list keeps the previous times.
         if (placements != null && placements.size() > 0) {
            warmStartSkipTimes.clear();
            autoCloseTimes.clear();
            for (AdPlacement p : placements) {
               String placementId = p.getPlacementID();
               warmStartSkipTimes.put(placementId, p.getWarmStartSkipTime());
               autoCloseTimes.put(placementId, p.getAutoCloseTime());
            }
         }
      }
      // In test mode the "lite-library-playhome-1" placements are replaced in place by two fixed
      // placements, formats 9 and 1, the second marked as fallback.
      if (isTestMode()) {
         if ("lite-library-playhome-1".equals(space.getSpaceName())) {
            List<AdPlacement> placements = space.getPlacements();
            if (placements == null) {
               placements = new ArrayList<>();
               space.setPlacements(placements);
            }
            placements.clear();
            AdPlacement placement = new AdPlacement();
            placement.setPlacementID("ca-app-pub-3940256099942544/2014213617");
            placement.setWaterfallWaitTime(500L);
            placement.setFormat(9);
            placement.setExpiredTime(3000000L);
            placement.setSource("GO");
            placements.add(placement);
            AdPlacement placement2 = new AdPlacement();
            placement2.setPlacementID("ca-app-pub-3940256099942544/2247696110");
            placement2.setWaterfallWaitTime(500L);
            placement2.setFormat(1);
            placement2.setExpiredTime(3000000L);
            placement2.setFallback(1);
            placement2.setSource("GO");
            placements.add(placement2);
         }
      }
   }

   /**
    * init wraps this in one try block, so an exception in one SDK call skips the calls after it.
    */
   private void initAdSdks(Context context) {
      AdPlacement2.initSdk(context);
      BaseAdAdapter.initAdSdk(context);
      AbstractAdHandler.initSdk(context);
   }

   public static boolean isTestMode() {
      return false;
   }

   /**
    * Returns true when caching must not start: a process with the same key is already running, or,
    * for any rank other than 1, the space is blocked, the network type is unknown or the app has
    * been in the background for a long time. Rank 1 bypasses the last three checks.
    */
   private boolean canStartCaching(String spaceName, int rank, String processKey) {
      if (AdCachingProcess.isProcessing(processKey)) {
         new StringBuilder()
                 .append("AdCachingProcess::start::Another caching process is running! processKey = ")
                 .append(processKey);
         return true;
      } else {
         if (rank != 1) {
            if (!this.isSpaceAllowed(spaceName)) {
               return true;
            }
            if (AppUtils3.isNetworkTypeUnknown()) {
               new StringBuilder()
                       .append("AdCachingProcess::network is invalid, networkType = ")
                       .append(AppUtils3.getCachedNetworkType());
               return true;
            }
            if (AppAdUtils.getInstance().isLongBackground()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns true when no new caching is needed. Null or empty placements count as enough. For
    * rank 1 any ad in the sources is enough. Otherwise either count may reach its limit; e.g.
    * cacheCount 2 and placementCacheCount 3, with 1 cached for the space and 3 for the placements,
    * is enough.
    */
   private boolean hasEnoughCache(AdSpaceConfig config, String processKey) {
      AdSpace adSpace = config.getSpace();
      config.getSpace().getSpaceName();
      int rank = config.getRank();
      List<AdPlacement> placements = config.getPlacements();
      if (placements != null && !placements.isEmpty()) {
         boolean hasEnough;
         int cachedAdSize;
         if (rank == 1) {
            hasEnough = AdCache.getInstance().hasAdInSources(config.getSpace(), config.getScene(), config.getRank());
            if (hasEnough) {
               cachedAdSize = 1;
            } else {
               cachedAdSize = 0;
            }
         } else {
            cachedAdSize = AdCache.getInstance().countCachedAds(adSpace, config.getScene(), rank);
            int cachedAdForPlacementSize = AdCache
                    .getInstance()
                    .countCachedAdsFor(adSpace, config.getScene(), placements);
            hasEnough = cachedAdSize >= adSpace.getCacheCount()
                    || cachedAdForPlacementSize >= config.getPlacementCacheCount();
         }

         if (hasEnough) {
            new StringBuilder()
                    .append("AdCachingProcess::start::The space already has ")
                    .append(cachedAdSize)
                    .append(" cache(s), processKey = ")
                    .append(processKey);
         }

         return hasEnough;
      } else {
         new StringBuilder()
                 .append("AdCachingProcess::start::Placements are empty, processKey = ")
                 .append(processKey);
         return true;
      }
   }

   /**
    * Unknown spaces are not allowed, because isVipBlocked reports them as blocked.
    */
   private boolean isSpaceAllowed(String adSpaceName) {
      return !isVipBlocked(adSpaceName);
   }

   /**
    * Caches with no scene, rank 0 and no break flag; cacheKey becomes the config's cache key.
    */
   public void startCachingKey(String spaceName, final String cacheKey) {
      startCachingWithKeys(spaceName, null, 0, false, cacheKey);
   }

   public AdLoader2 startDisplayAt(String adSpaceName, int rank, boolean preloadOnly, AdRequestListener listener) {
      return startDisplay(adSpaceName, rank, null, preloadOnly, listener);
   }

   public AdLoader2 startDisplayWithScene(String adSpaceName, AdScene scene, boolean preloadOnly, AdRequestListener listener) {
      return startDisplay(adSpaceName, -1, scene, preloadOnly, listener);
   }

   /**
    * Same as startDisplayNoScene with preloadOnly false; both end in startDisplay with no scene
    * and rank -1.
    */
   public AdLoader2 startDisplayDefault(String adSpaceName, AdRequestListener listener) {
      return startDisplayNoScene(adSpaceName, false, listener);
   }

   public AdLoader2 startDisplayNoScene(String adSpaceName, boolean preloadOnly, AdRequestListener listener) {
      return startDisplayWithScene(adSpaceName, null, preloadOnly, listener);
   }

   /**
    * Like startDisplay, but with no scene and rank -1, and it sets the cache key before start;
    * "lite-anchor" therefore uses the space's fan-out flag here.
    */
   public AdLoader2 startDisplayWithKey(
           String adSpaceName, boolean preloadOnly, String cacheKey, AdRequestListener listener) {
      AdSpace adSpace = spaces.get(adSpaceName);
      if (adSpace == null) {
         new StringBuilder()
                 .append("AdManager::startAdDisplayingProcess--->No space config. adSpace: ")
                 .append(adSpaceName)
                 .append(" is not exist");
         return null;
      }
      AdLoader2 adLoader = null;
      if (isSpaceAllowed(adSpaceName)) {
         if (adSpace.isFanOut()) {
            adLoader = new FanOutAdLoader(adSpace, -1, null, preloadOnly, listener);
         } else {
            adLoader = new WaterfallAdLoader(adSpace, -1, null, preloadOnly, listener);
         }
      }
      if (adLoader != null) {
         adLoader.setMode(2);
         adLoader.setCacheKey(cacheKey);
         adLoader.start();
      }
      return adLoader;
   }

   /**
    * updateType 0 replaces every space with the new list. Type 1 converts game-style spaces and
    * merges them over the existing ones. Any other nonzero type, or type 1 with no spaces, changes
    * nothing. A null or empty list with type 0 clears the spaces and startup times but keeps the
    * CP rank tables. isAwake true skips writing to or removing from preferences.
    */
   public synchronized void updateSpaces(List<AdSpace> newSpaces, int updateType, boolean isAwake) {
      if ((newSpaces != null && !newSpaces.isEmpty()) || updateType != 0) {
         Map<String, AdSpace> newAdSpaceMap = new HashMap<>();
         if (updateType == 0) {
            if (!isAwake) {
               PreferenceUtils.putString("ad_space_info", new Gson().toJson(newSpaces));
            }

            for (AdSpace space : newSpaces) {
               indexSpace(space);
               newAdSpaceMap.put(space.getSpaceName(), space);
            }

            // Cleared after indexing and just before putAll, so type 0 replaces all spaces while
            // type 1 only adds or overwrites.
            spaces.clear();
         } else if (updateType == 1 && newSpaces != null && !newSpaces.isEmpty()) {
            for (AdSpace space : newSpaces) {
               List<AdSource> sources = space.getAdSourceList();
               if (sources == null) {
                  continue;
               }

               // Each source becomes one placement carrying its wait time, id, type as source,
               // priority, and cache time as expiry.
               List<AdPlacement> placements = new ArrayList<>();
               for (AdSource source : sources) {
                  AdPlacement placement = new AdPlacement();
                  placement.setWaterfallWaitTime(source.getWaterfallWaitTime());
                  placement.setPlacementID(source.getPlacementId());
                  placement.setSource(source.getType());
                  placement.setPriority(source.getPriority());
                  placement.setExpiredTime(source.getCacheTime());
                  placements.add(placement);
               }

               // Game-style spaces carry their name in type and their id in the game ad space id;
               // copying them into the standard fields lets name lookups work.
               space.setSpaceName(space.getType());
               space.setSpaceID(space.getGameAdSpaceId());
               space.setTemplateID(space.getTemplateId());
               space.setPlacements(placements);
               newAdSpaceMap.put(space.getType(), space);
               new StringBuilder()
                       .append("New AdPlacement: ")
                       .append(new Gson().toJson(newSpaces));
            }
         }

         spaces.putAll(newAdSpaceMap);
      } else {
         if (!isAwake) {
            PreferenceUtils.remove("ad_space_info");
         }

         spaces.clear();
         warmStartSkipTimes.clear();
         autoCloseTimes.clear();
      }
   }

   /**
    * True when the space is unknown or has no rank list; false only when the rank is listed, e.g.
    * requestRank [2, 4] with rank 4.
    */
   public boolean isRankAllowed(String adSpaceName, int rank) {
      AdSpace space = spaces.get(adSpaceName);
      return space == null || space.getRequestRank() == null || !space.getRequestRank().contains(rank);
   }

   /**
    * An unknown space counts as blocked. Users without a subscription are always allowed.
    * Subscribers are allowed only when the subscription is active and the space's showWhenRvp is
    * set; e.g. an active subscriber on a space with showWhenRvp false is blocked.
    */
   public boolean isVipBlocked(String adSpaceName) {
      if (isTestMode() && "lite-anchor".equals(adSpaceName)) {
         return true;
      } else if (isAdsForcedOff()) {
         return true;
      } else {
         boolean allowed = false;
         AdSpace space = spaces.get(adSpaceName);
         if (space == null) {
            new StringBuilder().append("No space config. adSpace: ").append(adSpaceName).append(" is not exist");
            return true;
         } else {
            if (UserManager.getInstance().hasSubscription()) {
               if (UserManager.getInstance().hasActiveSubscription() && space.showWhenRvp()) {
                  allowed = true;
               }
            } else {
               allowed = true;
            }

            if (!allowed) {
               new StringBuilder()
                       .append("VIP NO AD, adSpaceName = ")
                       .append(adSpaceName)
                       .append(", VIP type is: ")
                       .append(UserManager.getInstance().getSubscriptionLevel())
                       .append(", showWhenRvp: ")
                       .append(space.showWhenRvp());
            }

            return !allowed;
         }
      }
   }

   /**
    * A null white list gives false.
    */
   public boolean isInWhiteList(String adSpaceName, String resourceId) {
      AdSpace space = spaces.get(adSpaceName);
      return space != null && space.getWhiteList() != null && space.getWhiteList().contains(resourceId);
   }

   public void releaseDisplay(AdLoader2 adLoader) {
      if (adLoader != null) {
         adLoader.destroy();
      }
   }

   public void releaseProcess(AdAdapter process) {
      if (process != null) {
         process.destroy();
      }
   }

   /**
    * Returns the live table, which indexSpace refills.
    */
   public Map<String, List<Integer>> getAggregatorRequestRanks() {
      return aggregatorRequestRanks;
   }

   public AdSpace getSpace(String spaceName) {
      // Empty name or no loaded spaces gives null before the map is read.
      return TextUtils.isEmpty(spaceName) || spaces.isEmpty() ? null : spaces.get(spaceName);
   }

   public Map<String, AdSpace> getSpaces() {
      return spaces;
   }

   public int getAutoCloseTime(String placementName) {
      Integer time = autoCloseTimes.get(placementName);
      return time != null ? time : 0;
   }

   public Map<String, List<Integer>> getDownloadRequestRanks() {
      return downloadRequestRanks;
   }

   /**
    * The cold-start time comes from the "lite-startup" space itself, not per placement; 0 when
    * that space is absent.
    */
   public int getColdStartSkipTime() {
      AdSpace space = getSpace("lite-startup");
      return space == null ? 0 : space.getColdStartSkipTime();
   }

   public int getWarmStartSkipTime(String placementId) {
      Integer skipTime = warmStartSkipTimes.get(placementId);
      return skipTime != null ? skipTime : 0;
   }

   public void init(Context context) {
      try {
         initAdSdks(context);
      } catch (Exception ignored) {
      }
   }

   /**
    * Runs the same gate as startCachingWithKeys but starts from an existing config rebound to
    * targetRank. The process key uses the space's name and targetRank, so it matches keys built by
    * the other caching entry points.
    */
   public void startCachingProcess(AdSpaceConfig config, int targetRank) {
      AdSpace space = config.getSpace();
      String spaceName = config.getSpace().getSpaceName();
      AdScene scene = config.getScene();
      String processKey = AdCachingProcess.buildProcessKey(spaceName, targetRank);
      if (canStartCaching(spaceName, targetRank, processKey)) {
         return;
      }
      AdSpaceConfig requestConfig = config.withRank(targetRank);
      if (hasEnoughCache(requestConfig, processKey)) {
         return;
      }
      RetryCacheManager.getInstance().cancelRetry(spaceName, targetRank, requestConfig.isBreak());
      // Fan-out starts a SequentialCachingProcess; every other case starts a
      // ChainedCachingProcess.
      boolean fanOut = ("lite-anchor".equals(spaceName) && scene != null) ? scene.isFanOut() : space.isFanOut();
      if (fanOut) {
         (new SequentialCachingProcess(requestConfig)).start();
      } else {
         (new ChainedCachingProcess(requestConfig)).start();
      }
   }

   /**
    * Caches with no scene, rank 0 and no break flag.
    */
   public void startCachingSpace(String spaceName) {
      startCachingScene(spaceName, null, 0);
   }

   public void startCachingScene(String spaceName, AdScene scene, int anyRank) {
      startCachingWithKeys(spaceName, scene, anyRank, false);
   }

   /**
    * Steps run in order: space lookup, skip checks, sufficiency check, retry cancel, start. Only
    * the first cache key is used, and none gives null.
    */
   public void startCachingWithKeys(
           String adSpaceName, AdScene scene, int targetRank, boolean _break, String... cacheKeys) {
      AdSpace adSpace = spaces.get(adSpaceName);
      if (adSpace == null) {
         new StringBuilder()
                 .append("AdManager::startAdCachingProcess::No space config. SpaceName = ")
                 .append(adSpaceName);
         return;
      }

      String processKey = AdCachingProcess.buildProcessKey(adSpaceName, targetRank);
      if (canStartCaching(adSpaceName, targetRank, processKey)) {
         return;
      }

      AdSpaceConfig config = (new AdSpaceConfig.Builder()).setSpace(adSpace).setScene(scene).setCacheKey(cacheKeys != null && cacheKeys.length > 0 ? cacheKeys[0] : null).setRank(targetRank).setBreak(_break).build();
      if (hasEnoughCache(config, processKey)) {
         return;
      }

      // Pending retries for this space and rank are cancelled before the new process starts, with
      // the break flag passed through.
      RetryCacheManager.getInstance().cancelRetry(adSpaceName, targetRank, _break);
      boolean fanout = ("lite-anchor".equals(adSpaceName) && scene != null) ? scene.isFanOut() : adSpace.isFanOut();

      if (fanout) {
         (new SequentialCachingProcess(config)).start();
      } else {
         (new ChainedCachingProcess(config)).start();
      }
   }

   /**
    * The holder class is initialized on the first getInstance, so the instance and its preference
    * read are created lazily and once.
    */
   private static class SingletonHolder {
      private static final AdcManager INSTANCE = new AdcManager();
   }

   /**
    * Loading the stored config here makes spaces available before the first updateSpaces call.
    */
   private AdcManager() {
      loadSpaceConfig();
   }
}
