/*
 * Drives the player's home-screen widget: it draws track name, artist, cover, progress, play-order
 * and play/pause icons into RemoteViews and turns button taps into player commands. Taps come back
 * as broadcasts built by buildActionIntent, and onReceive dispatches them to the toggle and jump
 * methods. Status broadcasts (play, pause, refresh, loop, background) go through
 * handleWidgetAction and redraw every known widget. Known widget ids live in the static widgetIds
 * set, which updateWidgets and refreshWidgetIds fill and onDeleted shrinks; the broadcast-driven
 * redraw loops read it. refreshWidgetViews and updateAllWidgets are public static entry points for
 * redrawing from outside the receiver.
 */
package com.obrerel.biz.remote;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.AppWidgetImageTarget;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.util.AppUtils;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.AppUtils2;
import com.galviza.obrerel.lite.R;
import com.galviza.obrerel.lite.service.PlayerService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.ads.AudioAdManager;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

public class BoomWidget_tower extends AppWidgetProvider {

    /**
     * Static because the platform creates a new provider object for each broadcast. It starts
     * empty in every new process, and onReceive detects that case and refills it.
     */
    public static Set<Integer> widgetIds = new HashSet<Integer>();
    /**
     * Holds -1 until the first switch. handleWidgetAction then steps it 0, 1, 2, 0, and
     * applyBackground maps each value to a drawable.
     */
    public static int backgroundIndex = -1;
    private static int restartCount = 0;
    /**
     * Same value as AppWidgetManager.ACTION_APPWIDGET_UPDATE. onReceive matches it to re-read the
     * ids before super.onReceive forwards it to onUpdate.
     */
    public final String updateAction = "android.appwidget.action.APPWIDGET_UPDATE";
    public final String updateOptionsAction = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";

    /**
     * Sets the bar's max to the item's duration in whole seconds and its progress to the player
     * position, or 0 while the player is not prepared. MusicFile and ad durations are used as
     * read, while Episode durations are first multiplied by 1000. For example, a MusicFile of
     * 215000 and an Episode of 215 both give a max of 215. Any other item type keeps duration 0,
     * and a null item shows an empty bar out of 100.
     */
    private static void updateProgressBar(Item mc, RemoteViews views) {
        int duration = 0;
        if (mc == null) {
            views.setProgressBar(R.id.play_progressbar, 100, 0, false);
            return;
        }
        if (mc instanceof MusicFile) {
            duration = ((MusicFile) mc).getDuration();
        } else if (mc instanceof Episode) {
            duration = ((Episode) mc).getDuration() * 1000;
        } else if (mc instanceof BPAudioAdBean) {
            duration = ((BPAudioAdBean) mc).getDuration();
        }
        long position = 0;
        PlayerController2 player = getPlayer();
        if (player != null && player.isPrepared()) {
            position = player.getPosition();
        }
        // Integer division truncates, so 215999 also gives a max of 215.
        views.setProgressBar(R.id.play_progressbar, duration / 1000,
                (int) position, false);
    }

    /**
     * The platform calls this when a widget is added and on periodic updates; in this class
     * super.onReceive also routes APPWIDGET_UPDATE here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // 启动PlayerService
        BoomWidgetStarter.startPlayerForWidgets(context);
        // 然后跟widget同步数据
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds a complete view for each given id and records the id in widgetIds, so later status
     * broadcasts redraw it too. The current item is re-read for every id. An empty id array
     * returns before any work.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        if (appWidgetManager == null || appWidgetIds.length <= 0) return;
        for (int id : appWidgetIds) {
            widgetIds.add(id);
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.boom_widget_layout);
            final Item curItem = currentItem();
            // 更新各按钮的点击事件
            setControlButtons(context, views, curItem);
            // 没有当前曲目时显示一个空的进度条
            setEmptyProgress(views, curItem);
            // 更新歌手跟歌名
            setTrackTexts(curItem, views, context);
            // 更新播放顺序!
            setPlayOrderIcon(curItem, views);
            // 然后封面
            loadAlbumArt(context, curItem, views, appWidgetIds);
            // The start-style icon shows while the proxy player is prepared, and the pause icon
            // shows otherwise.
            if (getPlayer().isPrepared()) {
                views.setImageViewResource(R.id.playPauseButton, getPlayPauseIcon(true));
            } else {
                views.setImageViewResource(R.id.playPauseButton, getPlayPauseIcon(false));
            }
            // Each id gets its own RemoteViews, pushed at once; the cover request above receives
            // the whole id array rather than just this id.
            pushWidgetUpdate(context, id, views);
        }
        try {
            // Any exception from the base onUpdate is swallowed; by then the views for every id
            // have already been pushed.
            super.onUpdate(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Only the null-item case is drawn here. With an item the bar keeps the layout's default,
     * because updateWidgets never calls updateProgressBar.
     */
    private void setEmptyProgress(RemoteViews views, Item curItem) {
        if (curItem == null) {
            views.setProgressBar(R.id.play_progressbar, 100, 0, false);
        }
    }

