/*
 * Builds analytics events for the ad lifecycle and sends each one as an EvlEvent through the
 * EvlTracker singleton. The covered stages are request, fill, begin, impress, click, close,
 * revenue, playback progress and failures. Most reporters follow the same path: return early on
 * null inputs, build extJson with AdReportBuilder from the placement format, the adapter request
 * ID and the fallback, fill EvtData through createBaseData, then set the trigger and an ID from
 * buildEvtId. BP ads take a separate path, where buildTrackParams returns a positional seven-slot
 * String array that callers copy into EvtData by index. Playback progress is also forwarded to IAB
 * MediaEvents through trackIabProgress. Once-only reporting relies on per-adapter flags
 * (hasFlag/addFlag, isShown, isLoaded), and the only static state is the cached mcc.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils3;
import com.google.android.gms.ads.MobileAds;
import com.iab.omid.library.transsnet.adsession.media.InteractionType;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;

import java.util.HashMap;
import java.util.Map;

import ad.report.AdReportBuilder;
import ads.AdAdapter;
import ads.AdErrorFilter;
import ads3.AbstractAdHandler;
import app.ads.ui.AdPlacement2;
import app.ads.ui.VastNativeAd;
import app.evl.tracking.EvlTracker;
import analytics.AppEventTracker;

/**
 * Builds and sends ad tracking events.
 */
public class AdEventReporter {

    // ==================== Lock / Unlock Events ====================

