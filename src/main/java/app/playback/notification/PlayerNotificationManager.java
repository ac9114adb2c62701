/*
 * Builds and posts the single ongoing media notification for the player and routes its buttons
 * back to the player through broadcasts. registerControlReceiver has to run first: it registers
 * the receiver that handles the prev, next, play/pause, play-mode, favorite and exit actions and
 * creates the static PendingIntents the buttons carry, so buttons built before it carry null
 * intents. showNotification and showNotificationAsync hand each request to one background thread,
 * where buildNotification picks the item, adds the download, previous, play/pause, next and like
 * buttons in that order, resolves the cover, then posts the notification and pushes metadata and
 * playback state to the media session. Static fields (lastItem, lastDuration, lastCoverSource,
 * bitmapCache, foregroundStopped) carry state between builds and into the receiver; for example,
 * the favorite toggle acts on lastItem. dismissNotification and shutdownWithService pause or stop
 * the player and cancel the notification by its fixed id.
 */
package app.playback.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.ads.AudioAdManager;
import app.core.AppInitializer;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.rx.Schedulers;

import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.CoverImageTarget;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.MediaSessionManager;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerNotificationManager {

    /**
     * Cover bitmaps keyed by the cover source's toString(). This class only reads it, and a hit
     * lets a build skip the async image load.
     */
    public static ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

    /**
     * One id for every notify and cancel call, so each build replaces the single visible
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 667667;
    /**
     * Last positive duration put into metadata; reused when the current item reports zero or less,
     * so the session keeps a length.
     */
    public static long lastDuration;
    /**
     * Item of the most recent build. The favorite action toggles this item, and a change of its id
     * makes the next build push a fresh playback state.
     */
    public static Item lastItem;
    /**
     * Cover source of the previous build; its cached bitmap stands in as the large icon while a
     * new cover loads.
     */
    public static Object lastCoverSource;
    private static BroadcastReceiver controlReceiver;
    private static NotificationManager notificationManager;
    /**
     * These stay null until registerControlReceiver assigns them.
     */
    private static PendingIntent prevIntent;
    /**
     * Broadcasts an action that the control receiver's filter does not include; it is attached to
     * buttons shown in their disabled variant.
     */
    private static PendingIntent emptyIntent;
    private static PendingIntent playPauseIntent;
    private static PendingIntent nextIntent;
    private static PendingIntent favIntent;
    private static PendingIntent exitIntent;
    private static PendingIntent playModeIntent;
    /**
     * Set to true only by the exit action in this class, and cleared when a dismiss finds no
     * prepared player; read and written elsewhere through the accessors below.
     */
    private static boolean foregroundStopped = false;

    /**
     * Pauses (forecePause true) or stops a prepared player, asks through the bus for the
     * foreground to end, then cancels the notification and swallows any exception from cancel. The
     * exit action and buildNotification's no-item path both pass true.
     */
    public static void dismissNotification(boolean forecePause) {
        PlayerController2 player = getPlayer();
        if (player != null && player.isPrepared()) {
            if (forecePause) {
                player.pause();
            } else {
                player.stop();
            }
        } else {
            // With nothing prepared the flag is cleared, so an exit tap while idle ends with
            // foregroundStopped false even though the receiver set it to true just before.
            foregroundStopped = false;
        }
        // The key is the whole message here; the payload is null.
        LiveEventBus.get("notification_service_stop_foreground").post(null);
        try {
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * 关闭通知栏的同时也关闭Service
     */
    public static void shutdownWithService(PlayerService service) {
        // Unlike dismissNotification, this always stops rather than pauses and tells the given
        // service directly instead of posting on the bus. A null service skips that step. All
        // steps share one try, so an exception from stop also skips the cancel.
        try {
            PlayerController2 player = getPlayer();
            if (player != null && player.isPrepared()) {
                player.stop();
            } else {
                foregroundStopped = false;
            }
            if (service != null) {
                service.stopForegroundService();
            }
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Same as showNotificationAsync with no supplied bitmap, so the cover comes from CoverCache,
     * bitmapCache or an async load.
     */
    public static void showNotification(Item item, int playbackState, TelephonyManager telephonyManager, boolean startForeground, boolean notify) {
        showNotificationAsync(item, playbackState, telephonyManager, startForeground, notify, null);
    }


    /**
     * Returns before anything is posted. showNotificationSafely catches every exception, so the
     * work, run in submission order on one background thread, only ever completes.
     */
    public static void showNotificationAsync(Item item, int playbackState, TelephonyManager telephonyManager, boolean startForeground, boolean notify, Bitmap bitmap) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                showNotificationSafely(item, playbackState, telephonyManager, startForeground, notify, bitmap);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.single()).subscribe();
    }

    /**
     * Fetches the NotificationManager on first use and builds with isStop false, so a null item
     * makes buildNotification fall back to the playlist's selected track.
     */
    private static void showNotificationSafely(final Item item, int playbackState, final TelephonyManager telephonyManager, boolean startForeground, boolean notify, Bitmap bitmap) {
        try {
            Context context = MusicApplication.getInstance();

            // Assigned only here, so dismissNotification and shutdownWithService cancel nothing
            // before the first build.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            buildNotification(context, item, playbackState, false, startForeground, notify, bitmap);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Bit mask of the transport actions the media session advertises; it is attached to the
     * playback state built when the item changes.
     */
    private static long getPlaybackActions() {
        long actions = PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        return actions;
    }

    /**
     * Looks up the proxy player of the PalmMusicPlayer singleton on each call instead of caching
     * it.
     */
    private static PlayerController2 getPlayer(){
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    /**
     * Registers the receiver for the six control actions on the application context, with a
     * permission that senders must hold, and builds the seven broadcast PendingIntents the buttons
     * use. The context parameter is used only for the PendingIntents.
     */
    public static void registerControlReceiver(Context context) {
        IntentFilter filter = new IntentFilter("notification.broadcast.filter.prev.lite");
        filter.addAction("notification.broadcast.filter.next.lite");
        filter.addAction("notification.broadcast.filter.exit.lite");
        filter.addAction("notification.broadcast.filter.play_pause.lite");
        filter.addAction("notification.broadcast.filter.play_mode.lite");
        // The favorite action has no .lite suffix, unlike the others, and the Intent below uses
        // the same string, so the two must change together.
        filter.addAction("notification.broadcast.filter.fav");


        controlReceiver = new BroadcastReceiver() {

            // Time of the last accepted tap for this receiver instance. It starts at 0, so the
            // first tap always passes.
            private long lastEventTime = 0;

            // A tap less than 500 ms after the last accepted one counts as a repeat and keeps the
            // old timestamp, so a burst is measured from its first tap. Taps at 0, 300 and 600 ms
            // accept 0 and 600 and drop 300. A gap of zero or less counts as a new tap.
            private boolean isRapidRepeat() {
                long time = System.currentTimeMillis();
                if (time - lastEventTime > 0 && time - lastEventTime < 500) {
                    return true;
                } else {
                    lastEventTime = time;
                    return false;
                }
            }

            // Attributes the action to the notification bar for analytics. Only previous, next and
            // the play branch of play/pause call it.
            private void reportSource() {
                EvlTracker.getInstance().reportActSource("Notification_Bar_Player");
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                new StringBuilder().append(" 收到了通知栏的广播: ").append(intent.getAction());
                // Resolves the calling uid to a package name. Broadcasts whose sender does not
                // resolve to this app's own package are dropped.
                String packName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
                if (packName == null || !packName.equals(context.getPackageName())) {
                    return;
                }

                // Second gate: the caller or this process must hold the play-control permission,
                // the same one registerReceiver requires of senders.
                if (context.checkCallingOrSelfPermission("com.galviza.obrerel.lite.permission.PlAYCONTROL")
                        == PackageManager.PERMISSION_DENIED) {
                    return;
                }

                // Exit is handled before the initialization check, so it works before the app has
                // finished starting. It does not return: once the app is started, an exit tap
                // still passes through isRapidRepeat and resets its window, then matches no
                // branch.
                if ("notification.broadcast.filter.exit.lite".equals(intent.getAction())) {
                    foregroundStopped = true;
                    dismissNotification(true);
                }
                if (!AppInitializer.getInstance().isStarted()) {
                    //未初始化完成，不响应广播事件
                    return;
                }
                // Previous bypasses the rapid-repeat guard, so every tap reaches the player and
                // lastEventTime is left untouched.
                if ("notification.broadcast.filter.prev.lite".equals(intent.getAction())) {
                    getPlayer().previous(true);
                    reportSource();
                    return;
                }

                if (isRapidRepeat()) { //防止快速点击通知按钮
                    return;
                }

                if ("notification.broadcast.filter.next.lite".equals(intent.getAction())) {
                    getPlayer().next();
                    reportSource();
                } else if ("notification.broadcast.filter.play_pause.lite".equals(intent.getAction())) {
                    // Toggles on isPrepared: a prepared player is paused; otherwise
                    // playSelected(false) runs and the tap is reported.
                    if (getPlayer().isPrepared()) {
                        getPlayer().pause();
                    } else {
                        getPlayer().playSelected(false);
                        reportSource();
                    }
                } else if ("notification.broadcast.filter.play_mode.lite".equals(intent.getAction())) {
                    getPlayer().switchPlayMode();
                } else if ("notification.broadcast.filter.fav".equals(intent.getAction())) {
                    // The toggle targets lastItem, the item of the most recent build, not a fresh
                    // playlist lookup. Local files, a null item and items that
                    // DownloadStatusHelper reports as externally playing are ignored.
                    boolean isLocal = (lastItem instanceof MusicFile) && ((MusicFile) lastItem).isLocal();
                    if (isLocal || (lastItem == null)) {
                        return;//本地歌曲
                    }
                    if (DownloadStatusHelper.isExternPlaying(lastItem.getItemID())) {
                        return;
                    }
                    // A guest gets the sign-up toast and no toggle.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        ToastUtils.showToastResId(R.string.sign_up_or_login);
                        return;//未登录
                    }

                    if (UserManager.getInstance().getFavoriteCache() == null) {
                        return;
                    }

                    // After toggleItem, a fresh isFavorite check picks the flag: "T" when the item
                    // is now a favorite, "F" when it is not, with -1 in the three middle
                    // arguments. The notification is not rebuilt here, so its like icon changes on
                    // the next build.
                    UserManager.getInstance().getFavoriteCache().toggleItem(lastItem);

                    if (UserManager.getInstance().getFavoriteCache().isFavorite(lastItem.getItemID(), lastItem.getBeanType())) {

                        LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class).post(new SyncMusicItemBean(lastItem.getItemID(), -1, -1, -1, "T"));
                    } else {

                        LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class).post(new SyncMusicItemBean(lastItem.getItemID(), -1, -1, -1, "F"));
                    }
                }

            }
        };

        // RECEIVER_EXPORTED together with the permission argument: only senders that hold the
        // play-control permission are delivered, and onReceive then checks the sender again.
        MusicApplication.getInstance().registerReceiver(controlReceiver, filter,
                "com.galviza.obrerel.lite.permission.PlAYCONTROL", null, Context.RECEIVER_EXPORTED);

        Intent prev = new Intent("notification.broadcast.filter.prev.lite");
        Intent playpause = new Intent("notification.broadcast.filter.play_pause.lite");
        Intent next = new Intent("notification.broadcast.filter.next.lite");
        Intent exit = new Intent("notification.broadcast.filter.exit.lite");
        Intent fav = new Intent("notification.broadcast.filter.fav");
        Intent playMode = new Intent("notification.broadcast.filter.play_mode.lite");

        // Every call passes request code 0 and flag 0. The intents differ in action, which
        // PendingIntent matching compares, so they are not merged.
        prevIntent = AppUtils2.getBroadcastPendingIntent(context, 0, prev, 0);
        emptyIntent = AppUtils2.getBroadcastPendingIntent(context, 0, new Intent("notification.broadcast.empty"), 0);
        playPauseIntent = AppUtils2.getBroadcastPendingIntent(context, 0, playpause, 0);
        nextIntent = AppUtils2.getBroadcastPendingIntent(context, 0, next, 0);
        favIntent = AppUtils2.getBroadcastPendingIntent(context, 0, fav, 0);
        exitIntent = AppUtils2.getBroadcastPendingIntent(context, 0, exit, 0);
        playModeIntent = AppUtils2.getBroadcastPendingIntent(context, 0, playMode, 0);

    }

    /**
     * Builds and posts the notification for one item and mirrors it into the media session; with
     * no item it dismisses and pauses instead. Buttons are added in a fixed order (download 0,
     * previous 1, play/pause 2, next 3, like 4), and setShowActionsInCompactView(1, 2, 3) depends
     * on that order.
     */
    private static void buildNotification(Context context,
                                          final Item item, int playbackState, boolean isStop, final boolean startForeground, final boolean notify, Bitmap bitmap) {

        Playlist playList = null;
        Item itemNew;
        // A given item wins, and so does item whenever isStop is set. Only a null item with isStop
        // false reads the playlist, and the assignment inside the condition runs only then. With
        // no item and a playlist present, the selected track is used; with no playlist, itemNew is
        // null and the build ends in dismissal.
        if (isStop || (item != null) || ((playList = PalmMusicPlayer.getInstance().getPlaylist()) == null)) {
            itemNew = item;
        } else {
            itemNew = playList.getSelectedTrack();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                MusicApplication.getInstance(), "BoomPlayer_Notification");

        PendingIntent pendingIntent;
        // Tapping the body opens MainActivity as a launcher entry once AppInitializer reports
        // started; otherwise it opens ControllerActivity in a new, cleared task. Both use request
        // code 100 with FLAG_UPDATE_CURRENT.
        if (AppInitializer.getInstance().isStarted()) {
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pendingIntent = AppUtils2.getActivityPendingIntent(context, 100, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent launchIntent = new Intent(context, ControllerActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = AppUtils2.getActivityPendingIntent(context, 100, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Empty defaults. An item of an unhandled type sets title and artist to null below, so the
        // content title, content text and metadata title are null.
        String title = "";
        String artist = "";
        String id = "";
        String album = "";
        String name = "";
        long duration = 0;
        if (itemNew != null) {

            if (itemNew instanceof MusicFile) {
                MusicFile musicInfo = (MusicFile) itemNew;
                id = musicInfo.getMusicID();
                duration = musicInfo.getDuration();
                title = musicInfo.getName();
                // artist is the visible content text and name is the metadata artist. Both fall
                // back to the unknown string when the artist is empty.
                artist = TextUtils.isEmpty(musicInfo.getArtist()) ?
                        context.getString(R.string.unknown) : musicInfo.getArtist();
                name = musicInfo.getArtist();
                if (TextUtils.isEmpty(name)) {
                    name = MusicApplication.getInstance().getResources().getString(R.string.unknown);
                }
                if (musicInfo.getBeAlbum() != null && !TextUtils.isEmpty(musicInfo.getBeAlbum().getName())) {
                    album = musicInfo.getBeAlbum().getName();
                } else if (!TextUtils.isEmpty(musicInfo.getAlbumt())) {
                    album = musicInfo.getAlbumt();
                } else {
                    album = MusicApplication.getInstance().getResources().getString(R.string.unknown);
                }

            } else if (itemNew instanceof Episode) {
                Episode episode = ((Episode) itemNew);
                id = episode.getEpisodeID();
                // Episode duration is scaled by 1000 before use, so 180 becomes 180000. Music and
                // ad durations are taken as returned.
                duration = episode.getDuration() * 1000;
                title = episode.getTitle();
                artist = episode.getBeAuthor() != null && !TextUtils.isEmpty(episode.getBeAuthor().getName()) ?
                        episode.getBeAuthor().getName() : context.getString(R.string.unknown);
                name = episode.getBeAuthor() != null ?
                        !TextUtils.isEmpty(episode.getBeAuthor().getName()) ?
                                episode.getBeAuthor().getName()
                                : MusicApplication.getInstance().getResources().getString(R.string.unknown)
                        : MusicApplication.getInstance().getResources().getString(R.string.unknown);
            } else if (itemNew instanceof BPAudioAdBean) {
                BPAudioAdBean audioAdBean = ((BPAudioAdBean) itemNew);
                id = audioAdBean.getAdID();
                duration = audioAdBean.getDuration();
                title = audioAdBean.getAdTitle();
                artist = TextUtils.isEmpty(audioAdBean.getAdvertiserName()) ?
                        context.getString(R.string.unknown) : audioAdBean.getAdvertiserName();
                // Ads send an empty metadata artist, while the notification text still shows the
                // advertiser name or unknown.
                name = "";
            } else {
                title = null;
                artist = null;
            }


            boolean isHuawei = Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");

            // Adds exactly one action at index 0 for null, ad, music and episode items, which
            // keeps the compact indices aligned.
            addDownloadAction(context, builder, itemNew);

            // Played seconds (0 without a player) go to AudioAdManager.canSkip. When it returns
            // true, previous and next get their _no icons and emptyIntent.
            int playedSeconds = 0;
            PlayerController2 mPlayer = PalmMusicPlayer.getInstance().getProxyPlayer();
            if (mPlayer != null) {
                playedSeconds = mPlayer.getPlayedSeconds();
            }
            boolean currSkip = AudioAdManager.getInstance().canSkip(playedSeconds);
            addPrevNextAction(context, builder, currSkip, false);
            // isPrepared is false without a player, which selects the play icon.
            addPlayPauseAction(context, builder, playbackState, (mPlayer != null) && mPlayer.isPrepared());
            addPrevNextAction(context, builder, currSkip, true);

            // Like goes in last at index 4, so it appears only in the expanded view.
            addLikeAction(context, builder);
            androidx.media.app.NotificationCompat.MediaStyle style = new
                    androidx.media.app.NotificationCompat.MediaStyle();
            // Indices 1 to 3 select previous, play/pause and next. Adding or removing an action
            // ahead of them shifts what the compact view shows.
            style.setShowActionsInCompactView(1, 2, 3);
            style.setMediaSession(MediaSessionManager.getInstance().getSessionToken2());
            // The channel is created once, at low importance with no sound, and is reused by its
            // id. notificationManager is non-null here because showNotificationSafely assigned it
            // before this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager.getNotificationChannel("BoomPlayer_Notification");
                if (mChannel == null) {
                    mChannel = new NotificationChannel("BoomPlayer_Notification", "BoomPlayer_Notification", NotificationManager.IMPORTANCE_LOW);
                    mChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(mChannel);
                }
                builder.setChannelId("BoomPlayer_Notification");
            }

            builder.setStyle(style);
            builder.setSmallIcon(R.drawable.icon_ntf_small)
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setShowWhen(false)
                    .setGroup("play");

            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(title)
                    .setContentText(artist);
            MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
            // playbackState 5 skips all cover work, which leaves no large icon and no album art.
            if (playbackState != 5) {

                Resources res = context.getResources();
                int boxingDimension = res.getDimensionPixelSize(R.dimen.notification_cover_w);

                // CoverCache returns either a ready Bitmap or a source. Priority is a Bitmap from
                // CoverCache, then the caller's bitmap, then bitmapCache by the source's
                // toString(), then a placeholder while an async rounded load runs.
                Object imageUrl = CoverCache.loadItemCover(itemNew, "_320_320.");
                if (imageUrl instanceof Bitmap) {
                    Bitmap b = (Bitmap) imageUrl;
                    builder.setLargeIcon(b);
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, b);
                } else if (bitmap == null) {
                    Bitmap bitmap1 = imageUrl == null ? null : bitmapCache.get(imageUrl.toString());
                    if (bitmap1 != null) {
                        builder.setLargeIcon(bitmap1);
                        metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap1);
                    } else {
                        CoverImageTarget notificationTarget = new CoverImageTarget();
                        notificationTarget.setTag(imageUrl);
                        Bitmap defBitmap = null;
                        // The placeholder prefers the previous build's cover from bitmapCache, so
                        // skipping tracks keeps the old art until the new cover arrives; if that
                        // cover is missing, the bundled default icon is used.
                        if (lastCoverSource != null) {
                            defBitmap = bitmapCache.get(lastCoverSource.toString());
                        }
                        if (defBitmap == null) {
                            defBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ntf_def);
                        }
                        builder.setLargeIcon(defBitmap);
                        metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, defBitmap);
                        lastCoverSource = imageUrl;

                        ImageLoader.loadRoundedImage(context, notificationTarget, imageUrl,
                                0, R.drawable.icon_ntf_def, boxingDimension);
                    }
                } else {
                    builder.setLargeIcon(bitmap);
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                }
                // Recorded after the placeholder lookup, so the next cache miss borrows this
                // cover.
                lastCoverSource = imageUrl;

            }
            Notification notification = builder.build();
            // 不可被用户清除
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
            // On O and later, the start-foreground post and the direct notify are independent,
            // each controlled by its own flag. Below O, a direct notify happens only when the bus
            // post throws, so with startForeground false nothing is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (startForeground) {
                        LiveEventBus.get("notification_service_start_foreground").post(notification);
                    }
                } catch (Exception e) {

                }
                try {
                    if (notify) {
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                } catch (Exception e) {

                }
            } else {
                if (startForeground) {
                    try {
                        LiveEventBus.get("notification_service_start_foreground").post(notification);
                    } catch (Exception e) {
                        if (notify) {
                            try {
                                notificationManager.notify(NOTIFICATION_ID, notification);
                            } catch (Exception e1) {
                            }
                        }
                    }
                }
            }

            // A duration of 0 or less reuses lastDuration. For example, an item reporting 0 after
            // one of 200000 keeps 200000.
            metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration <= 0 ? lastDuration : duration);
            metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, name);
            metaData.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id);
            metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            metaData.putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);

            // Metadata is replaced on every build that has an item, including playbackState 5.
            MediaSessionManager.getInstance().getMediaSession().setMetadata(metaData.build());


            // Playback state is pushed only on the first build or when the item id differs from
            // the previous build's, so a pause or resume of the same item pushes nothing here. The
            // state follows isPrepared, at position 0 and speed 0.
            if ((lastItem == null) || !TextUtils.equals(itemNew.getItemID(), lastItem.getItemID())) {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

                stateBuilder.setState(PalmMusicPlayer.getInstance().getProxyPlayer().isPrepared() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, 0, 0);
                stateBuilder.setActions(getPlaybackActions());
                // Pushed on the main thread, where the player pushes its states: two threads at once
                // break the session's callback broadcast.
                PlaybackStateCompat state = stateBuilder.build();
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(
                        () -> MediaSessionManager.getInstance().getMediaSession().setPlaybackState(state));

            }
            // Only positive durations update it, so the fallback above keeps the last positive
            // value seen here.
            if (duration > 0) {
                lastDuration = duration;
            }
            // Recorded after the comparison above, so the next build compares against this item.
            // The receiver's favorite toggle reads it too.
            lastItem = itemNew;
        } else {

            title = context.getString(R.string.notification_default_name);
            artist = context.getString(R.string.notification_default_artist);

            // No item to show: pause the player if it is prepared, and remove the notification.
            dismissNotification(true);
        }
    }

    public static boolean isForegroundStopped() {
        return foregroundStopped;
    }

    public static void setForegroundStopped(boolean foregroundStopped) {
        PlayerNotificationManager.foregroundStopped = foregroundStopped;
    }

    /**
     * Null and ad items get the disabled icon with a null PendingIntent. An item of any other type
     * adds no action and shifts every later index.
     */
    private static void addDownloadAction(Context context, NotificationCompat.Builder builder, Item item) {
        PendingIntent downloadIntent = null;
        if (item == null) {
            builder.addAction(R.drawable.icon_ntf_download_no,
                    context.getResources().getString(R.string.download), downloadIntent);
        } else if (item instanceof BPAudioAdBean) {
            builder.addAction(R.drawable.icon_ntf_download_no,
                    context.getResources().getString(R.string.download), downloadIntent);
        } else if (item instanceof MusicFile) {
            // The download cache record, when present, overrides the bean's isPlatform. Its
            // presence also marks the track as downloaded in the final branch.
            Music musicBean = (MusicFile) item;
            boolean isPlatform = musicBean.isPlatform();
            Music music = DownloadCacheManager.getInstance().getMusic(musicBean.getMusicID());
            if (music != null) {
                isPlatform = music.isPlatform();
            }
            // Checks run in order: not platform, then queued, then no record, then downloaded. A
            // queued track shows the in-progress icon even when a record exists.
            if (!isPlatform) {
                builder.addAction(R.drawable.icon_ntf_download_no,
                        context.getResources().getString(R.string.download), emptyIntent);
            } else if (DownloadManager.getInstance().isInQueue(musicBean.getMusicID(), "MUSIC")) {
                builder.addAction(R.drawable.icon_ntf_download_ing,
                        context.getResources().getString(R.string.download), emptyIntent);
            } else if (music == null) {
                // An undownloaded track opens MusicPlayerCoverActivity with formType_key 3. The
                // icon shows free download, then subscription, then the plain icon, in that order
                // of priority.
                Intent cover = new Intent(context, MusicPlayerCoverActivity.class);
                cover.putExtra("formType_key", 3);
                PendingIntent coverPendingIntent = AppUtils2.getActivityPendingIntent(context, 100, cover, PendingIntent.FLAG_UPDATE_CURRENT);
                if (musicBean.isAbleFreeDownload()) {
                    builder.addAction(R.drawable.icon_ntf_download_free, context.getResources().getString(R.string.download), coverPendingIntent);
                } else if (musicBean.isAbleSubscribe()) {
                    builder.addAction(R.drawable.icon_ntf_download_vip, context.getResources().getString(R.string.download), coverPendingIntent);
                } else {
                    builder.addAction(R.drawable.icon_ntf_download, context.getResources().getString(R.string.download), coverPendingIntent);
                }
            } else {
                builder.addAction(R.drawable.icon_ntf_download_ok,
                        context.getResources().getString(R.string.download), emptyIntent);
            }
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            // Episodes skip the platform check; queue state is checked before the cache record.
            Episode episodeCache = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
            if (DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE")) {
                builder.addAction(R.drawable.icon_ntf_download_ing,
                        context.getResources().getString(R.string.download), emptyIntent);
            } else if (episodeCache == null) { //no download
                Intent cover = new Intent(context, MusicPlayerCoverActivity.class);
                cover.putExtra("formType_key", 3);
                PendingIntent coverPendingIntent = AppUtils2.getActivityPendingIntent(context, 100, cover, PendingIntent.FLAG_UPDATE_CURRENT);
                if (episode.isAbleFreeDownload()) {
                    builder.addAction(R.drawable.icon_ntf_download_free, context.getResources().getString(R.string.download), coverPendingIntent);
                } else if (episode.isAbleSubscribe()) {
                    builder.addAction(R.drawable.icon_ntf_download_vip, context.getResources().getString(R.string.download), coverPendingIntent);
                } else {
                    builder.addAction(R.drawable.icon_ntf_download, context.getResources().getString(R.string.download), coverPendingIntent);
                }
            } else {
                builder.addAction(R.drawable.icon_ntf_download_ok,
                        context.getResources().getString(R.string.download), emptyIntent);
            }
        }
    }

    /**
     * Adds one action at index 4 on every path. The item comes from the player's playlist rather
     * than the item being built, so an explicit item passed to showNotification does not change
     * this icon. An audio ad or local music gets the disabled icon with emptyIntent.
     */
    private static void addLikeAction(Context context, NotificationCompat.Builder builder) {

        if (AudioAdManager.getInstance().getAudioAd() != null) {
            builder.addAction(R.drawable.icon_ntf_like_not, context.getResources().getString(R.string.favorite), emptyIntent);
            return;
        }
        Item item = getPlayer().getPlaylist() == null ? null : getPlayer().getPlaylist().getSelectedTrack();


        if (item instanceof MusicFile) {
            Music mItem = (Music) item;
            boolean isPlatform = mItem.isPlatform();
            Music music = DownloadCacheManager.getInstance().getMusic(mItem.getMusicID());
            if (music != null) {
                isPlatform = music.isPlatform();
            }
            if (!isPlatform) {   //本地歌曲
                builder.addAction(R.drawable.icon_ntf_like_not, context.getResources().getString(R.string.favorite), emptyIntent);
                return;
            }
        }

        // A guest, a missing favorite cache or no selected track still gets the live favIntent
        // with the empty-heart icon, and the receiver decides what happens, for example the
        // sign-in toast.
        if (item == null || !UserManager.getInstance().isLoggedIn() || UserManager.getInstance().getFavoriteCache() == null) {
            builder.addAction(R.drawable.icon_ntf_like_no, context.getResources().getString(R.string.favorite), favIntent);
            return;
        }

        if (UserManager.getInstance().getFavoriteCache().isFavorite(item.getItemID(), item.getBeanType())) {

            builder.addAction(R.drawable.icon_ntf_like, context.getResources().getString(R.string.favorite), favIntent);
        } else {
            builder.addAction(R.drawable.icon_ntf_like_no, context.getResources().getString(R.string.favorite), favIntent);
        }
    }

    //播放或暂停
    private static void addPlayPauseAction(Context context, NotificationCompat.Builder builder, int playbackState, boolean isPrepared) {
        // playbackState 5 forces the _no play icon, which still carries playPauseIntent. Otherwise
        // the icon follows isPrepared (pause when prepared), and canPause returning true selects
        // the _no variant with emptyIntent.
        if (playbackState == 5) {
            builder.addAction(R.drawable.icon_ntf_play_no, context.getResources().getString(R.string.play), playPauseIntent);
        } else {
            boolean pauseEnable = AudioAdManager.getInstance().canPause();
            if (isPrepared) {
                builder.addAction(pauseEnable ? R.drawable.icon_ntf_pause_no : R.drawable.icon_ntf_pause,
                        context.getResources().getString(R.string.pause), pauseEnable ? emptyIntent : playPauseIntent);
            } else {
                builder.addAction(pauseEnable ? R.drawable.icon_ntf_play_no : R.drawable.icon_ntf_play,
                        context.getResources().getString(R.string.play), pauseEnable ? emptyIntent : playPauseIntent);
            }
        }
    }

    /**
     * Adds one button per call. buildNotification calls it first with isnext false, then with
     * true, which places previous at index 1 and next at index 3.
     */
    private static void addPrevNextAction(Context context, NotificationCompat.Builder builder, boolean currSkip, boolean isnext) {
        int icon_next = currSkip ? R.drawable.icon_ntf_next_no : R.drawable.icon_ntf_next;
        int icon_pre = currSkip ? R.drawable.icon_ntf_pre_no : R.drawable.icon_ntf_pre;
        if (!isnext) {
            builder.addAction(icon_pre,
                    context.getResources().getString(R.string.previous), currSkip ? emptyIntent : prevIntent);
        } else {
            builder.addAction(icon_next, context.getResources().getString(R.string.next),
                    currSkip ? emptyIntent : nextIntent);
        }
    }
}