    /**
     * Returns true when the passed set has at least one element and false for an empty one; it
     * reads its argument, not necessarily the static field.
     */
    public static boolean hasWidgetIds(Set<Integer> widgetIds) {
        return widgetIds.iterator().hasNext();
    }

    /**
     * A null item shows the default strings. For a MusicFile the artist comes from the linked
     * artist object if it has a name, then from the plain artist string if it is non-empty, then
     * from the default. An Episode uses its author's name or the default, and an ad shows its
     * title and advertiser. Any other type leaves both text views at the layout's values.
     */
    private static void setTrackTexts(Item curItem, RemoteViews views, Context context) {
        if (curItem == null) {
            views.setTextViewText(R.id.tv_songName, context.getString(R.string.notification_default_name));
            views.setTextViewText(R.id.tv_songer, context.getString(R.string.notification_default_artist));
            return;
        }

        if (curItem instanceof MusicFile) {
            MusicFile mf = (MusicFile) curItem;
            views.setTextViewText(R.id.tv_songName, mf.getName());
            if (mf.getBeArtist() != null && mf.getBeArtist().getName() != null)
                views.setTextViewText(R.id.tv_songer, mf.getBeArtist().getName());
            else if (!TextUtils.isEmpty(mf.getArtist())) {
                views.setTextViewText(R.id.tv_songer, mf.getArtist());
            } else {
                views.setTextViewText(R.id.tv_songer, context.getString(R.string.notification_default_artist));
            }
        } else if (curItem instanceof Episode) {
            Episode episode = (Episode) curItem;
            views.setTextViewText(R.id.tv_songName, episode.getTitle());
            if (episode.getBeAuthor() != null) {
                views.setTextViewText(R.id.tv_songer,episode.getBeAuthor().getName());
            } else {
                views.setTextViewText(R.id.tv_songer, context.getString(R.string.notification_default_artist));
            }
        } else if (curItem instanceof BPAudioAdBean) {
            BPAudioAdBean bpAudioAdBean = (BPAudioAdBean) curItem;
            views.setTextViewText(R.id.tv_songName, bpAudioAdBean.getAdTitle());
            views.setTextViewText(R.id.tv_songer, bpAudioAdBean.getAdvertiserName());
        }
    }

