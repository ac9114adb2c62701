/*
 * Fills in analytics events with subscription state, session and foreground data, device values
 * and the logged-in uid, then hands them to different channels. recordEvent sends one event to
 * DailyActiveChannel, dispatchEvent picks a channel from the trigger, event ID, category and
 * channel name, and recordEvents hands a whole list to BatchEvlSender. All three rebuild the
 * "extJson" entry the same way and may replace the application's session id once it is at least 24
 * hours old. release clears every channel's queue.
 */
package com.obrerel.biz.event;

import android.text.TextUtils;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.DeviceUtils;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.JsonUtils;
import com.obrerel.util.UuidUtils;
import com.obrerel.util.trackpoint.AppForegroundTracker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.evl.store.EvlLogChannel;

public class EvlManager {

  /**
   * Holder idiom: the JVM creates the single EvlManager when getInstance first touches this class,
   * and class initialization is thread-safe.
   */
  private static class InstanceHolder {
    public static final EvlManager instance = new EvlManager();
  }

  public static EvlManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Routing tables filled once in the constructor and only read afterwards; dispatchEvent matches
   * evtTrigger, evtID or evtCat against them.
   */
  private List<String> playTriggers;
  private List<String> adTriggers;
  private List<String> actTriggers;
  private List<String> guideEventIds;
  private List<String> bpDeleteEventIds;

  /**
   * Stamps the event with postState 1 and sends it to DailyActiveChannel. Unlike dispatchEvent it
   * has no network check, so it runs even when offline.
   */
  public void recordEvent(EvlEvent event) {
    if (event == null) {
      return;
    }
    // A curSubType of -1 means "not set": it is filled from the current subscription, or set to 0
    // with trial 0 when there is none. Any other value is kept as the caller gave it.
    if (event.getCurSubType() == -1) {
      SubscriptionManager subscriptionManager = UserManager.getInstance().getSubscription();
      if (subscriptionManager != null) {
        event.setCurSubType(subscriptionManager.getSubType());
        event.setCurSubIsTrial(subscriptionManager.getSubTrialStatus());
      } else {
        event.setCurSubType(0);
        event.setCurSubIsTrial(0);
      }
    }

    HashMap<String, String> evtData = event.getEvtData();
    if (evtData == null) {
      evtData = new HashMap<>();
    }

    // Existing extJson keys are kept: the stored JSON is parsed, merged with fg, tvn and tcn, and
    // written back. Text that is missing, empty or does not parse starts from an empty map.
    String extJsonStr = evtData.get("extJson");
    Map<String, String> extJsonMap = null;
    if (!TextUtils.isEmpty(extJsonStr)) {
      extJsonMap =
          JsonUtils.fromJson(extJsonStr, new TypeToken<HashMap<String, String>>() {}.getType());
    }
    if (extJsonMap == null) {
      extJsonMap = new HashMap<>();
    }

    // fg is the milliseconds since AppForegroundTracker's timestamp, e.g. a timestamp 1,500 ms ago
    // gives "1500"; a timestamp of 0 or less gives "0". The session id is renewed only on this
    // foreground branch.
    if (AppForegroundTracker.getForegroundTimestamp() > 0) {
      // 1000*60*60*24 = 86,400,000 ms, which fits in an int. A session started 25 hours ago gets a
      // new UUID here, before actSessionId is read below, so the event carries the new id.
      if (System.currentTimeMillis()
              - MusicApplication.getInstance().getSessionStartTime()
          >= (1000 * 60 * 60 * 24)) { // 更新sessionId
        MusicApplication.getInstance().setSessionId(UuidUtils.generateUuid());
      }
      extJsonMap.put(
          "fg",
          String.valueOf(
              (System.currentTimeMillis() - AppForegroundTracker.getForegroundTimestamp())));
    } else {
      extJsonMap.put("fg", "0");
    }
    extJsonMap.put("tvn", DeviceUtils.getTvn() + "");
    extJsonMap.put("tcn", "" + DeviceUtils.getTcn());

    evtData.put("extJson", JsonUtils.toJson(extJsonMap));
    evtData.put("actSessionId", MusicApplication.getInstance().getSessionId());
    event.setEvtData(evtData);

    // Every call gives the event a fresh random id and the current time, replacing any earlier
    // values.
    event.setId(UUID.randomUUID().toString());
    event.setAfid(UserManager.getInstance().getLoggedInUid());
    event.setEvtTs(System.currentTimeMillis());
    event.setPostState(1);
    DailyActiveChannel.getInstance().sendEvent(event);
  }