    public static void sendLockEvent(String type) {
        // The lock event is always tied to the "lite-popup-rewarded" space. If AdcManager's map
        // has no entry for it, nothing is sent; otherwise buildEvtId yields "AD_REWARDED_LOCK".
        AdSpace adSpace = AdcManager.getInstance().getSpaces().get("lite-popup-rewarded");
        if (adSpace == null) {
            return;
        }

        AdReportBuilder builder = new AdReportBuilder();
        // No format, open type or fallback is set, unlike the placement-based reports, so extJson
        // carries none of those fields.
        String extJson = builder.toJson();

        // With a null placement and adapter, createBaseData fills only the network and space
        // fields. Placement ID, source, SDK version, track ID and BP ad info stay unset.
        EvtData evtData = createBaseData(adSpace, null, null);
        evtData.setExtJson(extJson);
        // The caller's type replaces the user group ID that createBaseData copied from the space.
        evtData.setUserGroupId(type);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("LOCK");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "LOCK"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Works like sendLockEvent, but the space is looked up by the given name, so the ID follows
     * buildEvtId's mapping. For example, "lite-download-rewarded" gives "AD_REWARDED_UNLOCK",
     * while an unmapped space name that is still in the map gives "_UNLOCK".
     */
    public static void sendUnlockEvent(String spaceName, String type) {
        AdSpace adSpace = AdcManager.getInstance().getSpaces().get(spaceName);
        if (adSpace == null) {
            return;
        }

        AdReportBuilder builder = new AdReportBuilder();
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, null, null);
        evtData.setExtJson(extJson);
        evtData.setUserGroupId(type);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("UNLOCK");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "UNLOCK"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // ==================== BP Video Ad Tracking ====================

    /**
     * Reports BP video (or anchor audio) ad progress once per event type and
     * forwards it to IAB tracking.
     */
    public static void trackBpVideo(int eventType, MediaEvents mediaEvents, AdAdapter adAdapter, String triggerName, float playTime, float duration, boolean isMuted) {
        // The flag for eventType is added before the space, placement and source checks. Once
        // hasFlag reports it, later calls for the same type return here, even if this call exits
        // below without sending anything.
        if (adAdapter == null || adAdapter.hasFlag(eventType)) {
            return;
        }
        adAdapter.addFlag(eventType);

        AdPlacement placement = adAdapter.getPlacement();
        AdSpace adSpace = adAdapter.getCurrentSpace();
        // Only placements whose source is exactly "BP" go further; other sources are ignored by
        // this tracker.
        if (adSpace == null || placement == null || !"BP".equals(placement.getSource())) {
            return;
        }

        try {
            // Adapters that are not AdPlacement2 yield a null bean, which leaves the ad ID, bid
            // and track ID slots of buildTrackParams null.
            BPAdNativeInfo.BPAdBean bpAdBean = adAdapter instanceof AdPlacement2 ? ((AdPlacement2) adAdapter).getBpAdBean() : null;
            // The array is {spaceName, spaceID, templateID, adID, groupID, bid string, trackId}.
            // Slots 0 to 5 are copied below; slot 6 is not used because the track ID here comes
            // from the adapter response ID.
            String[] trackInfo = buildTrackParams(adSpace.getSpaceName(), bpAdBean);

            EvtData evtData = new EvtData();
            evtData.setSpaceName(trackInfo[0]);
            evtData.setSpaceID(trackInfo[1]);
            evtData.setTemplateID(trackInfo[2]);
            evtData.setAdID(trackInfo[3]);
            evtData.setGroupID(trackInfo[4]);
            // Slot 5 is null when the space or the bean is missing. A non-numeric string is
            // swallowed by the inner catch, and the bid stays unset.
            if (trackInfo[5] != null) {
                try {
                    evtData.setBid(Float.parseFloat(trackInfo[5]));
                } catch (Exception ignored) {
                }
            }
            // The track ID is the adapter's response ID, not the bean track ID in slot 6.
            evtData.setTrackId(adAdapter.getResponseId());
            evtData.setNetworkType(AppUtils3.getCachedNetworkType());
            evtData.setAdSource("BP");
            evtData.setNetworkState();
            // Rounded to one decimal place
            String playTimeFormatted = String.valueOf(Math.round(playTime * 10.0F) / 10.0F);
            // Both values are rounded to one decimal by scaling by ten. A duration of 15.26
            // becomes 152.6, rounds to 153 and gives 15.3. A play time of 7.04 becomes 70.4,
            // rounds to 70 and gives the string "7.0".
            float adTime = Math.round(duration * 10.0F) / 10.0F;

            String evtTrigger;
            // Spaces that AdUtils.isAnchorAdType accepts map triggers to AUDIO_* names, even on
            // this video path; other spaces get VIDEO_* names. An unmatched trigger falls into the
            // *_PLAYING branch. Only the BEGIN triggers leave the play time unset.
            if (AdUtils.isAnchorAdType(adSpace.getSpaceName(), bpAdBean)) {
                if ("BP_PLAY_AUDIOAD_BEGIN".equals(triggerName)) {
                    evtTrigger = "AUDIO_BEGIN";
                } else if ("BP_AD_AUDIO_VALID".equals(triggerName)) {
                    evtTrigger = "AUDIO_VALID";
                    evtData.setAdPlayTime(playTimeFormatted);
                } else if ("BP_AD_AUDIO_FINISH".equals(triggerName)) {
                    evtTrigger = "AUDIO_FINISH";
                    evtData.setAdPlayTime(playTimeFormatted);
                } else {
                    evtTrigger = "AUDIO_PLAYING";
                    evtData.setAdPlayTime(playTimeFormatted);
                }
            } else if ("BP_VIDEOAD_BEGIN".equals(triggerName)) {
                evtTrigger = "VIDEO_BEGIN";
            } else if ("BP_AD_VIDEO_VALID".equals(triggerName)) {
                evtTrigger = "VIDEO_VALID";
                evtData.setAdPlayTime(playTimeFormatted);
            } else if ("BP_AD_VIDEO_FINISH".equals(triggerName)) {
                evtTrigger = "VIDEO_FINISH";
                evtData.setAdPlayTime(playTimeFormatted);
            } else {
                evtTrigger = "VIDEO_PLAYING";
                evtData.setAdPlayTime(playTimeFormatted);
            }

            // The rounded ad duration is attached for every trigger, including BEGIN.
            evtData.setAdTime(String.valueOf(adTime));
            AdReportBuilder reportBuilder = new AdReportBuilder()
                    .setAdFormat(placement.getFormat())
                    .setOpenType(adAdapter.getRequestId())
                    .setFallback(placement.getFallback());
            evtData.setExtJson(reportBuilder.toJson());
            EvlEvent evlEvent = new EvlEvent();
            evlEvent.setEvtCat("AD");
            evlEvent.setEvtTrigger(evtTrigger);
            // The event ID is the raw trigger name, not a value from buildEvtId.
            evlEvent.setEvtID(triggerName);
            evlEvent.setEvtData(evtData);
            EvlTracker.getInstance().sendEvent(evlEvent);

            // IAB gets the rounded duration in seconds with isVideo true, even for anchor audio.
            // isMuted is passed as isSkipable, which trackIabProgress uses to choose the start
            // volume (0 when muted). An exception from the start or complete calls is caught by
            // the outer try here.
            trackIabProgress(eventType, mediaEvents, adTime, true, isMuted);

            new StringBuilder().append("Track BP Video Ad, evtID: ").append(triggerName).append(", evtTrigger: ").append(evtTrigger)
                    .append(", adPlayTime: ").append(evtData.getAdPlayTime()).append(", adTime: ").append(evtData.getAdTime());
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports BP audio ad progress and forwards it to IAB tracking.
     */
    public static void trackBpAudio(int eventType, String triggerName, int eventTime, int duration) {
        // The ad is not passed in. It is read from AudioAdManager's current ad view at call time.
        // Unlike trackBpVideo, this method has no once-per-eventType flag and no check on the
        // placement source.
        VastNativeAd vastNativeAd = AudioAdManager.getInstance().getCurrentAdView();
        if (vastNativeAd == null) {
            return;
        }

        AdSpace adSpace = vastNativeAd.getCurrentSpace();
        AdPlacement placement = vastNativeAd.getPlacement();
        if (adSpace == null || placement == null) {
            return;
        }
        // The adapter-based extJson is the same as in reportAdBegin: format, the request ID as
        // open type, and fallback.
        AdReportBuilder reportBuilder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(vastNativeAd.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = reportBuilder.toJson();

        // With all three inputs present, createBaseData adds the placement ID, source, SDK
        // version, track ID, mediation source and, for AdPlacement2 views, the bean's ad ID and
        // bid.
        EvtData evtData = createBaseData(adSpace, placement, vastNativeAd);
        evtData.setExtJson(extJson);
        // Duration and event time are ints sent as they are, for example 30 becomes "30", with no
        // one-decimal rounding as on the video path.
        evtData.setAdTime(String.valueOf(duration));

        String evtTrigger;
        // The same audio trigger mapping as the anchor branch of trackBpVideo: BEGIN carries no
        // play time, and any unmatched trigger becomes AUDIO_PLAYING.
        if ("BP_PLAY_AUDIOAD_BEGIN".equals(triggerName)) {
            evtTrigger = "AUDIO_BEGIN";
        } else if ("BP_AD_AUDIO_VALID".equals(triggerName)) {
            evtTrigger = "AUDIO_VALID";
            evtData.setAdPlayTime(String.valueOf(eventTime));
        } else if ("BP_AD_AUDIO_FINISH".equals(triggerName)) {
            evtTrigger = "AUDIO_FINISH";
            evtData.setAdPlayTime(String.valueOf(eventTime));
        } else {
            evtTrigger = "AUDIO_PLAYING";
            evtData.setAdPlayTime(String.valueOf(eventTime));
        }

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger(evtTrigger);
        evlEvent.setEvtID(triggerName);
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append("Track BP Audio Ad, evtID: ").append(triggerName).append(", evtTrigger: ").append(evtTrigger)
                .append(", adPlayTime: ").append(eventTime).append(", adTime: ").append(duration);

        // IAB tracking runs after the event is sent, with isVideo and isSkipable false, so start()
        // gets volume 1.0. An exception from start() or complete() is not caught in this method.
        trackIabProgress(eventType, vastNativeAd.getMediaEvents(), duration, false, false);
    }

    // ==================== Ad Closed Event ====================

    public static void onAdViewClosed(AdView adView, AdAdapter adAdapter) {
        // The view is only null-checked; all close data comes from the adapter.
        if (adView == null) {
            return;
        }
        reportAdClosed(adAdapter);
    }

    public static void reportAdClosed(AdAdapter adAdapter) {
        if (adAdapter == null) {
            return;
        }

        // For VastNativeAd, IAB skipped() is signalled on the calling thread before the space and
        // placement checks. It therefore fires even when no close event is sent.
        if (adAdapter instanceof VastNativeAd) {
            MediaEvents iabVideoTracking = ((VastNativeAd) (adAdapter)).getMediaEvents();
            if (iabVideoTracking != null) {
                iabVideoTracking.skipped();
            }
        }
        AdPlacement placement = adAdapter.getPlacement();
        AdSpace adSpace = adAdapter.getCurrentSpace();
        if (adSpace == null || placement == null) {
            return;
        }

        try {
            BPAdNativeInfo.BPAdBean bpAdBean = adAdapter instanceof AdPlacement2 ? ((AdPlacement2) adAdapter).getBpAdBean() : null;
            // The tracking array is looked up again by space name in AdcManager's map. If the name
            // is missing there, every slot except the name is null, even though adSpace itself is
            // non-null.
            String[] trackInfo = buildTrackParams(adSpace.getSpaceName(), bpAdBean);
            EvtData evtData = new EvtData();
            evtData.setSpaceName(trackInfo[0]);
            evtData.setSpaceID(trackInfo[1]);
            evtData.setTemplateID(trackInfo[2]);
            evtData.setAdID(trackInfo[3]);
            evtData.setGroupID(trackInfo[4]);
            // The user group ID is set directly because this path builds EvtData by hand instead
            // of using createBaseData.
            evtData.setUserGroupId(adSpace.getUserGroupId());
            if (trackInfo[5] != null) {
                try {
                    evtData.setBid(Float.parseFloat(trackInfo[5]));
                } catch (Exception ignored) {
                }
            }
            evtData.setTrackId(adAdapter.getResponseId());
            // The mediation source is the adapter's network type, as in createBaseData.
            evtData.setMediationSource(adAdapter.getNetworkType());
            evtData.setNetworkType(AppUtils3.getCachedNetworkType());
            evtData.setNetworkState();

            AdReportBuilder builder = new AdReportBuilder()
                    .setAdFormat(placement.getFormat())
                    .setOpenType(adAdapter.getRequestId())
                    .setFallback(placement.getFallback());

            // Impression time is attached only when the space's ad type for this placement is
            // app_open, interstitial, reward or reward_interstitial.
            if (isInterstitialType(adSpace, placement)) {
                builder.setImpressTime(adAdapter.getShowDuration());
            }
            evtData.setExtJson(builder.toJson());
            evtData.setAdSource(placement.getSource());
            // The SDK version depends only on the placement source, so this can run after
            // setAdSource in any order.
            fillSdkVersion(evtData, placement);

            final EvlEvent evlEvent = new EvlEvent();
            evlEvent.setEvtID("AD_CLOSED");
            evlEvent.setEvtTrigger("CLOSE");
            evlEvent.setEvtCat("AD");
            evlEvent.setEvtData(evtData);
            EvlTracker.getInstance().sendEvent(evlEvent);

            new StringBuilder().append("AD_CLOSE-->")
                    .append(adSpace.getSpaceName()).append(", mediationSource = ")
                    .append(evtData.getMediationSource())
                    .append(", extJson = ")
                    .append(evtData.getExtJson());
        } catch (Exception ignored) {
        }
    }

    /**
     * Sources GO, GM and GO-AM-App report the version from MobileAds.getVersion(), and FB reports
     * a fixed string. Any other source, BP included, leaves the SDK version unset.
     * TextUtils.equals tolerates a null source.
     */
    private static void fillSdkVersion(EvtData evtData, AdPlacement placement) {
        if (placement == null) {
            return;
        }
        String source = placement.getSource();
        if (TextUtils.equals("GO", source)
                || TextUtils.equals("GM", source)
                || TextUtils.equals("GO-AM-App", source)) {
            evtData.setAdSdkVersion(MobileAds.getVersion().toString());
        } else if (TextUtils.equals("FB", source)) {
            evtData.setAdSdkVersion("6.20.0");
        }
    }

    /**
     * Fills BP-specific ad info (adID, bid) into EvtData if the adapter is BP.
     */
    private static void fillBpInfo(EvtData evtData, AdAdapter adAdapter) {
        // Only AdPlacement2 adapters with a non-null bean set the ad ID and bid; others leave
        // those fields as they were.
        if (!(adAdapter instanceof AdPlacement2)) {
            return;
        }
        BPAdNativeInfo.BPAdBean bpAdBean = ((AdPlacement2) adAdapter).getBpAdBean();
        if (bpAdBean == null) {
            return;
        }
        evtData.setAdID(bpAdBean.getAdID());
        evtData.setBid(bpAdBean.getBid());
    }

    // ==================== Ad Begin Event ====================

    public static void reportAdBegin(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        // Only the space and placement are checked. adAdapter is dereferenced for its request ID
        // right after, so callers must pass a non-null adapter.
        if (adSpace == null || placement == null) {
            return;
        }

        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("BEGIN");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "BEGIN"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // ==================== IAB Progress Tracking ====================

    /**
     * Tracks IAB (Interactive Advertising Bureau) video/audio progress metrics.
     */
    private static void trackIabProgress(int eventType, MediaEvents mediaEvents, float totalTime, boolean isVideo, boolean isSkipable) {
        // A null mediaEvents ends tracking here. An eventType outside the five cases matches
        // nothing in the switch and makes no call.
        if (mediaEvents == null) {
            return;
        }

        // eventType 8 calls start, 11 firstQuartile, 12 midpoint, 13 thirdQuartile and 14
        // complete. start and complete run on the calling thread, so their exceptions reach the
        // caller. The quartile calls are posted to the main handler, and each is wrapped in its
        // own try.
        switch (eventType) {
            case 8:
                // Seconds are converted to milliseconds, so 15.3 becomes 15300.0. The volume
                // argument is 0.0 when isSkipable is true and 1.0 otherwise.
                mediaEvents.start(totalTime * 1000.0F, isSkipable ? 0.0F : 1.0F);
                new StringBuilder().append("BP AD IAB ").append(isVideo ? "视频" : "音频")
                        .append(isSkipable ? "静音" : "")
                        .append("播放追踪：开始播放---> start()");
                break;
            case 11:
                // The posted Runnable captures mediaEvents, so the quartile call happens later on
                // the main thread, possibly after this method has returned.
                MusicApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaEvents.firstQuartile();
                            new StringBuilder().append("BP AD IAB ").append(isVideo ? "视频" : "音频")
                                    .append("播放追踪：播放25%---> firstQuartile()");
                        } catch (Exception ignored) {
                        }
                    }
                });
                break;
            case 12:
                MusicApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaEvents.midpoint();
                            new StringBuilder().append("BP AD IAB ").append(isVideo ? "视频" : "音频")
                                    .append("播放追踪：播放50%---> midpoint()");
                        } catch (Exception ignored) {
                        }
                    }
                });
                break;
            case 13:
                MusicApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaEvents.thirdQuartile();
                            new StringBuilder().append("BP AD IAB ").append(isVideo ? "视频" : "音频")
                                    .append("播放追踪：播放75%---> thirdQuartile()");
                        } catch (Exception ignored) {
                        }
                    }
                });
                break;
            case 14:
                mediaEvents.complete();
                new StringBuilder().append("BP AD IAB ").append(isVideo ? "视频" : "音频")
                        .append("播放追踪：播放完成---> complete()");
                break;
        }
    }

    // ==================== Impress Revenue ====================

    /**
     * Reports impress revenue event.
     */
    public static void reportImpressRevenue(String traceId, AdAdapter nativeAd, String valueMicros, String currencyCode, String precision) {
        // Only the adapter is null-checked. Its placement is dereferenced for the format, so
        // getPlacement must not return null. A null current space is tolerated by createBaseData
        // but is still passed to saveHistoryEcpm.
        if (nativeAd == null) {
            return;
        }
        AdSpace currentSpace = nativeAd.getCurrentSpace();
        AdPlacement placement = nativeAd.getPlacement();

        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setCurrencyCode(currencyCode)
                .setPrecisionType(precision)
                .setOpenType(nativeAd.getRequestId())
                .setFallback(placement.getFallback());

        EvtData evtData = createBaseData(currentSpace, placement, nativeAd);
        evtData.setExtJson(builder.toJson());
        // valueMicros is sent unchanged as the revenue string; the currency code and precision go
        // into extJson instead.
        evtData.setAdRevenue(valueMicros);

        EvlEvent evlEvent = new EvlEvent();
        // This "GREEN" channel is set only on the revenue, loading, sub-begin, click, impress and
        // user-request events. The others keep EvlEvent's default channel.
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("IMPRESS_REVENUE");
        // The event ID is the caller's traceId rather than a buildEvtId result.
        evlEvent.setEvtID(traceId);
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
        // The revenue is recorded for the space only after the event has been sent.
        AdRevenueTracker.saveHistoryEcpm(currentSpace, valueMicros);

        new StringBuilder().append(traceId).append("--->placementID")
                .append(" = ").append(evtData.getPlacementID())
                .append(", revenue = ").append(valueMicros)
                .append(", extJson = ").append(evtData.getExtJson());
    }

    // ==================== NoCache Request Fail ====================

    /**
     * Reports NoCache request failure.
     */
    public static void reportNoCacheRequestFail(AdSpace adSpace, int priority, String openType, AdErrorFilter bpAdError) {
        if (adSpace == null) {
            return;
        }
        // -10000 is the code sent when no error object is given; the message then stays null.
        int errorCode = -10000;
        String errorMsg = null;
        if (bpAdError != null) {
            errorCode = bpAdError.getCode();
            errorMsg = bpAdError.getMessage();
        }

        EvtData evtData = createBaseData(adSpace, null, null);
        // The priority is mapped by getClickSourceName; -1 and any value outside 1 to 19 give a
        // null click source.
        String clickSource = getClickSourceName(priority);
        evtData.setClickSource(clickSource);

        AdReportBuilder builder = new AdReportBuilder()
                .setAdErrorCode(errorCode)
                .setAdUserInfo(errorMsg)
                .setOpenType(openType);
        String extJson = builder.toJson();
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("RESPONSE");
        evlEvent.setEvtID("AD_NOCACHE_REQUEST_FAIL");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append("AD_NOCACHE_REQUEST_FAIL-->extJson = ").append(extJson);
    }

    // ==================== NoCache Request Success ====================

    /**
     * Reports NoCache request success.
     */
    public static void reportNoCacheRequestSucc(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        // All three inputs are required here, because the adapter supplies the request ID and the
        // load duration.
        if (adSpace == null || placement == null || adAdapter == null) {
            return;
        }
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(extJson);
        // The consuming time is the adapter's load duration, as also sent on request and
        // request-fail events.
        evtData.setConsumingTime(adAdapter.getLoadDuration());

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("RESPONSE");
        evlEvent.setEvtID("AD_NOCACHE_REQUEST_SUCC");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // ==================== Client Request ====================

    /**
     * Reports client request event.
     */
    public static void reportClientRequest(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        // Only the space and placement are checked, yet the adapter supplies the request ID, so it
        // must be non-null. createBaseData gets null for the adapter, so no track ID, mediation
        // source or BP info is filled.
        if (adSpace == null || placement == null) {
            return;
        }
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, null);
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("CLIENT_R");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "CLIENT_R"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append(evlEvent.getEvtID()).append("--->").append(extJson).append(", adSpace = ").append(adSpace.getSpaceName());
    }

    // ==================== Request ====================

    /**
     * Reports ad request event.
     */
    public static void reportRequest(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        if (adSpace == null || placement == null) {
            return;
        }
        // BP placements never produce an "R" event from here; the method returns before building
        // anything.
        if ("BP".equals(placement.getSource())) {
            return;
        }
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(builder.toJson());
        evtData.setConsumingTime(adAdapter.getLoadDuration());

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("R");
        // "R" maps to the suffix "CLIENT_FILLED_REQUEST". For example, "lite-search" gives
        // "SEARCHAD_CLIENT_FILLED_REQUEST".
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "R"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append(evlEvent.getEvtID()).append("-->extJson = ").append(evtData.getExtJson())
                .append(", adSpace = ").append(adSpace.getSpaceName());
    }

    // ==================== Request Fail ====================

    /**
     * Reports ad request fail event with error details.
     */
    public static void reportRequestFail(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter, AdErrorFilter error) {
        if (adSpace == null || placement == null || adAdapter == null) {
            return;
        }
        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setConsumingTime(adAdapter.getLoadDuration());
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("RESPONSE");
        evlEvent.setEvtID("AD_REQUEST_FAIL");

        // The same default as reportNoCacheRequestFail: code -10000 and a null message when no
        // error is supplied.
        int errorCode = -10000;
        String errorMsg = null;
        if (error != null) {
            errorCode = error.getCode();
            errorMsg = error.getMessage();
        }
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setAdErrorCode(errorCode)
                .setAdUserInfo(errorMsg)
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());

        // Attach SDK init state for these error codes
        if (errorCode == -15 || errorCode == -16) {
            // For codes -15 and -16, otherInfo records the readiness and init state from
            // AbstractAdHandler's static fields, the format, the ad type, and the current
            // activity's simple class name or "null".
            Activity currentActivity = AppAdUtils.getInstance().getCurrentActivity();
            String info = "GoInit is " + AbstractAdHandler.sdkReady
                    + ", GoInitStatus is " + AbstractAdHandler.initState
                    + ", adFormat is " + placement.getFormat()
                    + ", adType is " + adSpace.getAdType(placement)
                    + ", activity is " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null");
            builder.setOtherInfo(info);
        }

        // extJson is serialized only after the optional otherInfo is set, so it includes that
        // text. The event data is attached last, right before sending.
        String extJson = builder.toJson();
        evtData.setExtJson(extJson);
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append("AD_REQUEST_FAIL-->extJson = ").append(extJson)
                .append(", adSpace = ").append(adSpace.getSpaceName());
    }

    // ==================== Threshold Report ====================

    /**
     * Reports threshold event.
     */
    public static void reportThreshold(String type, String ecmpValue, String threshold, String suffixName) {
        // The threshold event carries no space or placement data and is sent under the "ACT"
        // category instead of "AD".
        String extJson = new AdReportBuilder().toJson();

        EvtData evtData = new EvtData();
        evtData.setExtJson(extJson);
        // type serves as both the EvtData event ID and the event ID. suffixName goes into the
        // track ID and ecmpValue into the actual revenue.
        evtData.setEvtID(type);
        evtData.setNetworkState();
        evtData.setTaichiThreshold(threshold);
        evtData.setActualRevenue(ecmpValue);
        evtData.setTrackId(suffixName);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("ACT");
        evlEvent.setEvtTrigger("THRESHOLD");
        evlEvent.setEvtID(type);
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // ==================== Ad Loading Close ====================

    /**
     * Reports ad loading close event.
     */
    public static void reportLoadingClose(AdSpace adSpace) {
        // Only the space is used; the event has a fixed ID and the close trigger, which it shares
        // with AD_CLOSED.
        if (adSpace == null) {
            return;
        }

        AdReportBuilder builder = new AdReportBuilder();
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, null, null);
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("CLOSE");
        evlEvent.setEvtID("AD_LOADING_CLOSE");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // ==================== Ad Loading Impress ====================

    /**
     * Reports ad loading impress event.
     */
    public static void reportLoadingImpress(AdSpace adSpace) {
        // This mirrors reportLoadingClose but uses the impress trigger and the fixed ID
        // AD_LOADING_IMPRESS.
        if (adSpace == null) {
            return;
        }

        AdReportBuilder builder = new AdReportBuilder();
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, null, null);
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("IMPRESS");
        evlEvent.setEvtID("AD_LOADING_IMPRESS");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // ==================== Build Sub-Begin Event ====================

    /**
     * Builds a sub-begin event for rewarded ad tracking without sending it.
     */
    public static EvlEvent buildSubBeginEvent(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        // Every input is optional. Format and fallback are added only with a placement, and the
        // open type only with an adapter. A null space leaves the space fields empty.
        AdReportBuilder builder = new AdReportBuilder();
        if (placement != null) {
            builder.setAdFormat(placement.getFormat())
                    .setFallback(placement.getFallback());
        }
        if (adAdapter != null) {
            builder.setOpenType(adAdapter.getRequestId());
        }
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("SUB");
        evlEvent.setEvtID("AD_REWARDED_30SUB_BEGIN");
        evlEvent.setEvtData(evtData);
        // The event is returned without being sent; the caller decides when to pass it to
        // EvlTracker.
        return evlEvent;
    }

    // ==================== Click ====================

    /**
     * Reports ad click event.
     */
    public static void reportClick(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter, MediaEvents iabVideoEvents) {
        if (adSpace == null || placement == null || adAdapter == null) {
            return;
        }
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(extJson);

        // Clicks read the headline and body with argument 1, while impressions use 0. What the
        // argument selects is defined by the adapter.
        evtData.setAdHeadline(adAdapter.getAdHeadline(1));
        evtData.setAdBodyText(adAdapter.getAdBodyText(1));
        evtData.setClickSource(getClickSourceName(adAdapter.getPriority()));

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("CLICK");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "CLICK"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append(evlEvent.getEvtID()).append("-->extJson = ").append(extJson).append(", clickSource = ").append(evtData.getClickSource());

        // The IAB click interaction is posted to the main handler after the analytics event has
        // been sent.
        if (iabVideoEvents != null) {
            MusicApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    iabVideoEvents.adUserInteraction(InteractionType.CLICK);
                }
            });
        }
        // The app-level click counter is updated last, after the event and the IAB post.
        AppEventTracker.reportClickAd();
    }

    // ==================== Impress ====================

    /**
     * Reports ad impress event.
     */
    public static void reportImpress(final AdSpace adSpace, final AdPlacement placement, final AdAdapter adAdapter) {
        if (adSpace == null || placement == null || adAdapter == null) {
            return;
        }
        // The shown flag is set before the BP branch, so BP and non-BP impressions alike are
        // reported at most once for as long as isShown stays true.
        if (adAdapter.isShown()) {
            return;
        }
        adAdapter.setShown(true);
        if ("BP".equals(placement.getSource())) {
            // This cast requires every BP-source adapter to be an AdPlacement2; any other class
            // throws ClassCastException here.
            AdPlacement2 bpAdapter = (AdPlacement2) adAdapter;
            BPAdNativeInfo.BPAdBean bpAdBean = bpAdapter.getBpAdBean();
            reportBpImpress(buildTrackParams(adSpace.getSpaceName(), bpAdBean), adAdapter);
            // The adapter's onImpress runs only after the BP impression has been reported.
            bpAdapter.onImpress();
            return;
        }

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setAdHeadline(adAdapter.getAdHeadline(0));
        evtData.setAdBodyText(adAdapter.getAdBodyText(0));
        String clickSource = getClickSourceName(adAdapter.getPriority());
        evtData.setClickSource(clickSource);

        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setCacheType(adAdapter.getNetworkType())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("IMPRESS");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "IMPRESS"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
        AppEventTracker.reportImpressAd();
        new StringBuilder().append(evlEvent.getEvtID()).append("-->extJson = ").append(extJson)
                .append(", mediationSource = ").append(evtData.getMediationSource())
                .append(", clickSource = ").append(evtData.getClickSource());
    }

    /**
     * Reports BP ad impress event (custom build for BP ads).
     */
    public static void reportBpImpress(String[] paramArray, AdAdapter adAdapter) {
        // The length check rejects only empty arrays, but slots 0 to 6 are read, so the array must
        // have seven elements as buildTrackParams returns.
        if (paramArray == null || paramArray.length <= 0 || adAdapter == null) {
            return;
        }
        EvtData evtData = new EvtData();
        evtData.setSpaceName(paramArray[0]);
        evtData.setSpaceID(paramArray[1]);
        evtData.setTemplateID(paramArray[2]);
        evtData.setAdID(paramArray[3]);
        evtData.setGroupID(paramArray[4]);
        try {
            // A null slot makes Float.parseFloat throw NullPointerException, and a non-numeric one
            // throws NumberFormatException; both are swallowed and the bid stays unset.
            evtData.setBid(Float.parseFloat(paramArray[5]));
        } catch (Exception ignored) {
        }
        // The track ID comes from slot 6, the bean's track ID. trackBpVideo and reportAdClosed use
        // the adapter response ID instead.
        evtData.setTrackId(paramArray[6]);
        evtData.setAdSource("BP");
        evtData.setNetworkType(AppUtils3.getCachedNetworkType());
        evtData.setNetworkState();

        String clickSource = getClickSourceName(adAdapter.getPriority());
        evtData.setClickSource(clickSource);

        // The adapter's placement is dereferenced twice, so it must be non-null.
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(adAdapter.getPlacement().getFormat())
                .setCacheType(adAdapter.getNetworkType())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(adAdapter.getPlacement().getFallback());
        String extJson = builder.toJson();
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("IMPRESS");
        // The ID prefix comes from slot 0, the space key passed to buildTrackParams.
        evlEvent.setEvtID(buildEvtId(paramArray[0], "IMPRESS"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
        AppEventTracker.reportImpressAd();

        new StringBuilder().append(evlEvent.getEvtID()).append("-->extJson = ").append(extJson)
                .append(", clickSource = ").append(evtData.getClickSource());
    }

    // ==================== User Request ====================

    /**
     * Reports user ad request event.
     */
    public static void reportUserRequest(AdSpace adSpace) {
        // Defaults are priority -1 (null click source), no request ID, and a cacheExist of -99.
        reportUserRequestDetail(adSpace, -1, null, -99);
    }

    /**
     * Reports user ad request event with detail (cacheExist and openType).
     */
    public static void reportUserRequestDetail(AdSpace adSpace, int priority, String user_request_id, int cacheExist) {
        if (adSpace == null) {
            return;
        }

        // The caller's request ID becomes the open type, and cacheExist is passed through
        // unchanged.
        AdReportBuilder builder = new AdReportBuilder()
                .setOpenType(user_request_id)
                .setCacheExist(cacheExist);
        String extJson = builder.toJson();

        // No placement or adapter is used, so only the space and network fields come from
        // createBaseData.
        EvtData evtData = createBaseData(adSpace, null, null);
        evtData.setExtJson(extJson);
        evtData.setClickSource(getClickSourceName(priority));

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvlChannel("GREEN");
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("USER_R");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "USER_R"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append(evlEvent.getEvtID()).append("-->extJson = ").append(extJson)
                .append(", clickSource = ").append(evtData.getClickSource());
    }

    // ==================== Client Filled ====================

    /**
     * Reports client filled event.
     */
    public static void reportClientFilled(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        if (adSpace == null || placement == null || adAdapter == null) {
            return;
        }
        // The loaded flag is set before sending, so CLIENT_S is reported at most once per adapter
        // while isLoaded stays true.
        if (adAdapter.isLoaded()) {
            return;
        }
        adAdapter.setLoaded(true);
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(extJson);
        evtData.setClickSource(getClickSourceName(adAdapter.getPriority()));

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("CLIENT_S");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "CLIENT_S"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append(evlEvent.getEvtID()).append("-->extJson = ").append(extJson);
    }

    // ==================== Impress Fail ====================

    /**
     * Reports ad impress fail event.
     */
    public static void reportImpressFail(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter, int errorCode, String errorMsg) {
        if (adSpace == null || placement == null || adAdapter == null) {
            return;
        }

        // Unlike reportRequestFail, the error code and message come in directly, so no default
        // code is substituted.
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setAdErrorCode(errorCode)
                .setAdUserInfo(errorMsg)
                .setCacheType(adAdapter.getNetworkType())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        // Impress failures use the FILLEDFAIL trigger with a fixed ID rather than a buildEvtId
        // result.
        evlEvent.setEvtTrigger("FILLEDFAIL");
        evlEvent.setEvtID("AD_IMPRESS_FAIL");
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);

        new StringBuilder().append("AD_IMPRESS_FAIL-->extJson = ").append(extJson);
    }

    // ==================== End Event ====================

    /**
     * Reports ad end event.
     */
    public static void reportEnd(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        // Only the space and placement are checked; the adapter's request ID is read below, so the
        // adapter must be non-null.
        if (adSpace == null || placement == null) {
            return;
        }
        AdReportBuilder builder = new AdReportBuilder()
                .setAdFormat(placement.getFormat())
                .setOpenType(adAdapter.getRequestId())
                .setFallback(placement.getFallback());
        String extJson = builder.toJson();

        EvtData evtData = createBaseData(adSpace, placement, adAdapter);
        evtData.setExtJson(extJson);

        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtCat("AD");
        evlEvent.setEvtTrigger("END");
        evlEvent.setEvtID(buildEvtId(adSpace.getSpaceName(), "END"));
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    // ==================== Utility Methods ====================

    /**
     * Gets the human-readable network display name.
     */
    public static String getNetworkDisplayName(String networkType) {
        // Known source codes map to display names; any other code, including null, is returned
        // unchanged.
        if ("GO".equals(networkType)) {
            return "Admob";
        } else if ("FB".equals(networkType)) {
            return "FAN";
        } else if ("BP".equals(networkType)) {
            return "Obrerel";
        } else if ("GM".equals(networkType)) {
            return "Admob Mediation";
        } else if ("GO-AM-App".equals(networkType)) {
            return "Google Ad Manager";
        }
        return networkType;
    }

    /**
     * Builds ad tracking parameters from an ad space key and BP ad bean.
     */
    public static String[] buildTrackParams(String spaceKey, BPAdNativeInfo.BPAdBean bpAdBean) {
        // The space is looked up by key in AdcManager's map, independent of any AdSpace object the
        // caller holds.
        Map<String, AdSpace> adcSpans = AdcManager.getInstance().getSpaces();
        AdSpace adSpace = adcSpans.get(spaceKey);

        String appID = null;
        String placementID = null;
        String templateID = null;
        String adId = null;
        String bidStr = null;
        String trackId = null;

        // If the key is missing, every slot except the key stays null. The bean fields are filled
        // only when both the space and the bean are present.
        if (adSpace != null) {
            appID = adSpace.getSpaceID();
            templateID = adSpace.getTemplateID();
            placementID = adSpace.getGroupID();
            if (bpAdBean != null) {
                // String concatenation turns the bid into its decimal text, for example 0.5
                // becomes "0.5", which the callers parse back with Float.parseFloat.
                bidStr = "" + bpAdBean.getBid();
                trackId = bpAdBean.getTrackId();
                adId = bpAdBean.getAdID();
            }
        }
        // Slots are 0 key, 1 space ID, 2 template ID, 3 ad ID, 4 the space group ID, 5 bid, 6
        // track ID. Callers index by position, so reordering breaks them.
        String[] spaceInfo = {spaceKey, appID, templateID, adId, placementID, bidStr, trackId};
        return spaceInfo;
    }

    /**
     * Builds space data string for BP tracking.
     */
    public static String buildSpaceDataString(AdSpace adSpace, String suffixName) {
        // adSpace must be non-null. The source is always "BP", and the JSON of these few fields is
        // passed through ContentCodec.encode.
        EvtData evtData = new EvtData();
        evtData.setSpaceName(adSpace.getSpaceName());
        evtData.setSpaceID(adSpace.getSpaceID());
        evtData.setAdSource("BP");
        evtData.setTemplateID(adSpace.getTemplateID());
        evtData.setNetworkType(AppUtils3.getCachedNetworkType());
        evtData.setGroupID(adSpace.getGroupID());
        String evtDataJson = evtData.toJson();
        return ContentCodec.encode(evtDataJson);
    }

    // ==================== Private Helpers ====================

    /**
     * Gets the click source name from the ad priority index.
     */
    private static String getClickSourceName(int adRequestIndex) {
        // Priorities 1 to 19 map to fixed names; -1 and any other value return null, which leaves
        // the click source unset.
        String clickSource = null;
        if (adRequestIndex == -1) {
            clickSource = null;
        } else if (adRequestIndex == 1) {
            clickSource = "RecentlyPlayed";
        } else if (adRequestIndex == 2) {
            clickSource = "MusicHomeMore";
        } else if (adRequestIndex == 3) {
            clickSource = "Discoveries";
        } else if (adRequestIndex == 4) {
            clickSource = "LocalMusic";
        } else if (adRequestIndex == 5) {
            clickSource = "FavouriteMusic";
        } else if (adRequestIndex == 6) {
            clickSource = "MyPodcasts";
        } else if (adRequestIndex == 7) {
            clickSource = "BuzzDetail";
        } else if (adRequestIndex == 8) {
            clickSource = "Song";
        } else if (adRequestIndex == 9) {
            clickSource = "Playlist";
        } else if (adRequestIndex == 10) {
            clickSource = "Album";
        } else if (adRequestIndex == 11) {
            clickSource = "Episode";
        } else if (adRequestIndex == 12) {
            clickSource = "Podcast";
        } else if (adRequestIndex == 13) {
            clickSource = "Artists";
        } else if (adRequestIndex == 14) {
            clickSource = "la";
        } else if (adRequestIndex == 15) {
            clickSource = "st";
        } else if (adRequestIndex == 16) {
            clickSource = "dw";
        } else if (adRequestIndex == 17) {
            clickSource = "dwb";
        } else if (adRequestIndex == 18) {
            clickSource = "su";
        } else if (adRequestIndex == 19) {
            clickSource = "fi";
        }
        return clickSource;
    }

    /**
     * Builds event ID from ad space key and event type.
     */
    public static String buildEvtId(String spaceKey, String requestType) {
        StringBuilder builder = new StringBuilder();
        // The space key picks the prefix, and three rewarded spaces share AD_REWARDED. An unknown
        // key adds no prefix, so the ID starts with "_".
        if ("lite-startup".equals(spaceKey)) {
            builder.append("STARTUPAD");
        } else if ("lite-discover-buzz-2".equals(spaceKey)) {
            builder.append("BUZZAD2");
        } else if ("lite-discover-buzz-7".equals(spaceKey)) {
            builder.append("BUZZAD7");
        } else if ("lite-discover-music-1".equals(spaceKey)) {
            builder.append("MUSICHOMEAD");
        } else if ("lite-comment-list".equals(spaceKey)) {
            builder.append("COMMENTAD");
        } else if ("lite-library-playhome-1".equals(spaceKey)) {
            builder.append("PLAYHOMEAD");
        } else if ("lite-library".equals(spaceKey)) {
            builder.append("LIBRARYAD");
        } else if ("lite-search".equals(spaceKey)) {
            builder.append("SEARCHAD");
        } else if ("lite-slide".equals(spaceKey)) {
            builder.append("SLIDESAD");
        } else if ("lite-playlist-detail".equals(spaceKey)) {
            builder.append("PLAYLIST-DETAILAD");
        } else if ("lite-play-interstitial".equals(spaceKey)) {
            builder.append("PLAY-INTERSTITIALAD");
        } else if ("lite-play-audio".equals(spaceKey)) {
            builder.append("PLAY_AUDIOAD");
        } else if ("lite-anchor".equals(spaceKey)) {
            builder.append("AD_ANCHOR");
        } else if ("lite-popup-rewarded".equals(spaceKey) || "lite-scene-guide-rewarded".equals(spaceKey) || "lite-download-rewarded".equals(spaceKey)) {
            builder.append("AD_REWARDED");
        }
        // The separator is always appended. An unknown request type leaves a trailing "_", so
        // ("lite-anchor", "X") gives "AD_ANCHOR_".
        builder.append("_");
        // Request types map to suffixes. For example, ("lite-startup", "USER_R") gives
        // "STARTUPAD_REQUEST", and ("lite-library", "CLIENT_S") gives "LIBRARYAD_FILLED_REQUEST".
        if ("USER_R".equals(requestType)) {
            builder.append("REQUEST");
        } else if ("CLIENT_R".equals(requestType)) {
            builder.append("CLIENT_REQUEST");
        } else if ("R".equals(requestType)) {
            builder.append("CLIENT_FILLED_REQUEST");
        } else if ("CLIENT_S".equals(requestType)) {
            builder.append("FILLED_REQUEST");
        } else if ("IMPRESS".equals(requestType)) {
            builder.append("IMPRESS");
        } else if ("CLICK".equals(requestType)) {
            builder.append("CLICK");
        } else if ("LOCK".equals(requestType)) {
            builder.append("LOCK");
        } else if ("UNLOCK".equals(requestType)) {
            builder.append("UNLOCK");
        } else if ("BEGIN".equals(requestType)) {
            builder.append("BEGIN");
        } else if ("END".equals(requestType)) {
            builder.append("END");
        }
        return builder.toString();
    }

    /**
     * Caches the mobile country code from the application's resource configuration; 0 means it has
     * not been read yet.
     */
    private static int mcc;

    public static int getMcc() {
        try {
            // Because 0 also marks the cache as unset, a configuration mcc of 0 is read again on
            // every call. An exception leaves the cached value unchanged.
            if (mcc == 0) {
                mcc = MusicApplication.getInstance().getResources().getConfiguration().mcc;
            }
        } catch (Exception ignored) {
        }
        return mcc;
    }

    private static boolean isInterstitialType(AdSpace adSpace, AdPlacement adPlace) {
        // The ad type is resolved by the space for the given placement. TextUtils.equals treats a
        // null type as matching none of the four.
        String adType = adSpace.getAdType(adPlace);
        return TextUtils.equals("app_open", adType)
                || TextUtils.equals("interstitial", adType)
                || TextUtils.equals("reward", adType)
                || TextUtils.equals("reward_interstitial", adType);
    }

    /**
     * Creates a base EvtData with common fields filled from ad space, placement,
     * and adapter.
     */
    private static EvtData createBaseData(AdSpace adSpace, AdPlacement placement, AdAdapter adAdapter) {
        // The network state and type are always set. Each later block runs only for a non-null
        // input, and callers may overwrite fields afterwards, as sendLockEvent does with the user
        // group.
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setNetworkType(AppUtils3.getCachedNetworkType());
        if (adSpace != null) {
            evtData.setSpaceName(adSpace.getSpaceName());
            evtData.setSpaceID(adSpace.getSpaceID());
            evtData.setTemplateID(adSpace.getTemplateID());
            evtData.setGroupID(adSpace.getGroupID());
            evtData.setUserGroupId(adSpace.getUserGroupId());
        }
        if (placement != null) {
            // The placement's source becomes the ad source, and the SDK version is chosen from
            // that same source.
            evtData.setPlacementID(placement.getPlacementID());
            evtData.setAdSource(placement.getSource());
            fillSdkVersion(evtData, placement);
        }
        if (adAdapter != null) {
            evtData.setTrackId(adAdapter.getResponseId());
            evtData.setMediationSource(adAdapter.getNetworkType());
            // fillBpInfo runs last and sets only the ad ID and bid, which no earlier step here
            // fills.
            fillBpInfo(evtData, adAdapter);
        }
        return evtData;
    }
}
