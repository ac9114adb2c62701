/*
 * Decides, per played track, whether an audio ad may be requested, and tracks the scene state
 * behind that choice. On a track change, onTrackChanged works out the track's CP or aggregator,
 * through a network lookup cached per item id when needed. resolveCpScenes then picks the matching
 * scene list, or the ad space's default scenes under the "none_cp" key. playNextScene keeps or
 * advances the AudioAdSceneConfig for that key and starts caching its scene. Later,
 * tryTriggerAudioAd reads the config for currentCp and stores a ready result in adResponse, which
 * the playback, skip and release methods read.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.AudioAdSceneConfig;
import com.obrerel.biz.adc.bean.CpAdScene;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlaySourceUtil;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicCPInfo;
import com.obrerel.model.net.BaseBean;
import com.obrerel.net.ResultException;
import com.obrerel.util.ApiRequestHelper;

import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdRequestListener;
import app.ads.ui.VastNativeAd;
import app.net.ErrorObserver;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public class AudioAdManager {

    /**
     * Key under which scene state is kept when no CP-specific scene list matches the current
     * track.
     */
    private final String defaultCp = "none_cp";

    /**
     * Set from outside through setAudioAd. The pause, skip and progress-bar checks answer false
     * while it is null, and InterstitialAdManager treats a non-null value as an audio ad playing.
     */
    private BPAudioAdBean audioAd;
    private AdScene currentScene;
    /**
     * Key into sceneConfigs for the track being played. It starts empty, is set by resolveCpScenes
     * and is emptied again by reset.
     */
    private String currentCp;
    /**
     * CP info fetched per item id and created on first need. A lookup whose response lacks the
     * item stores null, so that item later goes straight to the default scenes without another
     * request.
     */
    private HashMap<String, MusicCPInfo> cpConfigs;
    /**
     * Counter, played time, scene index and next scene for each CP, each aggregator and the
     * default key.
     */
    private final HashMap<String, AudioAdSceneConfig> sceneConfigs;
    private boolean enabled;
    /**
     * Result of the last successful request. While it is non-null, reset does nothing; release
     * hands it back.
     */
    private AdResult adResponse;
    /**
     * Pending CP-info request, disposed when a newer track arrives so that only one lookup runs at
     * a time.
     */
    private Disposable loadSubscription;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static final class InstanceHolder{
        private static final AudioAdManager INSTANCE = new AudioAdManager();
    }

    public static AudioAdManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private AudioAdManager() {
        enabled = false;
        currentCp = "";
        sceneConfigs = new HashMap<>();
    }

    /**
     * Returns true only when a scene request was actually started; every other path clears
     * currentScene and returns false. The caller's listener hears the result later through
     * innerListener.
     */
    public boolean tryTriggerAudioAd(String playSourceCode, AdRequestListener listener) {
        if (AdcManager.getInstance().isVipBlocked("lite-play-audio")) {
            return false;
        }
        if (AdConflictGuard.getInstance().shouldBlock(3)) {
            return false;
        }
        // Maps the play-source code to the numbers the ad space lists: op and dp give 2, p gives 3
        // and lp gives 1. Any other code keeps 0 and skips the source filter. Example: code "p"
        // with playSources [1, 2] returns false.
        int playSource = 0;
        if ("op".equals(playSourceCode) || "dp".equals(playSourceCode)) {
            playSource = 2;
        } else if ("p".equals(playSourceCode)) {
            playSource = 3;
        } else if ("lp".equals(playSourceCode)) {
            playSource = 1;
        }
        AdSpace adSpace = AdcManager.getInstance().getSpaces().get("lite-play-audio");
        if (adSpace != null) {
            if (playSource != 0) {
                if (adSpace.getPlaySources() != null && !adSpace.getPlaySources().contains(playSource)) {
                    currentScene = null;
                    return false;
                }
            }
        }

        // These zero and null defaults apply when the current key has no config yet, which makes
        // notRequestRank true below.
        int counter = 0;
        long sectionRealPlayedTime = 0L;
        AdScene nextScene = null;
        AudioAdSceneConfig sceneConfig = sceneConfigs.get(currentCp);
        if (sceneConfig != null) {
            counter = sceneConfig.getCounter();
            sectionRealPlayedTime = sceneConfig.getSectionRealPlayedTime();
            nextScene = sceneConfig.getNextAdScene();
        }

        // True when there is no scene, or when the scene's isNotRank says this count and played
        // time do not reach a rank.
        boolean notRequestRank = true;
        if (nextScene == null || nextScene.isNotRank(counter, sectionRealPlayedTime)) {
            notRequestRank = true;
        } else {
            notRequestRank = false;
        }

        // Type 1 scenes advance the counter on every trigger, and type 2 scenes only when a rank
        // is due; either way the counter is written back. sceneConfig is non-null here because
        // nextScene came from it.
        if (nextScene != null) {
            if (nextScene.getType() == 1) {
                counter = nextScene.nextRank(counter);
                sceneConfig.setCounter(counter);
            } else if (nextScene.getType() == 2) {
                if (!notRequestRank) {
                    counter = nextScene.nextRank(counter);
                }
                sceneConfig.setCounter(counter);
            }
        }
        // The counter update above is kept even when a showing ad stops the request here.
        boolean isAdShowing = AppAdUtils.getInstance().isAdShowing();
        if (notRequestRank || isAdShowing) {
            currentScene = null;
            return false;
        }
        // Wraps the caller's listener so that played-time counting stops and this manager's state
        // is updated before the caller hears the result.
        AdRequestListener innerListener = new AdRequestListener() {
            @Override
            public void onRequestFailed() {
                pauseCounter();
                currentScene = null;
                adResponse = null;
                listener.onRequestFailed();
            }

            @Override
            public void onAdReady(AdResult adResult) {
                // A null result, or one that is not preloaded, is passed to the caller as a
                // failure.
                boolean isResponseInvalid = adResult == null || !adResult.isPreloaded();
                pauseCounter();
                if (isResponseInvalid) {
                    currentScene = null;
                    listener.onRequestFailed();
                } else {
                    // sceneConfig cannot be null here, since the request is only made when
                    // nextScene came from it.
                    currentScene = sceneConfig.getNextAdScene();
                    adResponse = adResult;
                    VastNativeAd adView = getCurrentAdView();
                    if (adView != null) {
                        adView.startAudioSession(adView.getAdBean());
                    }
                    listener.onAdReady(adResponse);
                }
            }
        };
        // A null return means no request was started, so counting stops just as in a failure.
        if (AdcManager.getInstance().startDisplayWithScene("lite-play-audio", nextScene, true, innerListener) == null) {
            pauseCounter();
            currentScene = null;
            return false;
        }
        return true;
    }

    /**
     * Rejects the NewGuide2 and Ad source codes and accepts any other code, null included.
     */
    public boolean isAllowedSource(String code) {
        return !"NewGuide2".equals(code) && !"Ad".equals(code);
    }

    /**
     * Runs on each track change. It does nothing when VIP-blocked, for a null item, or when the
     * audio space is missing or has no placements.
     */
    public void onTrackChanged(Item item) {
        if (AdcManager.getInstance().isVipBlocked("lite-play-audio")) {
            return;
        }
        if (item != null) {
            AdSpace audioSpace = AdcManager.getInstance().getSpaces().get("lite-play-audio");
            if (audioSpace != null) {
                if (audioSpace.getPlacements() != null && !audioSpace.getPlacements().isEmpty()) {
                    // Drops any CP lookup still running for the previous track before work on this
                    // one starts.
                    if (loadSubscription != null) {
                        loadSubscription.dispose();
                        loadSubscription = null;
                    }
                    String playTrackSource = PlaySourceUtil.getPlayType(item);
                    String itemId = item.getItemID();
                    Music music = item instanceof Music ? (Music) item : null;
                    if (music != null) {
                        // For lp, op and dp sources the track's own CP and aggregator are used
                        // directly, with no cache or lookup.
                        if ("lp".equals(playTrackSource) || "op".equals(playTrackSource) || "dp".equals(playTrackSource)) {
                            resolveCpScenes(audioSpace, itemId, new MusicCPInfo(music.getCpID(), music.getAggregator()));
                            return;
                        }

                        List<CpAdScene> cpScenes = audioSpace.getCpScenes();
                        if (cpScenes != null && !cpScenes.isEmpty()) {
                            if (cpConfigs == null) {
                                cpConfigs = new HashMap<>();
                            }

                            // The cached value may be null when an earlier lookup had no entry for
                            // this item; resolveCpScenes then uses the default scenes.
                            if (cpConfigs.containsKey(itemId)) {
                                resolveCpScenes(audioSpace, itemId, cpConfigs.get(itemId));
                                return;
                            }

                            // CP info has to be fetched when a scene targets a field this track lacks
                            boolean isCpInfoMissing = false;
                            // Entries with no values or no scenes are ignored, and the first entry
                            // that targets a missing field ends the scan.
                            for (CpAdScene cpAdScene : cpScenes) {
                                List<String> cpValues = cpAdScene.getValue();
                                if (cpValues == null || cpValues.isEmpty()) {
                                    continue;
                                }
                                List<AdScene> allScenes = cpAdScene.getScenes();
                                if (allScenes == null || allScenes.isEmpty()) {
                                    continue;
                                }
                                if ("Aggregator".equals(cpAdScene.getType()) && TextUtils.isEmpty(music.getAggregator())
                                        || "CP".equals(cpAdScene.getType()) && TextUtils.isEmpty(music.getCpID())) {
                                    isCpInfoMissing = true;
                                    break;
                                }
                            }
                            if (!isCpInfoMissing) {
                                resolveCpScenes(audioSpace, itemId, new MusicCPInfo(music.getCpID(), music.getAggregator()));
                                return;
                            }

                            // A response writes the CP and aggregator back onto the Music object
                            // and caches the result, even a null one, before scenes are resolved.
                            ApiRequestHelper.requestCpInfo(itemId, new ErrorObserver<BaseBean<HashMap<String, MusicCPInfo>>>() {
                                @Override
                                protected void onData(BaseBean<HashMap<String, MusicCPInfo>> baseBean) {
                                    loadSubscription = null;
                                    HashMap<String, MusicCPInfo> data = baseBean != null? baseBean.getData() : null;
                                    MusicCPInfo holder = null;
                                    if (data != null) {
                                        holder = data.get(itemId);
                                    }
                                    if (holder != null) {
                                        music.setCpID(holder.getCpId());
                                        music.setAggregator(holder.getAggregator());
                                    }
                                    cpConfigs.put(itemId, holder);
                                    resolveCpScenes(audioSpace, itemId, holder);
                                }

                                @Override
                                protected void onFailure(ResultException e) {
                                    loadSubscription = null;
                                    resolveCpScenes(audioSpace, itemId, null);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    super.onSubscribe(d);
                                    loadSubscription = d;
                                }
                            });
                        } else {
                            resolveCpScenes(audioSpace, itemId, null);
                        }
                    } else {
                        resolveCpScenes(audioSpace, itemId, null);
                    }
                }
            }
        }
    }

    private void resolveCpScenes(AdSpace audioSpace, String itemId, MusicCPInfo musicCPInfo) {
        if (audioSpace == null) {
            return;
        }
        List<AdScene> scenes = null;
        Playlist playlist = PalmMusicPlayer.getInstance().getProxyPlayer().getPlaylist();
        Item item = playlist != null ? playlist.getSelectedTrack() : null;
        // Acts only while itemId is still the player's selected track, so a late lookup result for
        // an earlier track is dropped.
        if (item != null && TextUtils.equals(item.getItemID(), itemId)) {
            // Cleared so that the default key is chosen below unless a CP entry matches.
            currentCp = null;
            String cpId = "";
            String aggregator = "";
            if (musicCPInfo != null && musicCPInfo.hasCP()) {
                cpId = musicCPInfo.getCpId();
                aggregator = musicCPInfo.getAggregator();
                List<CpAdScene> cpAdScenes = audioSpace.getCpScenes();
                if (cpAdScenes != null && !cpAdScenes.isEmpty()) {
                    // The first entry in list order wins, whether it matches by CP id or by
                    // aggregator. Example: with entries [Aggregator a1, CP c1] and a track with CP
                    // c1 and aggregator a1, the aggregator entry matches and currentCp becomes a1.
                    for (CpAdScene cpAdScene : cpAdScenes) {
                        List<String> cpValues = cpAdScene.getValue();
                        if (cpValues == null) {
                            continue;
                        }
                        if ("CP".equals(cpAdScene.getType()) && cpValues.contains(cpId)) {
                            currentCp = cpId;
                            scenes = cpAdScene.getScenes();
                            break;
                        } else if ("Aggregator".equals(cpAdScene.getType()) && cpValues.contains(aggregator)) {
                            currentCp = aggregator;
                            scenes = cpAdScene.getScenes();
                            break;
                        }
                    }
                }
            }
            // Also reached when musicCPInfo is null, when it has no CP, or when no entry matched.
            if (TextUtils.isEmpty(currentCp)) {
                currentCp = defaultCp;
                scenes = audioSpace.getScenes();
            }
            // Returning here leaves currentCp set but stores no config for it, so
            // tryTriggerAudioAd finds none and makes no request.
            if (scenes == null || scenes.isEmpty()) {
                return;
            }
            AudioAdSceneConfig config = sceneConfigs.get(currentCp);
            playNextScene(scenes, config, currentCp);
        }
    }

    /**
     * Keeps the current next scene while it still has a rank ahead of the counter; otherwise it
     * moves to the following scene in the list. The config is created on first use and stored
     * under cp, and the chosen scene is cached ahead of time.
     */
    private void playNextScene(List<AdScene> scenes, AudioAdSceneConfig config, String cp) {
        if (config == null) {
            config = new AudioAdSceneConfig();
        }
        int counter = config.getCounter();
        final AdScene nextAdScene = config.getNextAdScene();
        if (nextAdScene == null || !nextAdScene.hasFutureRank(counter)) {
            AdScene furtherAdScene = advanceScene(scenes, config);
            // An advanced scene is kept only if it has a rank ahead of a fresh counter of 0.
            // Otherwise the key is left with no next scene.
            if (furtherAdScene != null && furtherAdScene.hasFutureRank(0)) {
                config.setNextAdScene(furtherAdScene);
            } else {
                config.setNextAdScene(null);
            }
        }

        AdScene scene = config.getNextAdScene();
        if (scene != null) {
            AdcManager.getInstance().startCachingScene("lite-play-audio", scene, 0);
        }
        sceneConfigs.put(cp, config);
    }

    /**
     * Resets the counter and raises sceneIndex by one, returning the scene at the new index or
     * null past the end. Example: with three scenes and index 1, the index becomes 2 and
     * scenes.get(2) is returned; from index 2 it becomes 3 and null is returned, and the index
     * keeps growing on later calls.
     */
    private AdScene advanceScene(List<AdScene> scenes, AudioAdSceneConfig config) {
        config.setCounter(0);
        int nextIndex = config.getSceneIndex() + 1;
        config.setSceneIndex(nextIndex);
        int size = scenes.size();
        if (size > 0 && nextIndex < size) {
            return scenes.get(nextIndex);
        }
        return null;
    }

    public void setAudioAd(BPAudioAdBean audioAd) {
        this.audioAd = audioAd;
    }

    /**
     * Clears cached audio ads and all scene state, but only while no ad result is held.
     */
    public void reset() {
        if (adResponse == null) {
            AdCache.getInstance().removeCachedAds("audio", "BP");
            currentCp = "";
            sceneConfigs.clear();
        }
    }

    /**
     * This method and pauseCounter act on the config of the current key, and do nothing when none
     * exists.
     */
    public void countSectionPlayedTime() {
        AudioAdSceneConfig config = sceneConfigs.get(currentCp);
        if (config != null) {
            config.counterSectionRealPlayedTime();
        }
    }

    public void pauseCounter() {
        AudioAdSceneConfig config = sceneConfigs.get(currentCp);
        if (config != null) {
            config.stopCounterSectionRealPlayedTime();
        }
    }

    /**
     * Pause and resume go to the ad view's media events, and do nothing when there is no ad view
     * or no media events.
     */
    public void pausePlayback() {
        VastNativeAd adView = getCurrentAdView();
        if (adView != null && adView.getMediaEvents() != null) {
            adView.getMediaEvents().pause();
        }
    }

    public void resumePlayback() {
        VastNativeAd adView = getCurrentAdView();
        if (adView != null && adView.getMediaEvents() != null) {
            adView.getMediaEvents().resume();
        }
    }

    /**
     * True only when a non-zero time equals the scene's skip time. Example: a skip time of 5 gives
     * true at 5 and false at 4 or 6, and a time of 0 is never true.
     */
    public boolean isAtSkipTime(int currentAdTime) {
        if (audioAd != null && currentScene != null) {
            int skipTime = currentScene.getSkipTime();
            return currentAdTime != 0 && currentAdTime == skipTime;
        }
        return false;
    }

    /**
     * A pause flag of 1 on the current scene turns pausing off; canShowProgressBar treats its own
     * flag the same way.
     */
    public boolean canPause() {
        return audioAd != null && currentScene != null && currentScene.getPause() != 1;
    }

    /**
     * True while the ad time is still below the scene's skip time. Example: a skip time of 5 gives
     * true for 3 and false for 5.
     */
    public boolean canSkip(int currentAdTime) {
        if (audioAd != null && currentScene != null) {
            int skipTime = currentScene.getSkipTime();
            return currentAdTime < skipTime;
        }
        return false;
    }

    public boolean canShowProgressBar() {
        return audioAd != null && currentScene != null && currentScene.getProgressBar() != 1;
    }

    public AdResult getAdResponse() {
        return adResponse;
    }

    /**
     * Casts the adapter of the held result to VastNativeAd, so audio results are expected to carry
     * that adapter type. Returns null when there is no result or no adapter.
     */
    public VastNativeAd getCurrentAdView() {
        return adResponse != null && adResponse.getAdapter() != null ? (VastNativeAd) adResponse.getAdapter() : null;
    }

    public BPAudioAdBean getAudioAd() {
        return audioAd;
    }

    public boolean isAdPlaying() {
        AdAdapter adAdapter = getCurrentAdView();
        return adAdapter != null && adAdapter.isVideoStarted();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Drops the scene and ad bean and hands any held adapter back to AdcManager. The current
     * activity's WebView is recycled even when no result was held.
     */
    public void release() {
        currentScene = null;
        audioAd = null;
        if (adResponse != null) {
            AdcManager.getInstance().releaseProcess(adResponse.getAdapter());
            adResponse = null;
        }

        Activity activity = AppAdUtils.getInstance().getCurrentActivity();
        AppAdUtils.getInstance().recycleWebView(activity);
    }
}