  /**
   * Enriches the event like recordEvent, but with postState 0, and routes it to a single channel.
   */
  public void dispatchEvent(EvlEvent event) {
    if (event == null) {
      return;
    }
    HashMap<String, String> evtData = event.getEvtData();
    // A non-empty "networkState" entry lets the event go through while offline. Without that
    // entry, a lost connection drops the event silently before any field is changed.
    if (evtData == null || TextUtils.isEmpty(evtData.get("networkState"))) {
      if (!AppUtils3.isNetworkConnected()) return;
    }

    if (event.getCurSubType() == -1) {
      SubscriptionManager subscriptionManager = UserManager.getInstance().getSubscription();
      if (subscriptionManager != null) {
        event.setCurSubType(subscriptionManager.getSubType());
        event.setCurSubIsTrial(subscriptionManager.getSubTrialStatus());
      } else {
        event.setCurSubType(0);
        event.setCurSubIsTrial(0);
      }
    }

    if (evtData == null) {
      evtData = new HashMap<>();
    }

    String extJsonStr = evtData.get("extJson");
    Map<String, String> extJsonMap = null;
    if (!TextUtils.isEmpty(extJsonStr)) {
      extJsonMap =
          JsonUtils.fromJson(extJsonStr, new TypeToken<HashMap<String, String>>() {}.getType());
    }
    if (extJsonMap == null) {
      extJsonMap = new HashMap<>();
    }

    if (AppForegroundTracker.getForegroundTimestamp() > 0) {
      if (System.currentTimeMillis()
              - MusicApplication.getInstance().getSessionStartTime()
          >= (1000 * 60 * 60 * 24)) { // 更新sessionId
        MusicApplication.getInstance().setSessionId(UuidUtils.generateUuid());
      }
      extJsonMap.put(
          "fg",
          String.valueOf(
              (System.currentTimeMillis() - AppForegroundTracker.getForegroundTimestamp())));
    } else {
      extJsonMap.put("fg", "0");
    }
    extJsonMap.put("tvn", DeviceUtils.getTvn() + "");
    extJsonMap.put("tcn", "" + DeviceUtils.getTcn());

    evtData.put("actSessionId", MusicApplication.getInstance().getSessionId());

    evtData.put("extJson", JsonUtils.toJson(extJsonMap));
    event.setEvtData(evtData);

    event.setId(UUID.randomUUID().toString());
    event.setAfid(UserManager.getInstance().getLoggedInUid());
    event.setEvtTs(System.currentTimeMillis());
    event.setPostState(0);

    // The first match wins, in this order: play trigger → PlayChannel; BP delete ID →
    // BatchEvlSender; "GREEN" channel, act trigger, guide ID or AD category with an ad trigger →
    // GreenChannel; anything else → RedChannel. For example, a "PLAY" event marked "GREEN" still
    // goes to PlayChannel.
    if (playTriggers != null && playTriggers.contains(event.getEvtTrigger())) {
      PlayChannel.getInstance().enqueueEvent(event);
    } else if (bpDeleteEventIds != null && bpDeleteEventIds.contains(event.getEvtID())) {
      BatchEvlSender.getInstance().sendEvent(event);
    } else if ("GREEN".equals(event.getEvlChannel())) {
      GreenChannel.getInstance().enqueueEvent(event);
    } else if (actTriggers != null && actTriggers.contains(event.getEvtTrigger())) {
      GreenChannel.getInstance().enqueueEvent(event);
    } else if (guideEventIds != null && guideEventIds.contains(event.getEvtID())) {
      GreenChannel.getInstance().enqueueEvent(event);
    } else if ("AD".equals(event.getEvtCat())
        && adTriggers.contains(event.getEvtTrigger())) {
      GreenChannel.getInstance().enqueueEvent(event);
    } else {
      RedChannel.getInstance().addEvent(event);
    }

    if ("AD".equals(event.getEvtCat())) {
      new StringBuilder()
          .append("AdTrackPoint--->evtID = ")
          .append(event.getEvtID())
          .append(", evtTrigger = ")
          .append(event.getEvtTrigger());
    }
  }