    /**
     * Requests a rounded, square cover sized from the widget dimension for albumArtButton, falling
     * back to default_col_icon. The image target receives the views and the widget ids it applies
     * to, and a null item is passed straight to CoverCache.
     */
    private static void loadAlbumArt(Context context, Item curMusic, RemoteViews remoteViews, int... appWidgetIds) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.notify_widget_tower_w);
        ImageLoader.loadRoundedImage(context, new AppWidgetImageTarget(context, size, size, R.id.albumArtButton, remoteViews, appWidgetIds),
                CoverCache.loadItemCover(curMusic, "_200_200."), 3, R.drawable.default_col_icon, size);
    }

    /**
     * When playing is true it returns the start icon, or its _30 variant while the ad manager
     * allows pausing; when false it always returns the pause icon.
     */
    private static int getPlayPauseIcon(boolean playing) {
        if (playing) {
            if (AudioAdManager.getInstance().canPause()) {
                return R.drawable.icon_widget_start_30;
            }
            return R.drawable.icon_widget_start;
        }
        return R.drawable.icon_widget_pause;
    }

    /**
     * Wires every button's click for the given item. While the ad manager reports that skipping is
     * possible at the current played seconds, next and previous get a null intent, which removes
     * their click action; play/pause is treated the same while canPause is true. The play-order
     * click is removed for no item, an ad or FM playback, which matches the false flag
     * setPlayOrderIcon passes in those cases.
     */
    private static void setControlButtons(Context context, RemoteViews views, Item item) {
        PlayerController2 player = getPlayer();
        // 0 played seconds are used when no player is available.
        int mPlayPos = 0;
        if (player != null) {
            mPlayPos = player.getPlayedSeconds();
        }
        boolean skip = AudioAdManager.getInstance().canSkip(mPlayPos);
        boolean canPause = AudioAdManager.getInstance().canPause();
        if (skip) {
            views.setOnClickPendingIntent(R.id.jumpNextButton, null);
            views.setOnClickPendingIntent(R.id.jumpPrevButton, null);
        } else {
            PendingIntent pendingIntentNext = buildActionIntent(context, "boom_jump_next");
            PendingIntent pendingIntentPre = buildActionIntent(context, "boom_jump_prev");
            views.setOnClickPendingIntent(R.id.jumpNextButton, pendingIntentNext);
            views.setOnClickPendingIntent(R.id.jumpPrevButton, pendingIntentPre);
        }
        if (canPause) {
            views.setOnClickPendingIntent(R.id.playPauseButton, null);
        } else {
            PendingIntent pendingIntent = buildActionIntent(context, "boom_play_pause");
            views.setOnClickPendingIntent(R.id.playPauseButton, pendingIntent);
        }
        if (item == null || item instanceof BPAudioAdBean || FavoriteFmHelper.isFmPlaying()) {
            views.setOnClickPendingIntent(R.id.playOrderButton, null);
        } else {
            PendingIntent pendingIntentShuffle = buildActionIntent(context, "boom_play_loop");
            views.setOnClickPendingIntent(R.id.playOrderButton, pendingIntentShuffle);
        }
        // The background switch is always clickable; its broadcast reaches handleWidgetAction,
        // which advances backgroundIndex.
        PendingIntent changeBg = buildActionIntent(context, "boom_widget_switch_bg_intent");
        views.setOnClickPendingIntent(R.id.widget_change_bg, changeBg);

        // 然后切换封面跳转播放页面
        Intent intent = new Intent(context, MusicPlayerCoverActivity.class);
        PendingIntent pendingIntent = AppUtils2.getActivityPendingIntent(
                context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.albumArtButton, pendingIntent);
    }

    /**
     * The saved mode from AppUtils3 is only the fallback; when a current playlist exists, its own
     * mode wins.
     */
    private static void setPlayOrderIcon(Item curItem, RemoteViews views) {
        int mode = AppUtils3.getPlayMode();
        Playlist currentPlaylist = PalmMusicPlayer.getInstance().getPlaylist();
        if (currentPlaylist != null) {
            mode = currentPlaylist.getPlayMode();
        }
        if (curItem == null || curItem instanceof BPAudioAdBean || FavoriteFmHelper.isFmPlaying()) {
            views.setImageViewResource(R.id.playOrderButton, FormatUtils.getPlayModeWidgetIcon(mode, false));
        } else {
            views.setImageViewResource(R.id.playOrderButton, FormatUtils.getPlayModeWidgetIcon(mode, true));
        }
    }

    /**
     * Ignores rapid repeated taps. When no service of the app is running, it opens the app and
     * requests the service instead of touching the player. Otherwise a prepared player is paused
     * and an unprepared one plays the selected track, and only that start is reported to tracking.
     */
    private void togglePlayPause(Context context) {
        if (AppUtils.isRapidClick()) return;
        if (!isPlayerServiceRunning(context)) {
            launchPlayerApp(context);
        } else {
            if (getPlayer().isPrepared()) {
                getPlayer().pause();
            } else {
                getPlayer().playSelected(false);
                EvlTracker.getInstance()
                        .reportActSource("BoomWidget");
            }
        }
    }

    /**
     * Uses the same guard and launch fallback as togglePlayPause; with the service running it
     * cycles the play mode. The icon changes only when the boom_widget_play_loop_intent case of
     * handleWidgetAction redraws it.
     */
    private void togglePlayLoop(Context context) {
        if (AppUtils.isRapidClick()) return;
        if (!isPlayerServiceRunning(context)) {
            launchPlayerApp(context);
        } else {
            getPlayer().switchPlayMode();
        }
    }

    /**
     * Unlike togglePlayPause, the tracking report runs after either branch, even when the app is
     * only being launched; a rapid tap returns before it.
     */
    private void jumpToNext(Context context) {
        if (AppUtils.isRapidClick()) return;
        if (!isPlayerServiceRunning(context)) {
            launchPlayerApp(context);
        } else {
            getPlayer().next();
        }
        EvlTracker.getInstance()
                .reportActSource("BoomWidget");
    }

    /**
     * Calls previous(true); the guard, launch fallback and tracking report follow jumpToNext.
     */
    private void jumpToPrevious(Context context) {
        if (AppUtils.isRapidClick()) return;
        if (!isPlayerServiceRunning(context)) {
            launchPlayerApp(context);
        } else {
            getPlayer().previous(true);
        }
        EvlTracker.getInstance()
                .reportActSource("BoomWidget");
    }

    // 检查本应用是否有服务在运行
    private boolean isPlayerServiceRunning(Context context) {
        // Any running service whose package matches the app's package literal counts, not only
        // PlayerService; an empty list gives false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.galviza.obrerel.lite".equals(service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every playback command and state read in this class goes through the proxy player of the
     * shared PalmMusicPlayer instance.
     */
    private static PlayerController2 getPlayer() {
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    /**
     * Returns null when there is no playlist, and callers draw their empty state for null.
     */
    public static Item currentItem() {
        return PalmMusicPlayer.getInstance().getPlaylist() != null ? PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() : null;
    }

    /**
     * Starts PlayerService only when widgetIds holds at least one id, and does nothing otherwise;
     * exceptions from starting are swallowed. launchPlayerApp relies on this after opening the
     * app.
     */
    public void startPlayerService(Context context) {
        Intent serviceIntent = new Intent("widget_startup");
        serviceIntent.setClass(context, PlayerService.class);
        if (hasWidgetIds(widgetIds)) {
            try {
                MusicApplication.getInstance().startPlayerService(serviceIntent);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * All these pending intents share request code 0 yet stay distinct, because each carries a
     * different action and intent matching compares actions. The explicit target class brings each
     * tap back to this provider's onReceive.
     */
    private static PendingIntent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(context, BoomWidget_tower.class);
        intent.setAction(action);
        return AppUtils2.getBroadcastPendingIntent(context, 0, intent, 0);
    }

    private static void setPauseIcon(RemoteViews views) {
        views.setImageViewResource(R.id.playPauseButton, getPlayPauseIcon(false));
    }


    /**
     * With resume true it resets restartCount and shows the start icon only when a current item
     * exists, and the pause icon otherwise. With resume false it always shows the start icon.
     * handleWidgetAction passes the isRestart extra as resume.
     */
    private static void setPlayIcon(RemoteViews views, boolean resume) {
        if (resume) {
            restartCount = 0;
            if (currentItem() != null) {
                views.setImageViewResource(R.id.playPauseButton, getPlayPauseIcon(true));
            } else {
                views.setImageViewResource(R.id.playPauseButton, getPlayPauseIcon(false));
            }
        } else {
            views.setImageViewResource(R.id.playPauseButton, getPlayPauseIcon(true));
        }
    }

    /**
     * Uses the _30 variants exactly when canSkip is true for the given played seconds, the same
     * test that removes the jump clicks in setControlButtons.
     */
    private static void setJumpIcons(RemoteViews views, int mPlayPos) {
        if (AudioAdManager.getInstance().canSkip(mPlayPos)) {
            views.setImageViewResource(R.id.jumpPrevButton, R.drawable.icon_widget_previous_30);
            views.setImageViewResource(R.id.jumpNextButton, R.drawable.icon_widget_next_30);
        } else {
            views.setImageViewResource(R.id.jumpPrevButton, R.drawable.icon_widget_previous);
            views.setImageViewResource(R.id.jumpNextButton, R.drawable.icon_widget_next);
        }
    }

    /**
     * Only indexes 0, 1 and 2 set an image; -1, the value before the first switch, leaves the
     * layout's background.
     */
    private void applyBackground(Context context, Intent intent, RemoteViews views, boolean restart) {
        int sid = R.id.widget_bg_img;
        String index = backgroundIndex + "";
        if (backgroundIndex == 0) {
            views.setImageViewResource(sid, R.drawable.bg_widget_half);
        } else if (backgroundIndex == 1) {
            views.setImageViewResource(sid, R.drawable.bg_widget_full);
        } else if (backgroundIndex == 2) {
            views.setImageViewResource(sid, R.drawable.bg_widget_zero);
        }
    }

    /**
     * updateAppWidget replaces the widget's whole RemoteViews. Failures are swallowed so the
     * calling loops continue with the next id.
     */
    public static void pushWidgetUpdate(Context context, int id, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        try {
            manager.updateAppWidget(id, views);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Opens the app's launcher activity, then asks for the service, which starts only when widget
     * ids are known.
     */
    private void launchPlayerApp(Context context) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.galviza.obrerel.lite"));
        startPlayerService(context);
    }

    /**
     * Redraws every id in widgetIds for one status broadcast. A background switch advances
     * backgroundIndex once per broadcast, before the loop, so three widgets all move together, for
     * example from 0 to 1. Each widget gets fresh views with all click handlers set, plus only the
     * parts the action changes.
     */
    private void handleWidgetAction(Context context, Intent intent) {
        String widgetAction = intent.getAction();
        Iterator<Integer> id_iterator = widgetIds.iterator();
        Item curItem = currentItem();
        if ("boom_widget_switch_bg_intent".equals(widgetAction)) {
            backgroundIndex = (backgroundIndex + 1) % 3;
        }
        // Read once and passed to setPlayIcon as its resume flag.
        boolean restart = intent.getBooleanExtra("isRestart", false);
        while (id_iterator.hasNext()) {
            int widgetId = id_iterator.next();
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.boom_widget_layout);
            setControlButtons(context, views, curItem);
            // onReceive calls this method only with a non-null action, which a switch on a String
            // requires.
            switch (widgetAction) {
                case "boom_widget_pause_intent":
                    setPauseIcon(views);
                    break;
                case "boom_widget_play_intent":
                    int mPlayPos = getPlayer().getPlayedSeconds();
                    setTrackTexts(curItem, views, context);
                    loadAlbumArt(context, curItem, views, widgetId);
                    setPlayIcon(views, restart);
                    setJumpIcons(views, mPlayPos);
                    break;
                case "boom_widget_refresh_intent":
                    setTrackTexts(curItem, views, context);
                    loadAlbumArt(context, curItem, views, widgetId);
                    setPlayOrderIcon(curItem, views);
                    if (getPlayer().isPrepared()) {
                        setPlayIcon(views, restart);
                    } else {
                        setPauseIcon(views);
                    }
                    break;
                case "boom_widget_play_loop_intent":
                    setPlayOrderIcon(curItem, views);
                    break;
                case "boom_widget_switch_bg_intent":
                    applyBackground(context, intent, views, false);
                    break;
            }
            pushWidgetUpdate(context, widgetId, views);
        }
    }

    /**
     * Light redraw for every known widget: click handlers, jump icons and progress bar only, with
     * no texts, cover or play icon. The current item and played seconds are read once before the
     * loop, so every widget shows the same state. An empty set returns at once.
     */
    public static void refreshWidgetViews(Context context) {
        if (widgetIds == null || widgetIds.size() <= 0) return;
        Iterator<Integer> id_iterator = widgetIds.iterator();
        Item curItem = currentItem();
        int mPlayPos = getPlayer().getPlayedSeconds();
        while (id_iterator.hasNext()) {
            int qid = id_iterator.next();
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.boom_widget_layout);
            setControlButtons(context, views, curItem);
            setJumpIcons(views, mPlayPos);
            updateProgressBar(curItem, views);
            pushWidgetUpdate(context, qid, views);
        }
    }

    /**
     * Full redraw for every known widget: the parts refreshWidgetViews draws plus texts, cover and
     * play/pause icon. It passes resume false to setPlayIcon, so a prepared player always shows
     * the start icon.
     */
    public static void updateAllWidgets(Context context) {
        if (widgetIds != null && widgetIds.size() > 0) {
            Iterator<Integer> id_iterator = widgetIds.iterator();
            Item curItem = currentItem();
            int mPlayPos = getPlayer().getPlayedSeconds();
            while (id_iterator.hasNext()) {
                int qid = id_iterator.next();
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.boom_widget_layout);
                setControlButtons(context, views, curItem);
                setJumpIcons(views, mPlayPos);
                updateProgressBar(curItem, views);
                setTrackTexts(curItem, views, context);
                loadAlbumArt(context, curItem, views, qid);
                if (getPlayer().isPrepared()) {
                    setPlayIcon(views, false);
                } else {
                    setPauseIcon(views);
                }
                pushWidgetUpdate(context, qid, views);
            }
        }
    }

    /**
     * Asks AppWidgetManager for every placed instance of this provider, adds the ids to widgetIds
     * and returns the array. An id already known stays once, since the set holds unique values.
     * This method never removes ids, and any exception returns null.
     */
    private int[] refreshWidgetIds(Context context) {
        try {
            ComponentName name = new ComponentName(context,
                    BoomWidget_tower.class);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(name);
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    widgetIds.add(ids[i]);
                }
            }
            return ids;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * The id-set and update actions re-read the ids, the jump, play and loop taps run player
     * commands, and the status actions redraw through handleWidgetAction. When the static set is
     * empty, as in a fresh process, the ids are re-queried and a full updateWidgets draw runs
     * first. super.onReceive runs last for every intent, so AppWidgetProvider still routes
     * standard actions to onUpdate, onDeleted and onEnabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent
                && null != intent.getAction()) {

            String action = intent.getAction();
            if (action.equals("android.appwidget.action.REFRESH_IDSET")) {
                refreshWidgetIds(context);
            } else if (action.equals("boom_jump_next")) {
                jumpToNext(context);
            } else if (action.equals("boom_jump_prev")) {
                jumpToPrevious(context);
            } else if (action.equals("boom_play_pause")) {
                togglePlayPause(context);
            } else if (action.equals("boom_play_loop")) {
                togglePlayLoop(context);
            } else if (action.equals(updateAction)) {
                refreshWidgetIds(context);
            } else if (action.equals("boom_widget_play_intent") ||
                    action.equals("boom_widget_pause_intent") ||
                    action.equals("boom_widget_play_loop_intent") ||
                    action.equals("boom_widget_switch_bg_intent") ||
                    action.equals("boom_widget_refresh_intent")) {
                if (widgetIds.size() <= 0) {
                    refreshWidgetIds(context);
                    // 强制手动刷新
                    updateWidgets(context, AppWidgetManager.getInstance(context),
                            refreshWidgetIds(context));
                }
                handleWidgetAction(context, intent);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * Removes the deleted ids so later redraw loops skip them; each int is boxed to Integer, so
     * removal is by value.
     */
    @Override
    public void onDeleted(Context context,int[] appWidgetIds){
        super.onDeleted(context,appWidgetIds);
        for(int appWidgetId:appWidgetIds){
            widgetIds.remove(appWidgetId);
        }
    }

}
