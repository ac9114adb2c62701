/*
 * Runs the player's background service. onCreate builds a PlayerController and hands it to
 * PalmMusicPlayer, registers broadcast receivers for the widget, SD card and screen, subscribes to
 * LiveEventBus topics, and restores the cached playlist on a one-shot worker thread. Player
 * callbacks arrive in PlaybackListener, which forwards them to an optional external listener,
 * updates home-screen widgets by broadcast, and manages wake and Wi-Fi locks and audio focus. It
 * also pushes track and state pairs into a PublishSubject that, throttled to 500 ms, drives
 * PlayerNotificationManager on the main thread. Audio focus, the noisy receiver and that throttled
 * pipeline are set up lazily on the first onTrackStarted or onResumed, and onDestroy undoes the
 * registrations.
 */
package com.galviza.obrerel.lite.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import app.playback.notification.PlayerNotificationManager;
import app.playback.notification.PullAlarmScheduler;

import handler.HandlerProvider;

import com.obrerel.biz.broadcast.SDCardBroadcastReceiver;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.media.PlayerController;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.PlayerListener;
import com.obrerel.biz.remote.BoomWidget_tower;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.PodcastProgressUtils;
import com.obrerel.ui.lock.LockActivity;
import com.obrerel.ui.lock.LockRecommendActivity;
import com.obrerel.util.MediaSessionManager;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.PerformanceLevel;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.PlayerControlUtils;
import com.obrerel.util.FormatUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.AppFlags;
import app.core.AppInitializer;

import app.manager.DeviceStateManager;

import app.rx.android.MainThreadScheduler;

import app.ads.AudioAdManager;

import app.evl.tracking.EvlTracker;