  /**
   * Enriches each event in place and then hands the whole list to BatchEvlSender in one call.
   * Event ids are left as the caller set them.
   */
  public void recordEvents(List<EvlEvent> events) {
    if (events == null || events.isEmpty()) {
      return;
    }
    // Taken once, so every event in the batch gets the same evtTs.
    long nowTime = System.currentTimeMillis();
    SubscriptionManager subscriptionManager = UserManager.getInstance().getSubscription();
    for (EvlEvent event : events) {
      HashMap<String, String> evtData = event.getEvtData();
      if (evtData == null || TextUtils.isEmpty(evtData.get("networkState"))) {
        // Returns from the whole method, not just this event: events processed earlier are already
        // changed but are never sent.
        if (!AppUtils3.isNetworkConnected()) return;
      }
      // Overwrites the subscription fields even when they are not -1. When there is no
      // subscription, the events keep whatever values they had.
      if (subscriptionManager != null) {
        event.setCurSubType(subscriptionManager.getSubType());
        event.setCurSubIsTrial(subscriptionManager.getSubTrialStatus());
      }

      if (evtData == null) {
        evtData = new HashMap<>();
      }

      String extJsonStr = evtData.get("extJson");
      Map<String, String> extJsonMap = null;
      if (!TextUtils.isEmpty(extJsonStr)) {
        extJsonMap =
            JsonUtils.fromJson(extJsonStr, new TypeToken<HashMap<String, String>>() {}.getType());
      }
      if (extJsonMap == null) {
        extJsonMap = new HashMap<>();
      }

      if (AppForegroundTracker.getForegroundTimestamp() > 0) {
        if (System.currentTimeMillis()
                - MusicApplication.getInstance().getSessionStartTime()
            >= (1000 * 60 * 60 * 24)) { // 更新sessionId
          MusicApplication.getInstance().setSessionId(UuidUtils.generateUuid());
        }
        extJsonMap.put(
            "fg",
            String.valueOf(
                (System.currentTimeMillis() - AppForegroundTracker.getForegroundTimestamp())));
      } else {
        extJsonMap.put("fg", "0");
      }
      extJsonMap.put("tvn", DeviceUtils.getTvn() + "");
      extJsonMap.put("tcn", "" + DeviceUtils.getTcn());

      evtData.put("extJson", JsonUtils.toJson(extJsonMap));
      evtData.put("actSessionId", MusicApplication.getInstance().getSessionId());
      event.setEvtData(evtData);

      event.setAfid(UserManager.getInstance().getLoggedInUid());
      event.setEvtTs(nowTime);
      event.setPostState(0);
    }
    BatchEvlSender.getInstance().sendEvents(events);
  }

  /**
   * Asks each channel and sender to drop or flush its pending work; the manager's own routing
   * lists are not touched.
   */
  public void release() {
    PlayChannel.getInstance().enqueueClear();
    RedChannel.getInstance().enqueueClear();
    GreenChannel.getInstance().enqueueClear();
    BatchEvlSender.getInstance().clearEvents();
    EvlLogChannel.getInstance().scheduleFlush();
    DailyActiveChannel.getInstance().requestClear();
  }

  /**
   * Private so that only InstanceHolder creates the instance. The lists must be filled here
   * because dispatchEvent reads adTriggers without a null check.
   */
  private EvlManager() {
    adTriggers = new ArrayList<>(3);
    adTriggers.add("CLICK");
    adTriggers.add("IMPRESS");
    adTriggers.add("SUB");

    playTriggers = new ArrayList<>(3);
    playTriggers.add("PLAY");
    playTriggers.add("PLAYSTART");
    playTriggers.add("PLAYSTOP");

    actTriggers = new ArrayList<>(3);
    actTriggers.add("ACT");
    actTriggers.add("SIGNUP");
    actTriggers.add("LOGIN");

    guideEventIds = new ArrayList<>(7);
    guideEventIds.add("NOTIFICATIONMESSAGESRECOMMENDATION_IMPRESS");
    guideEventIds.add("OFCM_VISIT");
    guideEventIds.add("NEWGUIDE2_TAG_SKIP_CLICK");
    guideEventIds.add("NEWGUIDE2_TAG_DONE_CLICK");
    guideEventIds.add("NEWGUIDE2_TAG_VISIT");
    guideEventIds.add("NEWGUIDE2_GENERATE_VISIT");

    bpDeleteEventIds = new ArrayList<>(3);
    bpDeleteEventIds.add("BPSONG_DELETE");
    bpDeleteEventIds.add("BPVIDEO_DELETE");
  }
}
