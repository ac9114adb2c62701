/*
 * Application object that holds process-wide state (session id and its start time, user and device
 * keys, channel, flags) and listens to its own activities' lifecycle to tell foreground from
 * background. attachBaseContext publishes the instance and opens the first session before onCreate
 * runs; onCreate restores the user, starts app init and registers the lifecycle callbacks. A
 * start/stop counter decides when the app goes to background: that records a timestamp unless
 * playback is running, and a later warm start more than 30 minutes after it opens a new session. A
 * static handler logs startup 10 seconds after onCreate and, 10 minutes after the app comes to
 * foreground, runs a one-shot host update when the main queue is idle.
 */
package com.obrerel.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.remote.BoomWidget_tower;
import com.obrerel.util.QualityPrefs;
import com.obrerel.model.net.BaseHostsBean;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils2;
import com.facebook.CustomTabMainActivity;
import com.galviza.obrerel.lite.service.PlayerService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppFlags;
import app.core.AppInitializer;

import app.compat.workaround.ActivityThreadPatcher;

import app.evl.tracking.EvlTracker;

import app.host.DomainHostUpdater;

import app.image.ImageLoader;

import app.manager.DeviceStateManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public class MusicApplication extends MultiDexApplication
    implements Application.ActivityLifecycleCallbacks {

  /**
   * Gate for the delayed host update: onActivityStarted clears it when it posts message 1, and the
   * idle handler sets it again, so only one update is pending at a time.
   */
  static boolean idleInitAllowed = true;
  /**
   * Copy of the AutoSize application display metrics, taken once by initScreenMetrics; while it is
   * null, applyScreenMetrics changes nothing.
   */
  DisplayMetrics screenMetrics;
  private int appStyle = 0;
  private String channel;
  /**
   * User id and device key stay "0" until setUserId or setDeviceKey stores a real value.
   */
  private String userId = "0";
  private String deviceKey = "0";
  private String sessionId;
  private long sessionStartTime;
  /** The content provider ids that the config names; none until a config sets it. */
  private String configString;
  private long launchTime;
  private static MusicApplication instance;
  private boolean attached;
  private boolean ready;
  private boolean inForeground = false;
  private boolean networkAvailable;
  private boolean notificationsEnabled;
  private boolean dataFetched;
  /**
   * Number of activities between onActivityStarted and onActivityStopped; when onActivityStopped
   * brings it to 0, the app counts as backgrounded.
   */
  private int startedActivityCount = 0;
  /**
   * Set on the first move to background and never cleared, so a cold launch is not reported as a
   * warm start but every later return from background is.
   */
  private boolean wasBackgrounded = false;
  /**
   * 30 × 60 × 1000 = 1,800,000 ms of background time, after which a warm start opens a new
   * session.
   */
  private final long warmStartThresholdMillis = 30 * 60 * 1000L;
  public static BaseHostsBean.Data hostsData;
  /**
   * Time the app went to background with nothing playing; 0 means no timestamp, which turns off
   * the session rotation check.
   */
  public long backgroundTimestamp=0;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Published here, before onCreate, so getInstance and getAppContext already return this object
    // to code run during onCreate.
    instance=this;
    attached = true;
    ready = true;
    notificationsEnabled = true;
    networkAvailable = true;
    // Opens the first session; setSessionId also stamps sessionStartTime.
    setSessionId(AppUtils2.generateUuid());
    QualityPrefs.init(this);
  }

  /**
   * Built during static initialization with no Looper argument, so it uses the looper of the
   * thread that initializes the class. Message 1 arms the idle-time host update and message 3 logs
   * startup.
   */
  private static Handler mainHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
            case 1:
              onDelayedInit();
              break;
            case 3:
              AppInitializer.getInstance().logStartup();
              break;
          }
        }
      };
  private int themeIndex = 0;

  static void onDelayedInit() {
    registerIdleHandler();
  }

  /**
   * Adds a one-shot idle handler to the calling thread's queue, which is the handler's thread when
   * message 1 runs it. At the next idle moment it sets idleInitAllowed again and schedules a host
   * update; returning false removes the handler after that single run.
   */
  private static void registerIdleHandler() {
    Looper.myQueue()
        .addIdleHandler(
            new MessageQueue.IdleHandler() {
              @Override
              public boolean queueIdle() {
                idleInitAllowed = true;
                DomainHostUpdater.scheduleUpdate(getAppContext(), null);
                return false;
              }
            });
  }

  /**
   * Fills only an empty instance, and only with a MusicApplication; an instance already set by
   * attachBaseContext is kept.
   */
  public static void setInstance(Application application) {
    if (instance == null && application != null) {
      if (application instanceof MusicApplication) {
        instance = (MusicApplication) application;
      }
    }
  }

  public void setThemeIndex(int themeIndex) {
    this.themeIndex = themeIndex;
  }

  public void setLaunchTime(long launchTime) {
    this.launchTime = launchTime;
  }

  /**
   * Each new session id resets the session start to the current wall-clock time.
   */
  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
    this.sessionStartTime = System.currentTimeMillis();
  }

  public long getSessionStartTime() {
    return sessionStartTime;
  }

  public String getConfigString() {
    return configString;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setAttached(boolean attached) {
    this.attached = attached;
  }

  public String getDeviceKey() {
    return deviceKey;
  }

  public void setDeviceKey(String deviceKey) {
    this.deviceKey = deviceKey;
  }

  public String getUserID() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /** The top cutout inset that ControllerActivity stored as the theme index. */
  public int getStatusBarHeight() {
    // Returns the value last passed to setThemeIndex, or 0 if it was never set.
    return themeIndex;
  }

  public int getAppStyle() {
    return appStyle;
  }

  public void setAppStyle(int appStyle) {
    this.appStyle = appStyle;
  }

  public long getLaunchTime() {
    return launchTime;
  }

  public String getSessionId() {
    return this.sessionId;
  }

  public String getChannel() {
    return this.channel;
  }

  public boolean isInForeground() {
    return this.inForeground;
  }

  public static MusicApplication getInstance(){
    return instance;
  }

  /** return this application context */
  public static Application getAppContext() {
    // When no instance is published yet, asks the framework's ActivityThread for its Application
    // through reflection; any failure on that path gives null.
    if (instance != null) return instance;
    try {
      Object currentActivityThread = getActivityThread();
      return (Application)
          currentActivityThread
              .getClass()
              .getMethod("getApplication")
              .invoke(currentActivityThread);
    } catch (Throwable e) {
      return null;
    }
  }

  /** return "android.app.ActivityThread.currentActivityThread" */
  private static Object getActivityThread() {
    try {
      // Reaches android.app.ActivityThread through reflection and returns null if the class or
      // method can't be reached or invoked.
      Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
      Method m = activityThreadClass.getMethod("currentActivityThread");
      m.setAccessible(true);
      return m.invoke(null);
    } catch (Exception ignore) {
    }
    return null;
  }

  public void startPlayerService(Intent intent) {
    // From Android O on, the service starts only when the named-process check passes; otherwise
    // the method returns before the device-state init and the ad flag below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (!AppUtils2.isProcessRunning("com.galviza.obrerel.lite", this)) {
        return;
      }
    }
    try {
      intent.setClass(this, PlayerService.class);
      // A failure to start the service is swallowed, and the steps after it still run.
      startService(intent);
    } catch (Exception e) {
    }
    DeviceStateManager.getInstance().init(this);
    AppFlags.adsEnabled = true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // These steps run in order: restore the saved user, start app init, register this object for
    // activity lifecycle events, then post message 3 to log startup 10 seconds later.
    UserManager.getInstance().restoreUserInfo();
    AppInitializer.getInstance().startApp();
    registerLifecycleCallbacks();
    AppAdUtils.getInstance().enableAdFlag();
    ActivityThreadPatcher.wrapHandlerCallback();
    if (mainHandler != null) {
      mainHandler.sendEmptyMessageDelayed(3, 10000L);
    }
  }

  public boolean isDataFetched() {
    return dataFetched;
  }

  public boolean isAttached() {
    return attached;
  }

  public boolean isNotificationsEnabled() {
    return notificationsEnabled;
  }

  public void setNotificationsEnabled(boolean enabled) {
    this.notificationsEnabled = enabled;
  }

  public void setDataFetched(boolean fetched) {
    this.dataFetched = fetched;
  }

  public void setBackgroundTimestamp(long timestamp) {
    this.backgroundTimestamp = timestamp;
  }


  public void applyScreenMetrics(Activity activity) {
    // Skips activities that ImageLoader reports as destroyed.
    if (ImageLoader.isContextDestroyed(activity)) {
      return;
    }
    DisplayMetrics applicationDisplayMetrics = activity.getResources().getDisplayMetrics();
    // When a stored copy exists and the activity's density differs, the activity's metrics object
    // is overwritten in place; for example, a stored density of 3.0 against an activity reporting
    // 2.75 sets that activity back to 3.0.
    if (screenMetrics != null && screenMetrics.density != applicationDisplayMetrics.density) {
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      metrics.setTo(screenMetrics);
    }
  }

  public void initScreenMetrics() {
    // Captures the metrics once, and only after AutoSize is initialized; because a copy is kept,
    // later changes to the application's metrics don't alter it.
    if (screenMetrics == null) {
      if (AutoSize.checkInit()) {
        DisplayMetrics displayMetrics =
            AutoSizeConfig.getInstance().getApplication().getResources().getDisplayMetrics();
        screenMetrics = new DisplayMetrics();
        screenMetrics.setTo(displayMetrics);
      }
    }
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public void setInForeground(boolean inForeground) {
    this.inForeground = inForeground;
  }

  public void setNetworkAvailable(boolean available) {
    this.networkAvailable = available;
  }

  @Override
  public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(@NonNull Activity activity) {
    startedActivityCount++;
    // Computed before inForeground is set below. It is true only when the app has been in
    // background at least once and is not already in foreground, so starting a second activity
    // while the app is visible does not count.
    boolean isWarmStart = wasBackgrounded && !inForeground;
    // Runs for the first activity to start at launch or after background: it marks foreground,
    // calls MessageManager's background pull, and arms the delayed host update if none is pending.
    if (!inForeground) {
      setInForeground(true);
      MessageManager.getInstance().pullInBackground();
      Handler handler = getMainHandler();
      if (handler != null && idleInitAllowed) {
        idleInitAllowed = false;
        // 10 × 60 × 1000 = 600,000 ms; message 1 then registers the idle handler.
        handler.sendEmptyMessageDelayed(1,10*60*1000L);
      }
    }

    if (isWarmStart) {
// 判断是否超过阈值，决定是否新建 session
      if (backgroundTimestamp != 0 && System.currentTimeMillis() - backgroundTimestamp > warmStartThresholdMillis) {
        setSessionId(AppUtils2.generateUuid());
      }
      // Every warm start is reported, whether or not the session changed.
      EvlTracker.getInstance().reportActSource("WarmStart");
    }
    inForeground = true;
  }

  public static Handler getMainHandler() {
    return mainHandler;
  }

  @Override
  public void onActivityResumed(@NonNull Activity activity) {}

  @Override
  public void onActivityPaused(@NonNull Activity activity) {}

  @Override
  public void onActivityStopped(@NonNull Activity activity) {
    // Only when the count reaches 0 is the app treated as backgrounded; otherwise the stopped
    // activity, if it is a BaseActivity, is asked to free memory.
    startedActivityCount--;
    if (!hasStartedActivities()) {
      setInForeground(false);
      wasBackgrounded = true;
      // Recording 0 while music plays keeps the current session however long the background
      // playback lasts.
      if (PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying()) {
        // 播放中
        setBackgroundTimestamp(0);
      } else {
// 非播放
        setBackgroundTimestamp(System.currentTimeMillis());
      }
      // Sends an explicit broadcast to the widget class so it refreshes, but only when widget ids
      // are present.
      if (BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
        Intent intent = new Intent("boom_widget_refresh_intent");
        intent.setComponent(new android.content.ComponentName(this, BoomWidget_tower.class));
        sendBroadcast(intent);
      }
    } else {
      if (activity instanceof BaseActivity) {
        ((BaseActivity) activity).freeMemory();
      }
    }
  }

  private boolean hasStartedActivities() {
    return startedActivityCount > 0;
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any font scale other than 1 calls initScreenMetrics, which does nothing once the copy
    // exists.
    if (newConfig.fontScale != 1) {
      initScreenMetrics();
    }
  }

  @Override
  public void onActivitySaveInstanceState(
      @NonNull Activity activity, @NonNull Bundle outState) {}

  @Override
  public void onActivityDestroyed(@NonNull Activity activity) {
    // Reads the instance field "redirectReceiver" by reflection and passes it to
    // the local broadcast manager to unregister. If the field is missing, unreadable or not a BroadcastReceiver, nothing
    // happens.
    if (activity instanceof CustomTabMainActivity) {
      // getDeclaredFields lists only fields declared on CustomTabMainActivity itself, not
      // inherited ones.
      Field[] fields = CustomTabMainActivity.class.getDeclaredFields();
      Object broadcastReceiver = null;
      for (Field field : fields) {
        if (field != null
            && !Modifier.isStatic(field.getModifiers())
            && "redirectReceiver".equals(field.getName())) {
          field.setAccessible(true);
          try {
            broadcastReceiver = field.get(activity);
          } catch (IllegalAccessException e) {

          }
          break;
        }
      }

      if (broadcastReceiver instanceof BroadcastReceiver) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver((BroadcastReceiver) broadcastReceiver);
      }
    }
  }

  private void registerLifecycleCallbacks() {
    // Registers this object itself, so the onActivity callbacks above receive events for the app's
    // activities.
    registerActivityLifecycleCallbacks(MusicApplication.this);
  }

}