import prefs.ConfigPreferences;
import prefs.PreferenceUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class PlayerService extends Service {

    public static final int errorCode = 0;
    /**
     * Set by onDestroy and onTaskRemoved. Once true, onStopped and onPaused stop publishing
     * notification updates.
     */
    private boolean destroyed;
    /**
     * Set only by the close-self event, just before stopSelf. On devices below API 26, onDestroy
     * restarts the service unless this is true.
     */
    private boolean selfClosing;
    /**
     * Partial wake lock that is not reference counted, so one release undoes any number of acquire
     * calls.
     */
    private PowerManager.WakeLock wakeLock = null;
    private AudioManager audioManager = null;
    private ComponentName mediaButtonComponent;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Fetched in onCreate and left null if that throws. It is passed to every showNotification
     * call.
     */
    private TelephonyManager telephonyManager;
    private BroadcastReceiver mediaButtonReceiver;
    /**
     * Set when a focus loss pauses or ducks a prepared player. A later AUDIOFOCUS_GAIN restarts
     * the selected track only while this is true. requestAudioFocus and the close-audiofocus event
     * clear it.
     */
    private boolean resumeOnFocus;
    /**
     * While true, the focus listener returns at once for every focus change.
     */
    private boolean ignoreFocus;
    private BroadcastReceiver bootReceiver;
    private BroadcastReceiver screenReceiver;
    /**
     * Tracks screen state from screenReceiver. While true, onPositionChanged returns early, so
     * neither the external callback nor the widgets get position updates.
     */
    private boolean screenOff;
    private BroadcastReceiver sdCardReceiver;
    private BroadcastReceiver noisyReceiver;
    private BroadcastReceiver extraReceiver;
    /**
     * The observers are kept in fields so that onDestroy can remove the same instances. Each is
     * created only once.
     */
    private Observer startForegroundObserver;
    private Observer stopForegroundObserver;
    private Observer closeSelfObserver;
    private Observer closeAudioFocusObserver;
    private Observer setRemoteEngineObserver;
    private Observer subStatusObserver;
    private Observer downloadObserver;
    /**
     * Guards ensureInitialized so initPlayback runs once per service instance.
     */
    private boolean started;
    private Observer playingChangedObserver;
    /**
     * Receives every publishDisplay call. It is created and subscribed in subscribeDisplayUpdates,
     * and until then publishDisplay only updates displayState.
     */
    private PublishSubject<DisplayState> displaySubject;
    private Disposable displayDisposable;
    /**
     * Handler from HandlerProvider used to post refreshWidgetTask. onDestroy removes any pending
     * posts.
     */
    private final Handler mainHandler = HandlerProvider.getHandler();


    /**
     * Single shared instance that is mutated in place on every publish. The subject emits this
     * same object, so a throttled emission carries whatever item and state were written last.
     */
    private DisplayState displayState;

    // Last track and notification state handed to the throttled notification updates
    private static class DisplayState {
        private DisplayState(Item item, int state) {
            this.item = item;
            this.state = state;
        }

        private Item item;
        private int state;
    }

    /**
     * Overwrites the shared DisplayState and pushes it into the throttled subject. Example:
     * publishing (trackA, 1) and then (trackA, 0) within 500 ms gives one notification update with
     * state 0.
     */
    private void publishDisplay(Item item, int state) {
        if (displayState == null) {
            displayState = new DisplayState(item, state);
        } else {
            displayState.item = item;
            displayState.state = state;
        }
        new StringBuilder().append("displayNotification: ").append(item).toString();

        if (displaySubject != null) {
            displaySubject.onNext(displayState);
        }
    }

    /**
     * Handles two actions. The boot-started action reads the play mode and forwards it to the
     * widget provider. The loop-changed action switches the proxy player's play mode, but only
     * when the need_change extra is true. The receiver object is reused if this runs again.
     */
    private void registerWidgetReceiver() {
        if (bootReceiver == null) {
            bootReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // onStartCommand sends this action for the widget_startup command.
                    if ("com.android.boomplayer.bootstarted".equals(action)) {
                        int playMode=AppUtils3.getPlayMode();
                        Intent widget=new Intent("boom_widget_init_intent");
                        // The explicit component means only the widget provider class receives
                        // this broadcast.
                        widget.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower"));
                        widget.putExtra("playMode",playMode);
                        sendBroadcast(widget);
                    }
                    if ("com.android.boomplayer.loopchanged".equals(action)
                            && intent.getBooleanExtra("need_change", false)) {
                        PalmMusicPlayer.getInstance().getProxyPlayer().switchPlayMode();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.boomplayer.loopchanged");
        intentFilter.addAction("com.android.boomplayer.bootstarted");
        // Flag 2 is Context.RECEIVER_EXPORTED, so this receiver also gets broadcasts sent
        // from outside the app.
        this.registerReceiver(bootReceiver, intentFilter, 2);
    }

    /**
     * createPlayer runs first because the later steps read player. The observers are registered
     * before startWorkerThread, so they are in place when the cached playlist is restored.
     */
    private void setupComponents() {

        createPlayer();
        // The media session that the last onDestroy released is built again for this start.
        MediaSessionManager.getInstance().updateSession(PlaybackStateCompat.STATE_STOPPED, 0);
        registerWidgetReceiver();
        registerSdCardReceiver();
        registerScreenReceiver();
        observeDownloadStatus();

        observePlayingChanged();
        acquireWakeLock();
        startWorkerThread();
        syncMusicCacheSize();
    }

    /**
     * Republishes the notification when a download status arrives for the currently selected
     * track. The track is matched by item id against the download's music file or its episode. The
     * state is 0 when the player is prepared and 1 otherwise.
     */
    private void observeDownloadStatus() {
        if (downloadObserver == null) {
            downloadObserver = (Observer<DownloadStatus>) downloadStatus -> {
                if (player != null && player.getPlaylist() != null) {
                    Item track = player.getPlaylist().getSelectedTrack();
                    DownloadFile downloadFile = downloadStatus.getDownloadFile();
                    if (downloadFile != null) {
                        if (track != null) {
                            Item musicFile = downloadFile.getMusicFile();
                            Item episode = downloadFile.getEpisode();

                            if ((musicFile != null && TextUtils.equals(track.getItemID(), musicFile.getItemID()))
                                    || (episode != null && TextUtils.equals(track.getItemID(), episode.getItemID()))) {
                                // Example: the selected track's id equals the downloading
                                // episode's id and the player is not prepared, so the state
                                // published is 1.
                                publishDisplay(track, player.isPrepared() ? 0 : 1);
                            }
                        }

                    }


                }
            };
        }
        // observeForever has no lifecycle owner, so onDestroy must unobserve this explicitly.
        DownloadStatusNotifier.observeForever(downloadObserver);
    }

    /**
     * Pauses the proxy player when audio output becomes noisy, for example when headphones are
     * unplugged. It only pauses when the player exists and is prepared. initPlayback registers
     * this receiver, so it is active only after the first track start or resume.
     */
    private void registerNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                        PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
                        if ((player != null) && player.isPrepared())
                            player.pause();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        this.registerReceiver(noisyReceiver, intentFilter, 2);
    }

    /**
     * Subscribes to five service-control topics. Each observer is created once and is removed by
     * key in onDestroy.
     */
    private void observeServiceEvents() {
        if (startForegroundObserver == null) {
            startForegroundObserver = new Observer<Notification>() {
                @Override
                public void onChanged(Notification notification) {
                    try {
                        // Posts a notification on this topic to promote the service to the
                        // foreground under id 667667. Exceptions from startForeground are caught
                        // and dropped.
                        PlayerService.this.startForeground(667667, notification);
                    } catch (Exception e) {
                        int errorCode = PlayerService.errorCode;
                    }
                }
            };
        }
        LiveEventBus.get("notification_service_start_foreground", Notification.class).observeForever(startForegroundObserver);

        if (stopForegroundObserver == null) {
            stopForegroundObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    stopForegroundService();
                }
            };
        }
        LiveEventBus.get("notification_service_stop_foreground", String.class).observeForever(stopForegroundObserver);

        if (closeAudioFocusObserver == null) {
            closeAudioFocusObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    // Clearing the flag means a later focus gain will not restart playback.
                    resumeOnFocus = false;
                }
            };
        }
        LiveEventBus.get("play_service_close_audiofocus", String.class).observeForever(closeAudioFocusObserver);

        if (closeSelfObserver == null) {
            closeSelfObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    // Must be set before stopSelf so that onDestroy skips its restart on older API
                    // levels.
                    selfClosing = true;
                    PlayerService.this.stopSelf();
                }
            };
        }
        LiveEventBus.get("play_service_close_self", String.class).observeForever(closeSelfObserver);

        if (setRemoteEngineObserver == null) {
            setRemoteEngineObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    // Rebinds externalCallback to PalmMusicPlayer's current remote engine.
                    bindListener();
                }
            };
        }
        LiveEventBus.get("play_service_set_remote_engine", String.class).observeForever(setRemoteEngineObserver);
    }

    /**
     * Sets the user id and device key to "0" and posts the playlist-init event. It then starts a
     * HandlerThread and sends message 0, which restores the cached playlist. The handler quits its
     * looper after that one message, so the thread ends once the restore returns.
     */
    private void startWorkerThread() {
        MusicApplication.getInstance().setUserId("0");
        MusicApplication.getInstance().setDeviceKey("0");
        LiveEventBus.get("notification_player_play_list_init").post("notification_player_play_list_init");
        HandlerThread thread = new HandlerThread("PlayerService");
        thread.start();
        looper = thread.getLooper();
        handler = new WorkerHandler(looper);
        handler.sendEmptyMessage(0);
    }


    /**
     * Shows the notification directly, bypassing the throttle, whenever the playing-changed topic
     * fires. In the Android channel, an "init" action is ignored and an empty player playlist
     * shows nothing. In other channels, the notification is shown whenever player exists.
     */
    private void observePlayingChanged() {
        if (playingChangedObserver == null) {
            playingChangedObserver = new Observer<String>() {
                @Override
                public void onChanged(String action) {
                    if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
                        if (TextUtils.equals(action, "init") && AppUtils3.isAndroidChannel())
                            return;

                        Item track = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
                        if (player != null) {
                            // Same mapping as elsewhere: 0 when prepared, 1 otherwise.
                            int playStatus = player.isPrepared() ? 0 : 1;

                            if (AppUtils3.isAndroidChannel()) {
                                if (player.getPlaylist() != null && !player.getPlaylist().isEmpty())
                                    PlayerNotificationManager.showNotification(track, playStatus, telephonyManager, true, false);
                            } else {
                                PlayerNotificationManager.showNotification(track, playStatus, telephonyManager, true, false);
                            }
                        }
                    }
                }
            };
        }
        LiveEventBus.get("playing.music.changed.action", String.class).observeForever(playingChangedObserver);
    }

    /**
     * throttleLast emits at most the latest value per 500 ms window, observed on the main thread.
     * The Disposable is saved in onSubscribe so that onDestroy can end the subscription.
     */
    private void subscribeDisplayUpdates() {
        if (displaySubject == null) {
            displaySubject = PublishSubject.create();
        }
        displaySubject
                .throttleLast(500, TimeUnit.MILLISECONDS)
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new io.reactivex.Observer<DisplayState>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        displayDisposable = d;
                    }

                    @Override
                    public void onNext(DisplayState displayState) {
                        // A state-1 update that arrives while the foreground-stopped flag is set
                        // only clears the flag, and that one update is not shown. The next update
                        // is shown normally.
                        if (1 == displayState.state && PlayerNotificationManager.isForegroundStopped()) {
                            PlayerNotificationManager.setForegroundStopped(false);
                            return;
                        }

                        new StringBuilder().append("onNext: ").append(displayState.item).toString();
                        PlayerNotificationManager.showNotification(displayState.item, displayState.state, telephonyManager, true, false);
                    }

                });
    }

    /**
     * Reached only through ensureInitialized. It creates the focus listener and requests focus,
     * registers the noisy receiver, subscribes the throttled notification pipeline and schedules
     * the pull alarm.
     */
    private void initPlayback() {
        createFocusListener();
        initAudioFocus();
        registerNoisyReceiver();
        subscribeDisplayUpdates();
        PullAlarmScheduler.schedulePull();
    }

    private void ensureInitialized() {
        if (!started) {
            initPlayback();
            started = true;
        }

    }

    /**
     * Sets PlaybackListener on the new controller and registers the same instance with
     * PalmMusicPlayer. player is then used by every callback and command in this class until
     * onDestroy nulls it.
     */
    private void createPlayer() {
        playerListener = new PlaybackListener();
        player = new PlayerController();
        player.setPlayerListener(playerListener);
        PalmMusicPlayer.getInstance().setPlayer(player);
    }

    /**
     * Runs on the worker thread. If the cached playlist is restored, it stops there. Otherwise it
     * waits for the sticky local-media-cache event, which fires at once if it was already posted,
     * and then loads the default playlist asynchronously.
     */
    private void initCachePlaylist() {
        boolean restored = PalmMusicPlayer.getInstance().restoreCachePlaylist();
        new StringBuilder().append("initCachePlaylist--->").append(restored).toString();
        DownloadPermissionSync.markSyncReady(false, true, false);
        if (restored) {
            return;
        }
        LiveEventBus.get("notification_init_local_media_cache", String.class).observeStickyForever(
                new Observer<String>() {
                    @Override
                    public void onChanged(String action) {
                        // The observer removes itself first, so the default playlist loads at most
                        // once per registration.
                        removeLiveObserver("notification_init_local_media_cache", this);
                        PalmMusicPlayer.getInstance().loadDefaultPlaylistAsync();
                    }
                });
    }

    private void initAudioFocus() {
        requestAudioFocus();
    }

    /**
     * Returns without registering when AppUtils3.isAndroidBuild is true. In that case
     * screenReceiver stays null and screenOff stays false.
     */
    private void registerScreenReceiver() {

        if (AppUtils3.isAndroidBuild())
            return;
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        screenOff = true;
                        // The lock screen opens only if the proxy player is prepared, data is not
                        // yet fetched, and the preference allows it. The preference defaults to
                        // true when unset.
                        if (PalmMusicPlayer.getInstance().getProxyPlayer().isPrepared()
                                && !MusicApplication.getInstance().isDataFetched()
                                && ConfigPreferences.getInstance().getBoolean("palmmusic", "preferences_key_close_lock_screen_opened", true)) {
                            // A device level of 3 or more opens LockRecommendActivity, and lower
                            // levels open LockActivity.
                            if (PerformanceLevel.getDeviceLevel() >= 3) {
                                startLockScreen(MusicApplication.getInstance().getApplicationContext(), LockRecommendActivity.class);
                            } else {
                                startLockScreen(MusicApplication.getInstance().getApplicationContext(), LockActivity.class);
                            }
                        }
                    } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        screenOff = false;
                        // Widget refreshes are posted through mainHandler rather than run inside
                        // the receiver.
                        mainHandler.post(refreshWidgetTask);
                    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        mainHandler.post(refreshWidgetTask);
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        this.registerReceiver(screenReceiver, intentFilter, 2);
    }

    /**
     * Updates all widgets only when widget ids exist. Any exception is caught and ignored, so a
     * widget failure does not reach the caller.
     */
    private static void refreshWidget() {
        try {
            if (BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds))
                BoomWidget_tower.updateAllWidgets(MusicApplication.getAppContext());
        } catch (Exception ignore) {
        }
    }


    /**
     * A single Runnable instance, so that removeCallbacks in onDestroy can cancel exactly the
     * pending posts.
     */
    private final Runnable refreshWidgetTask = PlayerService::refreshWidget;

    /**
     * Runs only when the device level is 2 or more. On the first run, while music_cache_size_reset
     * is still true (its default), a stored size below FormatUtils.DEFAULT_MUSIC_CACHE_SIZE is
     * raised to that default and gear 2 is reported. The flag is then written false, so this raise
     * happens once. Each subscription-status change lowers any stored size above the default back
     * to the default.
     */
    private void syncMusicCacheSize() {

        if (PerformanceLevel.getDeviceLevel() >= 2) {
            if (subStatusObserver == null) {
                subStatusObserver = new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isSub) {
                        int cacheSizeNow = PreferenceUtils.getInt("music_cache_size",0);
                        int defaultSize = FormatUtils.DEFAULT_MUSIC_CACHE_SIZE;
                        if (cacheSizeNow > defaultSize) {
                            PreferenceUtils.putInt("music_cache_size", defaultSize);
                            reportCmGears(2);
                        }
                    }
                };
                LiveEventBus.get("sub_status_change", Integer.class).observeForever(subStatusObserver);
            }
            int cacheSizeNow = PreferenceUtils.getInt("music_cache_size",0);
            boolean reset = PreferenceUtils.getBoolean("music_cache_size_reset",true);
            if (reset) {
                int defaultSize = FormatUtils.DEFAULT_MUSIC_CACHE_SIZE;
                // Example: on the first run the stored size is 0 (the read default), which is
                // below the default, so it is set to the default and a CM_GEARS event is sent.
                if (cacheSizeNow < defaultSize) {
                    PreferenceUtils.putInt("music_cache_size", defaultSize);
                    reportCmGears(2);
                }

            }
            PreferenceUtils.putBoolean("music_cache_size_reset",false);

        }



    }

    /**
     * Returning null means the service cannot be bound and is driven only by start commands and
     * bus events.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure here leaves telephonyManager null, and setup continues.
            telephonyManager = DeviceStateManager.getInstance().getTelephonyManager();
        } catch (Exception ignore) {
        }

        setupComponents();

        observeServiceEvents();
    }

    /**
     * destroyed is set first, so any onStopped or onPaused delivered during teardown skips
     * publishing. The pending worker message is removed before the player is stopped and nulled.
     * Receivers and bus observers are then removed, the wake lock, media session and device helper
     * are released, the display subscription is disposed, and pending widget refreshes are
     * cancelled.
     */
    @Override
    public void onDestroy() {

        destroyed = true;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (downloadObserver != null) {
            DownloadStatusNotifier.unobserve(downloadObserver);
            downloadObserver = null;
        }
        // Below API 26, a destroy that did not come from the close-self event starts the service
        // again through MusicApplication.
        if (Build.VERSION.SDK_INT < 26 && !selfClosing) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.galviza.obrerel.lite", getClass().getName()));
            MusicApplication.getInstance().startPlayerService(intent);
        }

        // Unbinds the remote listener in PalmMusicPlayer before the player is stopped.
        PalmMusicPlayer.getInstance().bindRemoteListener(null);
        if (player != null) {
            player.stop();
            player = null;
        }
        PlayerNotificationManager.shutdownWithService(this);

        if (audioManager != null && mediaButtonComponent != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        }
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }
        bootReceiver = null;
        if (sdCardReceiver != null) {
            unregisterReceiver(sdCardReceiver);
            sdCardReceiver = null;
        }
        if (mediaButtonReceiver != null) {
            unregisterReceiver(mediaButtonReceiver);
        }
        mediaButtonReceiver = null;
        // screenReceiver is null when registerScreenReceiver returned early, so the null check is
        // required.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        removeLiveObserver("playing.music.changed.action", playingChangedObserver);
        removeLiveObserver("sub_status_change", subStatusObserver);
        // This topic was observed with the Notification type, so it is looked up with that type
        // rather than through removeLiveObserver.
        LiveEventBus.get("notification_service_start_foreground", Notification.class).removeObserver(startForegroundObserver);
        removeLiveObserver("notification_service_stop_foreground", stopForegroundObserver);
        removeLiveObserver("play_service_close_audiofocus", closeAudioFocusObserver);
        removeLiveObserver("play_service_close_self", closeSelfObserver);
        removeLiveObserver("play_service_set_remote_engine", setRemoteEngineObserver);
        if (extraReceiver != null)
            unregisterReceiver(extraReceiver);
        // noisyReceiver is non-null only after initPlayback has registered it.
        if (noisyReceiver != null)
            unregisterReceiver(noisyReceiver);

        releaseWakeLock();
        wakeLock = null;
        MediaSessionManager.getInstance().release();
        DeviceStateManager.getInstance().releaseHelper();
        AppFlags.adsEnabled = false;
        if (displayDisposable != null) {
            displayDisposable.dispose();
            displayDisposable = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(refreshWidgetTask);
        }
        super.onDestroy();
    }

    /**
     * Returns START_NOT_STICKY on API 26 and above when both AppUtils3 device and channel checks
     * pass. Otherwise it returns START_STICKY, so the system recreates the service after killing
     * it.
     */
    private int getStartMode() {
        if (Build.VERSION.SDK_INT >= 26 && AppUtils3.isItel() && AppUtils3.isAndroidChannel()) {
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // A null intent, an empty action or PLAY_PRESS_KEY runs no command, but the start mode is
        // still returned. Every other action is matched against the command names below, and
        // unknown ones do nothing.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && !intent.getAction().equals("PLAY_PRESS_KEY")) {
            String action = intent.getAction();
            if (action.equals("bind_listener")) {
                bindListener();
            } else if (action.equals("widget_startup")) {
                Intent widgetIntent = new Intent("com.android.boomplayer.bootstarted");
                widgetIntent.setPackage("com.galviza.obrerel.lite");
                sendBroadcast(widgetIntent);
            } else if (action.equals("play")) {
                player.playSelected(true);
            } else if (action.equals("pause")) {
                player.pause();
            } else if (action.equals("next")) {
                player.next();
            } else if (action.equals("prev")) {
                player.previous(true);
            } else if (action.equals("seek")) {
                // seek without a seek_point extra seeks to 0.
                int seekPoint = intent.getIntExtra("seek_point", 0);
                player.seekTo(seekPoint);
            }
        }
        return getStartMode();
    }

    /**
     * Acts only in the Android channel. It dismisses the notification, marks the service
     * destroyed, stops a prepared player and shuts the notification manager down. The service
     * itself keeps running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if (AppUtils3.isAndroidChannel()) {

            PlayerNotificationManager.dismissNotification(false);

            destroyed = true;
            if (player != null && player.isPrepared())
                player.stop();
            stopRemoteControl();
        }
    }

    /**
     * Shuts PlayerNotificationManager down together with this service. It is called when the
     * playlist empties on stop and when the task is removed.
     */
    public void stopRemoteControl() {
        PlayerNotificationManager.shutdownWithService(this);
    }

    /**
     * The first call only creates the lock, non-reference-counted, without acquiring it. Any later
     * call acquires it if it is not already held. Example: setupComponents creates it, and the
     * next onTrackStarted in the background holds it.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            wakeLock.setReferenceCounted(false);
        } else if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Releases only a lock that is currently held.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Handles focus changes as follows. Permanent loss pauses the player. Transient loss pauses
     * it, and can-duck loss calls play. Both kinds of loss set resumeOnFocus if the player was
     * prepared. Example: a transient loss pauses playback and sets the flag, and the next
     * AUDIOFOCUS_GAIN finds the player unprepared, calls playSelected(false) and clears the flag.
     */
    public void createFocusListener() {
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (player == null || ignoreFocus)
                        return;
                    if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
                        if (player != null && player.isPrepared()) {
                            player.pause();
                            resumeOnFocus = true;
                        }
                    } else {
                        if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange || AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == focusChange) {
                            if (player != null && player.isPrepared()) {
                                if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange)
                                    player.pause();
                                else if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == focusChange)
                                    player.play();
                                resumeOnFocus = true;
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            // The restart is skipped when the player is still prepared. The flag
                            // is cleared either way.
                            if (resumeOnFocus && !player.isPrepared()) {
                                player.playSelected(false);
                            }
                            resumeOnFocus = false;
                        } else {
                            // Any other focus code only clears the pending resume.
                            resumeOnFocus = false;
                        }
                    }
                }
            };
        }
    }

    /**
     * Clears resumeOnFocus first, so a stale loss cannot trigger a restart after the request. On
     * API 26 and above, it builds a new AudioFocusRequest for music with delayed focus gain
     * accepted. Older APIs use the stream-based call. The request result is not checked, and any
     * exception is swallowed.
     */
    public void requestAudioFocus() {
        resumeOnFocus = false;
        createFocusListener();
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (audioManager == null)
                    return;
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build();
                audioManager.requestAudioFocus(request);
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (audioManager != null) {
                    if (audioFocusListener != null) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Abandons through the listener-based call and does nothing if the listener or AudioManager is
     * missing.
     */
    public void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            if (audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    /**
     * On API 24 and above, it removes the foreground state with the flag form first and then calls
     * the boolean form. Exceptions from either call are ignored.
     */
    public void stopForegroundService() {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            }
            stopForeground(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes the observer from the named topic, looked up with the String type. onDestroy uses
     * this for every topic except the Notification-typed one.
     */
    private void removeLiveObserver(String key, Observer observer) {
        LiveEventBus.get(key, String.class).removeObserver(observer);
    }

    /**
     * Set on the player in createPlayer. Each callback forwards to externalCallback when it is
     * bound, and widget broadcasts are sent only while the app is in the background and widget ids
     * exist.
     */
    class PlaybackListener implements PlayerListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (externalCallback != null)
                externalCallback.onLoadingChanged(isLoading);
            if (FavoriteFmHelper.isFmPlaying())
                FavoriteFmHelper.loadFmTracks();
            postPlayingStatus();
        }

        @Override
        public boolean onTrackStarted(Item item) {
            ensureInitialized();
            if ((item instanceof MusicFile) && item != null) {
                MusicFile music = (MusicFile) item;
                if (item != null && AppInitializer.getInstance().isStarted())
                    ItemCache.getInstance().getHistoryPlaylistCache().addRecord(music);

            }
            if (item != null) {
                // A Wi-Fi lock is taken only while the new item is still loading.
                if (player.isLoading())
                    DeviceStateManager.getInstance().acquireWifiLock();
            }

            // In the background, the pause timestamp is reset to 0 and the wake lock is
            // (re)acquired.
            if (!MusicApplication.getInstance().isInForeground()) {
                MusicApplication.getInstance().setBackgroundTimestamp(0);
                acquireWakeLock();
            }

            if (externalCallback != null)
                externalCallback.onTrackStarted(item);

            if (!MusicApplication.getInstance().isInForeground() && BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                Intent intent = new Intent("boom_widget_play_intent");
                intent.putExtra("isRestart", true);
                intent.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower"));
                // Title and artist come from the item type. An episode without an author, an ad
                // without an advertiser name, or an unknown item type uses the unknown string.
                if (item instanceof MusicFile) {
                    intent.putExtra("song_name", ((MusicFile) item).getName());
                    intent.putExtra("singers", ((MusicFile) item).getArtist());
                } else if (item instanceof Episode)
                {
                intent.putExtra("song_name", ((Episode) item).getTitle());
                intent.putExtra("singers", ((Episode) item).getBeAuthor() == null ? MusicApplication.getAppContext().getString(R.string.unknown) : ((Episode) item).getBeAuthor().getName());
                } else if (item instanceof BPAudioAdBean)
                {
                intent.putExtra("song_name", ((BPAudioAdBean) item).getAdTitle());
                intent.putExtra("singers", TextUtils.isEmpty(((BPAudioAdBean) item).getAdvertiserName()) ? MusicApplication.getAppContext().getString(R.string.unknown) : ((BPAudioAdBean) item).getAdvertiserName());
                }
                else {
                    intent.putExtra("song_name", MusicApplication.getAppContext().getString(R.string.unknown));
                    intent.putExtra("singers",MusicApplication.getAppContext().getString(R.string.unknown));
                }

                sendBroadcast(intent);

            }

            requestAudioFocus();

            Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
            // Stores 0 when PalmMusicPlayer has no playlist.
            PreferenceUtils.putInt("preferences_key_playlist_selected", playlist != null ? playlist.getSelectedIndex() : 0);

            PlayerControlUtils.notifyPlayingMusicChanged();
            return true;
        }

        @Override
        public void onStateChanged(int state) {
            if (externalCallback != null)
                externalCallback.onStateChanged(state);

        }

        @Override
        public void onPlayModeChanged(int playMode) {
            if (externalCallback != null)
                externalCallback.onPlayModeChanged(playMode);
            if (!MusicApplication.getInstance().isInForeground() && BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                Intent broadProgress = new Intent("boom_widget_play_loop_intent");
                broadProgress.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower"));
                sendBroadcast(broadProgress);
            }
            publishDisplay(null, 6);

        }

        @Override
        public void onBufferChanged(int percent) {
            if (externalCallback != null)
                externalCallback.onBufferChanged(percent);
        }

        @Override
        public void onPositionChanged(int position) {

            if (screenOff)
                return;
            if (externalCallback != null)
                externalCallback.onPositionChanged(position);
            if (!MusicApplication.getInstance().isInForeground() && BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                PlayerService.this.updateWidgetPosition();
            }
            // Uses 0 played seconds when the player is gone.
            PlayerController2 proxyPlayer = PlayerService.this.player;
            int playedSeconds = proxyPlayer != null ? proxyPlayer.getPlayedSeconds() : 0;
            // When AudioAdManager reports the skip time for the played seconds, the selected track
            // is published with state 7. The track is null if there is no player or playlist.
            boolean atSkipTime = AudioAdManager.getInstance().isAtSkipTime(playedSeconds);
            if (atSkipTime) {
                Item currentTrack = player != null && player.getPlaylist() != null ? player.getPlaylist().getSelectedTrack() : null;
                publishDisplay(currentTrack, 7);
            }

        }

        @Override
        public void onStopped() {
            PodcastProgressUtils.reportCurrentProgress();
            postPlayingStatus();
            DeviceStateManager.getInstance().releaseWifiLock();
            releaseWakeLock();
            abandonAudioFocus();
            if (externalCallback != null)
                externalCallback.onStopped();

            Item currentTrack = player != null && player.getPlaylist() != null ? player.getPlaylist().getSelectedTrack() : null;

            if (!MusicApplication.getInstance().isInForeground() && BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                Intent pause = new Intent("boom_widget_pause_intent");
                pause.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower"));
                sendBroadcast(pause);
            }

            // With no player or no playlist this check fails, so the else branch publishes instead
            // of shutting down.
            if (player != null && player.getPlaylist() != null && player.getPlaylist().isEmpty()) {

                stopRemoteControl();
            } else {
                if (!destroyed)
                    publishDisplay(currentTrack, 2);
            }

        }

        @Override
        public void onPaused() {
            PodcastProgressUtils.reportCurrentProgress();
            postPlayingStatus();
            if (externalCallback != null)
                externalCallback.onPaused();

            if (!MusicApplication.getInstance().isInForeground() && BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                Intent startingIntent = new Intent("boom_widget_pause_intent");
                startingIntent.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower"));
                sendBroadcast(startingIntent);
            }

            Item track;
            if ((player != null) && (player.getPlaylist() != null) && !destroyed) {
                track = player.getPlaylist().getSelectedTrack();
                if (track != null) {

                    publishDisplay(track, 1);
                }
            }
            // Records when background playback was paused. onTrackStarted resets this timestamp
            // to 0.
            if (!MusicApplication.getInstance().isInForeground()) {
                MusicApplication.getInstance().setBackgroundTimestamp(System.currentTimeMillis());

            }

            // The wake lock is released while paused. onTrackStarted and onResumed acquire it
            // again.
            releaseWakeLock();
        }

        @Override
        public void onResumed() {

            ensureInitialized();
            postPlayingStatus("resume");
            if (externalCallback != null)
                externalCallback.onResumed();
            if ((player != null) && (player.getPlaylist() != null)) {
                if (player.getPlaylist().getSelectedTrack() != null && player.isLoading()) {
                    DeviceStateManager.getInstance().acquireWifiLock();
                }
                acquireWakeLock();


            }
            if (player != null)
                publishDisplay(player.getPlaylist().getSelectedTrack(), 0);

            if (!MusicApplication.getInstance().isInForeground() && BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                Intent intent = new Intent("boom_widget_play_intent");
                intent.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower"));
                intent.putExtra("isRestart", false);
                sendBroadcast(intent);
            }

            requestAudioFocus();
        }

        @Override
        public void onError(int errorCode, String msg) {


            if (externalCallback != null)
                externalCallback.onError(errorCode, msg);


            publishDisplay(null, 1);


            if (!MusicApplication.getInstance().isInForeground() && BoomWidget_tower.hasWidgetIds(BoomWidget_tower.widgetIds)) {
                Intent pause = new Intent("boom_widget_pause_intent");
                pause.setComponent(new ComponentName("com.galviza.obrerel.lite", "com.obrerel.biz.remote.BoomWidget_tower"));
                sendBroadcast(pause);
            }
            abandonAudioFocus();
        }
    }

    /**
     * Refreshes the widget views only when the player's position differs from lastPosition. It
     * does nothing when the player is null.
     */
    public void updateWidgetPosition() {
        if (player != null) {
            int currentPosition = player.getPosition();
            if (currentPosition == lastPosition)
                return;
            BoomWidget_tower.refreshWidgetViews(MusicApplication.getAppContext());
        }

    }

    /**
     * The receiver is created once and registered on each call. The file data scheme is needed
     * because media mount and unmount broadcasts carry a file URI, and a filter without a matching
     * scheme would not receive them.
     */
    private void registerSdCardReceiver() {
        if (sdCardReceiver == null)
            sdCardReceiver = new SDCardBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addDataScheme("file");
        this.registerReceiver(sdCardReceiver,intentFilter, 2);
    }

    /**
     * Sends a CM_GEARS click event carrying the current network state and the given gear value.
     */
    private void reportCmGears(int gears) {

        EvtData data = new EvtData();
        data.setNetworkState();
        data.setCmgears(gears);
        EvlEvent event = EvlEventFactory.buildClickEventWithData("CM_GEARS", data);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Created in createPlayer and nulled in onDestroy, so callbacks and commands after teardown
     * see null.
     */
    private PlayerController2 player;

    private PlayerListener playerListener;
    /**
     * Null until bindListener runs, either from the bind_listener start command or from the
     * set-remote-engine event. Every PlaybackListener callback forwards to it when it is set.
     */
    private PlayerListener externalCallback;
    /**
     * Compared against the player position in updateWidgetPosition.
     */
    int lastPosition = 0;


    private void bindListener() {
        externalCallback = PalmMusicPlayer.getInstance().getRemoteEngine();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. The activity
     * is excluded from recents and started with mIsFinish set to false.
     */
    private void startLockScreen(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("mIsFinish", false);
        startActivity(intent);
    }

    /**
     * Only the first argument is used. Example: postPlayingStatus() posts null, and
     * postPlayingStatus("resume") posts "resume".
     */
    private void postPlayingStatus(String... status) {
        String command = status.length > 0 ? status[0] : null;
        LiveEventBus.get("playing.status.changed.action").post(command);
    }

    /**
     * Written on the calling thread in startWorkerThread and read on the worker thread in
     * handleMessage.
     */
    private volatile Looper looper;

    /**
     * Assigned in startWorkerThread. onDestroy clears its queue before teardown.
     */
    private volatile WorkerHandler handler;

    // Restores the cached playlist off the main thread, then stops its looper
    private final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Message 0 runs initCachePlaylist and then quits the looper, so the worker thread handles
         * this one message and ends.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                initCachePlaylist();
                looper.quit();
            }
        }
    }

}
