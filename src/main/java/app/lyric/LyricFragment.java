/*
 * Shows the lyrics for the player's selected track and keeps them in step with playback. onResume
 * binds playerListener and calls refreshLyric, which asks LyricsManager for the lyric info through
 * a LyricLoadCallback that holds the fragment weakly. The callback parses the info on an io
 * thread. Back on the main thread it stores the parser in lyricCache and calls updateLyricView,
 * which shows either the full list or a short preview, plus the creator and sync avatars. Position
 * callbacks then move the lyric view, and the flags lyricLoaded, needsRefresh and skipNextRefresh
 * decide when a new fetch may start. A report dialog and an avatar popup send lyric feedback and
 * open user pages.
 */
package app.lyric;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.PlayerListener;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Item;
import com.obrerel.model.LrcContent;
import com.obrerel.model.LycisInfo;
import com.obrerel.model.MusicFile;
import com.obrerel.model.User;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.image.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.databinding.SortDialogBinding;

import app.databinding.LrcFragmentBinding;

import app.databinding.CreatorSyncUserBindingBase;

import app.content.LyricsManager;

import app.widget.LrcParser;

import app.evl.tracking.EvlTracker;

import app.rx.android.MainThreadScheduler;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LyricFragment extends BaseAdFragment {
    /**
     * Set by the load callback as soon as any result arrives. While true, refreshLyric returns
     * early. onTrackShown and resetLyricLoaded clear it.
     */
    private boolean lyricLoaded;
    /**
     * Last lyric state passed to trackLyricVisit; onResume sends it again when the lyrics are
     * already loaded.
     */
    boolean hasLyric;
    /**
     * Assigned in onAttach by a cast, so attaching to any other activity type throws
     * ClassCastException.
     */
    private MusicPlayerCoverActivity activity;
    private LyricsManager lyricFetcher = new LyricsManager();
    private LrcFragmentBinding binding;
    /**
     * Parser whose lines are on screen. It is replaced only on the main thread, after a parse
     * whose info is still the current lyricInfo.
     */
    private LrcParser lyricCache;
    /**
     * Playlist, index and mode that onActivityResult writes back into the player; the restore is
     * skipped while playList is null.
     */
    private List<Item> playList;
    private int playIndex = 0;
    private int playMode = 0;
    /**
     * Raised by onTrackShown and window-mode changes, and cleared at the end of updateLyricView
     * after the alpha animation step.
     */
    private boolean needsRefresh = false;
    /**
     * While true, tapping an avatar opens no popup.
     */
    private boolean inMultiWindow = false;
    /**
     * Set on a window-mode change so that the next refreshLyric call that passes its other guards
     * returns once without loading; that call clears it.
     */
    private boolean skipNextRefresh = false;

    /**
     * Last info delivered by the loader; null hides avatars. Its lyric status, sync status and
     * owner flag decide what is shown and whether lines follow playback.
     */
    private LycisInfo lyricInfo;
    private LyricPopup lyricPopup;
    View rootView;
    private String fmType;

    /**
     * Bound to the player in onResume and unbound in onPause, so these callbacks only reach the
     * fragment while it is resumed.
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onStateChanged(int playState) {

        }

        // The controller reports the played position, in seconds, through onPositionChanged.
        @Override
        public void onPositionChanged(int position) {
            // Position updates are dropped while the host pager is scrolling.
            if (activity.isPageScrolling()) return;
            if (getPlayerManager().getPlaylist() != null) {
                Item item = getPlayerManager().getPlaylist().getSelectedTrack();
                if (item instanceof MusicFile) {
                    MusicFile musicFile = (MusicFile) item;
                    // Progress is clamped to the track length, in milliseconds, when that length is
                    // known. For example, a duration of 200000 and a position of 203 give 200. A
                    // duration of 0 or less leaves the position as it is.
                    if (musicFile.getDuration() > 0 && position > musicFile.getDuration() / 1000) {
                        position = musicFile.getDuration() / 1000;
                    }
                }
            }
            if (binding != null) {
                // When the lyric view reports display mode 1, position updates are not applied.
                if (binding.lrcView.lyricView.getDisplayMode() == 1) {
                    return;
                }
                // Lines only follow playback when sync status is 1 and either lyric status is 1 or
                // the current user owns the lyrics; the preview list never scrolls.
                if (lyricInfo != null && lyricInfo.getSyncStatus() == 1
                        && (lyricInfo.getLyricStatus() == 1 || lyricInfo.isOwner())
                ) {
                    // updateTime takes milliseconds, so 200 seconds becomes 200000; the view is
                    // redrawn only when updateTime reports a change.
                    if (binding.lrcView.lyricView.updateTime(position * 1000)) {
                        binding.lrcView.lyricView.invalidate();
                    }
                }
            }
        }

        @Override
        public void onBufferChanged(int percent) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Each loading change, starting or finishing, pushes the selected track's duration
            // into the lyric view.
            Item item = getPlayerManager().getPlaylist().getSelectedTrack();
            if (item instanceof MusicFile) {
                MusicFile musicFile = (MusicFile) item;
                if (binding != null) {
                    binding.lrcView.lyricView.setDuration(musicFile.getDuration());
                }
            }
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onError(int what, String msg) {
            // A null or empty message produces no toast.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.postToastText(msg);
            }
        }

        @Override
        public boolean onTrackStarted(Item item) {
            if (item instanceof MusicFile) {
                MusicFile musicFile = (MusicFile) item;
                // May close the screen when the player has no playlist.
                checkCurrentTrack(musicFile);
            }
            if (binding != null) {
                // Resets the lyric view for the new track.
                binding.lrcView.lyricView.reset();
            }
            return true;
        }

        @Override
        public void onPlayModeChanged(int playMode) {
        }

        @Override
        public void onResumed() {

        }
    };

    /**
     * Builds the radio button image for the report dialog from three layer drawables tinted with
     * skin colors. Pressed uses radio_p filled with imgColor2. Unchecked uses radio_n with a 2dp
     * imgColor3 ring. Checked uses radio_h with a 2dp imgColor2 ring and an inner imgColor2 layer
     * whose 8dp transparent stroke leaves a smaller dot. A StateListDrawable uses the first state
     * that matches, so pressed is checked before checked and unchecked.
     */
    private Drawable createRadioDrawable() {
        LayerDrawable pDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.radio_p);
        LayerDrawable nDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.radio_n);
        LayerDrawable hDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.radio_h);
        GradientDrawable pDrawable0 = (GradientDrawable) pDrawable.getDrawable(0);
        pDrawable0.setColor(SkinAttribute.imgColor2);

        nDrawable.getDrawable(0).setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        GradientDrawable nDrawable0 = (GradientDrawable) nDrawable.getDrawable(0);
        nDrawable0.setStroke(DensityUtils.dpToPx(activity, 2), SkinAttribute.imgColor3);

        GradientDrawable hDrawable0 = (GradientDrawable) hDrawable.getDrawable(0);
        hDrawable0.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        hDrawable0.setStroke(DensityUtils.dpToPx(activity, 2), SkinAttribute.imgColor2);
        GradientDrawable hDrawable1 = (GradientDrawable) hDrawable.getDrawable(1);
        hDrawable1.setColor(SkinAttribute.imgColor2);
        hDrawable1.setStroke(DensityUtils.dpToPx(activity, 8), Color.TRANSPARENT);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pDrawable);
        drawable.addState(new int[]{-android.R.attr.state_checked}, nDrawable);
        drawable.addState(new int[]{android.R.attr.state_checked}, hDrawable);
        // Both sides use the intrinsic width, giving a square; a width of 48 gives bounds from
        // (1,1) to (48,48).
        drawable.setBounds(1, 1, pDrawable.getIntrinsicWidth(), pDrawable.getIntrinsicWidth());
        return drawable;
    }


    /**
     * Looked up on every call from the player singleton; nothing is cached here.
     */
    private PlayerController2 getPlayerManager() {
        return PalmMusicPlayer.getInstance().getProxyPlayer();
    }

    /**
     * 加载头像
     */
    private void loadAvatar(String url, User user, ImageView imageView) {
        // A null user skips loading. The image is only requested while the fragment is attached
        // and the activity is neither finishing nor destroyed.
        if (user == null) return;
        if (!isDetached() && !activity.isFinishing() && !activity.isDestroyed()) {
            ImageLoader.loadImageWithColor(imageView, url, R.drawable.icon_user_default);
        }
    }

    /**
     * Starts a lyric fetch for the given track. Checks run in order: host alive, fragment added
     * and attached, lyrics not yet loaded, track non-null, layout present, then the one-shot
     * skipNextRefresh flag. It then shows the lyric container with avatars hidden. Platform and
     * third-party tracks are fetched when a proxy player exists. Any other track shows no_lyric
     * and is reported as a visit without lyrics.
     */
    private void refreshLyric(final MusicFile musicFile) {
        if(activity == null || activity.isFinishing()) {return;}
        // A true lyricLoaded means a result for this show of the track has already arrived, so no
        // second fetch starts until the flag is cleared.
        if (!isAdded() || isDetached() || lyricLoaded || musicFile == null) return;
        if (binding.layoutNoLyric == null) {
            return;
        }
        // The flag is consumed only here, after the other guards, so a call rejected earlier
        // leaves it set for the next one.
        if(skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }
        binding.layoutNoLyric.setVisibility(View.GONE);
        binding.ivAvatarLeft.setVisibility(View.INVISIBLE);
        binding.ivAvatarRight.setVisibility(View.INVISIBLE);
        binding.ivLrcButton.setVisibility(View.INVISIBLE);
        binding.lrcView.lyricContainer.setVisibility(View.VISIBLE);
        if (musicFile.isPlatform() || musicFile.isThirdPartMusic()) {
            if (PalmMusicPlayer.getInstance().getProxyPlayer() != null) {
                binding.lrcView.lyricContainer.clearAnimation();
                binding.lrcView.lyricView.setText(R.string.loading_lyric);
                // The weak reference keeps a pending load from holding the fragment; the result is
                // applied in onLyricsLoaded.
                lyricFetcher.loadLyrics(musicFile, new LyricLoadCallback(this));
            }
            // The duration is set whether or not a fetch was started.
            binding.lrcView.lyricView.setDuration(musicFile.getDuration());
            binding.lrcView.lyricView.invalidate();
            binding.lrcView.lyricView.clearAnimation();
        } else {
            binding.lrcView.lyricView.setText(R.string.no_lyric);
            binding.lrcView.lyricView.invalidate();
            trackLyricVisit(musicFile, false);
        }
    }

    /**
     * Receives one refreshLyric request's result. firstLoad limits the visit event to the first
     * parse that this callback instance completes.
     */
    static class LyricLoadCallback implements LyricsManager.LyricsCallback {
        WeakReference<LyricFragment> fragmentRef;
        boolean firstLoad = true;

        LyricLoadCallback(LyricFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLyricsLoaded(final Object object) {
            final LyricFragment fragment = fragmentRef.get();
            // Results that arrive after the fragment or its host has gone, or after the binding
            // was released in onDestroy, are ignored.
            if (fragment == null || fragment.isDetached() || fragment.activity == null || fragment.activity.isFinishing() || fragment.activity.isDestroyed() || fragment.binding == null) {
                return;
            }
            // Set before the checks below, so a result that is then discarded still blocks another
            // fetch until the flag is cleared.
            fragment.lyricLoaded = true;
            Item item = fragment.getPlayerManager().getPlaylist().getSelectedTrack();
            // A null result for the track whose info is already shown keeps the existing lyrics.
            // For example, stored info with music ID 42 and a selected item ID of "42" returns
            // here. Any other null result is stored, clearing lyricInfo.
            if (object == null) {
                if(fragment.lyricInfo != null) {
                    if(String.valueOf(fragment.lyricInfo.getMusicID()).equals(item.getItemID())) {
                        return;
                    }
                }
            }
            // A result that is not a LycisInfo throws ClassCastException here.
            fragment.lyricInfo = (LycisInfo) object;
            final MusicFile musicFile = (MusicFile) item;
            if (musicFile != null && fragment.lyricInfo != null) {
                // Third-party tracks are matched by local music ID and others by music ID. For
                // example, info for 42 while track 43 is selected is dropped, although lyricInfo
                // has already been replaced at this point.
                if (!String.valueOf(fragment.lyricInfo.getMusicID()).equals(musicFile.isThirdPartMusic() ? musicFile.getLocalMusicID() : musicFile.getMusicID())) {//防止快速切歌导致歌词初始化，保证歌词id与歌曲id一致
                    return;
                }
            }
            // Clears the loading text before parsing starts.
            fragment.binding.lrcView.lyricView.setText("");
            final LycisInfo info = fragment.lyricInfo;
            // A fresh parser per result means a parse still running never changes the lines that
            // lyricCache already shows.
            final LrcParser parser = new LrcParser();
            Disposable disposable =
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                            // Parsing runs on the io scheduler; the main thread receives a single
                            // signal when it finishes.
                            parser.parseLyric(info);
                            emitter.onNext(1);
                            emitter.onComplete();
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(MainThreadScheduler.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer o) throws Exception {
                                    if (fragment.isDetached() || fragment.activity == null || fragment.activity.isFinishing() || fragment.activity.isDestroyed() || fragment.binding == null) {
                                        return;
                                    }
                                    // Identity check: if a newer result replaced lyricInfo during
                                    // the parse, this parse is stale and is discarded.
                                    if (fragment.lyricInfo != info) {
                                        return;
                                    }
                                    fragment.lyricCache = parser;
                                    fragment.updateLyricView(musicFile);
                                    if (firstLoad) {
                                        List<LrcContent> list = fragment.lyricCache.getLines();
                                        // Reported as having lyrics only when the parsed line list
                                        // is non-null and non-empty.
                                        fragment.trackLyricVisit(musicFile, (list != null && !list.isEmpty()));
                                    }
                                    firstLoad = false;
                                }
                            });

            // Registers the subscription in the fragment's disposables.
            fragment.disposables.add(disposable);
        }

        @Override
        public void onLyricsError(Throwable throwable) {
            LyricFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached() || fragment.activity == null || fragment.activity.isFinishing() || fragment.activity.isDestroyed()) {
                return;
            }
            // ResultException shows its server description; any other error shows its message.
            if (throwable instanceof ResultException) {
                ToastUtils.postToastText(((ResultException) throwable).getDesc());
            } else {
                ToastUtils.postToastText(throwable.getMessage());
            }
        }
    }

    private void updateLyricView(MusicFile mediaItem) {
        // Only called after a parse has set lyricCache.
        List<LrcContent> lycList = lyricCache.getLines();
        if (lycList.size() == 0) {
            binding.layoutNoLyric.setVisibility(View.VISIBLE);
            binding.lrcView.lyricContainer.setVisibility(View.GONE);
            binding.ivAvatarLeft.setVisibility(View.INVISIBLE);
            binding.ivAvatarRight.setVisibility(View.INVISIBLE);
            binding.ivLrcButton.setVisibility(View.INVISIBLE);
        } else {
            refreshAvatars();
            binding.layoutNoLyric.setVisibility(View.GONE);
            binding.lrcView.lyricContainer.setVisibility(View.VISIBLE);
            if (lyricInfo.getCreateUser() == null ||
                    lyricInfo.getLyricStatus() == 1 ||
                    lyricInfo.isOwner()) {
                binding.lrcView.lyricView.setLrcList(lycList);
            } else {
                List<LrcContent> defaultLyric = new ArrayList<>();
                String txt = lyricInfo.getCreateUser().getUserName() + " has added lyrics:";
                LrcContent content1 = new LrcContent();
                content1.setLrcStr(txt);
                defaultLyric.add(content1);
                if (lyricInfo.getSyncStatus() == 0) {
                    // With 3 or fewer lines, all of them are copied; with more, only the first
                    // three.
                    if (lycList.size() <= 3) {
                        for (int i = 0; i < lycList.size(); i++) {
                            defaultLyric.add(lycList.get(i));
                        }
                    } else {
                        defaultLyric.add(lycList.get(0));
                        defaultLyric.add(lycList.get(1));
                        defaultLyric.add(lycList.get(2));
                    }
                } else if (lyricInfo.getSyncStatus() == 1) {
                    // Copies from index 3 onward: 5 lines add indices 3 and 4, and 3 or fewer add
                    // none.
                    if (lycList.size() <= 6) {
                        for (int i = 3; i < lycList.size(); i++) {
                            defaultLyric.add(lycList.get(i));
                        }
                    } else {
                        defaultLyric.add(lycList.get(3));
                        defaultLyric.add(lycList.get(4));
                        defaultLyric.add(lycList.get(5));
                    }
                }
                LrcContent content = new LrcContent();
                content.setLrcStr("...");
                defaultLyric.add(content);
                binding.lrcView.lyricView.setLrcList(defaultLyric);
            }
        }
        // needsRefresh is cleared at the end of this method, so this step runs once per track show
        // or window-mode change.
        if (needsRefresh) {
            binding.lrcView.lyricView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_z));
        }
        if (mediaItem != null) {
            // A null track leaves the view's duration unchanged.
            binding.lrcView.lyricView.setDuration(mediaItem.getDuration());
        }
        binding.lrcView.lyricView.invalidate();
        binding.lrcView.lyricView.clearAnimation();
        needsRefresh = false;
    }

    /**
     * A null track is ignored. If the player has no playlist, a toast is shown and the screen goes
     * back. Any exception during the check is caught and ignored.
     */
    private void checkCurrentTrack(MusicFile musicFile) {
        if (musicFile == null) return;
        try {
            if (activity != null && getPlayerManager().getPlaylist() == null) {
                ToastUtils.showToastResId(R.string.no_music);
                activity.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The submission waits on the login gate. The selected track is read when that callback runs,
     * not when the dialog was confirmed.
     */
    private void showFeedbackConfirm(final String feedType) {
        UiUtils.requireLogin(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = getPlayerManager().getPlaylist().getSelectedTrack();
                submitFeedback(item, feedType);
            }
        });
    }

    private void submitFeedback(Item item, String feedType) {
        // Sends the track's ID and feedback type. On success or failure, the server's description
        // is toasted while the host is still alive, and the subscription is kept in disposables.
        ApiClient.getMainApi().submitLyricFeedback(UiUtils.getItemId(item), feedType)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {

                    @Override
                    protected void onFailure(ResultException e) {
                        if (!isDetached() && !activity.isFinishing() && !activity.isDestroyed()) {
                            ToastUtils.postToastText(e.getDesc());
                        }
                    }

                    @Override
                    protected void onData(CommonCode data) {
                        if (!isDetached() && !activity.isFinishing() && !activity.isDestroyed()) {
                            ToastUtils.postToastText(data.getDesc());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * The type is stored under "TYPE_FM" and read back into fmType in onActivityCreated.
     */
    public static LyricFragment newInstance(String fmType) {
        Bundle args = new Bundle();
        args.putString("TYPE_FM", fmType);
        LyricFragment fragment = new LyricFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when the lyric page is shown or hidden. It raises needsRefresh and clears lyricLoaded
     * in both cases, so the next refreshLyric, whether here or in onResume, fetches again. Only a
     * shown, attached fragment with a player playlist refreshes now.
     */
    public void onTrackShown(boolean shown) {
        needsRefresh = true;
        lyricLoaded = false;
        if (shown && isAdded() && !isDetached() && PalmMusicPlayer.getInstance().getPlaylist() != null) {
            Item item = getPlayerManager().getPlaylist().getSelectedTrack();
            if (item instanceof MusicFile) {
                MusicFile musicFile = (MusicFile) item;
                checkCurrentTrack(musicFile);
                refreshLyric(musicFile);
            }
        }
    }

    /**
     * One instance is set on the page binding and one on the lyric binding. Rapid repeat taps are
     * ignored.
     */
    private class LyricClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (AppUtils.isRapidClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.imgSyncUserIcon:
                case R.id.imgCreateUserIcon:
                    // Without lyric info there is nothing to show in the popup.
                    if (lyricInfo == null) return;
                    if (inMultiWindow) break;
                    // Closes any open popup first so that only one is ever showing.
                    if (lyricPopup != null && lyricPopup.isShowing()) {
                        lyricPopup.dismiss();
                        lyricPopup = null;
                    }
                    lyricPopup = new LyricPopup(LyricFragment.this, lyricInfo);

                    // The height is measured before showing so the popup can sit above the left
                    // avatar: x is fixed at 30 px and y is the avatar's top minus the height minus
                    // 25. An avatar top of 900 and a height of 300 give y 575.
                    int measuredHeight = UiUtils.getViewHeight(lyricPopup.rootView);
                    lyricPopup.setOutsideTouchable(true);
                    lyricPopup.setFocusable(true);
                    int[] location = new int[2];
                    binding.ivAvatarLeft.getLocationOnScreen(location);

                    Rect rect = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    lyricPopup.showAtLocation(binding.ivAvatarLeft, Gravity.NO_GRAVITY, 30,
                            location[1] - measuredHeight - 25);
                    break;

                case R.id.layoutQuestion:
                    // Opens the feedback dialog for lyric or sync errors.
                    showReportDialog(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callers reach the avatar logic through this method; it simply delegates.
     */
    private void refreshAvatars() {
        updateAvatars();
    }

    /**
     * The left avatar shows the creator when one exists and lyric status is 1. The lyric button
     * needs both lyric and sync status to be 1. The right avatar also needs a sync user. With no
     * info, all three are hidden.
     */
    private void updateAvatars() {
        if (lyricInfo != null) {
            if (lyricInfo.getCreateUser() != null && lyricInfo.getLyricStatus() == 1) {
                String url = ItemCache.getInstance().buildImageUrl(lyricInfo.getCreateUser().getAvatar("_80_80."));
                loadAvatar(url, lyricInfo.getCreateUser(), binding.ivAvatarLeft);
                binding.ivAvatarLeft.setVisibility(View.VISIBLE);
            } else {
                binding.ivAvatarLeft.setVisibility(View.INVISIBLE);
            }

            if (lyricInfo.getLyricStatus() == 1 && lyricInfo.getSyncStatus() == 1) {
                binding.ivLrcButton.setVisibility(View.VISIBLE);
                if (lyricInfo.getSyncUser() != null) {
                    binding.ivAvatarRight.setVisibility(View.VISIBLE);
                    String url = ItemCache.getInstance().buildImageUrl(lyricInfo.getSyncUser().getAvatar("_80_80."));
                    loadAvatar(url, lyricInfo.getSyncUser(), binding.ivAvatarRight);
                } else {
                    binding.ivAvatarRight.setVisibility(View.INVISIBLE);
                }
            } else {
                binding.ivAvatarRight.setVisibility(View.INVISIBLE);
                binding.ivLrcButton.setVisibility(View.INVISIBLE);
            }

        } else {
            binding.ivAvatarLeft.setVisibility(View.INVISIBLE);
            binding.ivAvatarRight.setVisibility(View.INVISIBLE);
            binding.ivLrcButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Popup listing the lyric creator and sync user rows. It is 60% of the display width and
     * dismisses when its content is tapped. It keeps a strong reference to the fragment while
     * open.
     */
    private static class LyricPopup extends PopupWindow {
        LyricFragment fragment;
        public View rootView;
        LycisInfo lyricInfo;

        public LyricPopup(LyricFragment fragment, LycisInfo lyricInfo) {
            this.fragment = fragment;
            CreatorSyncUserBindingBase binding = DataBindingUtil.inflate(LayoutInflater.from(fragment.getContext()), R.layout.newui_music_info_pop_user, null, false);
            rootView = binding.getRoot();
            setContentView(rootView);
            this.lyricInfo = lyricInfo;
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) MusicApplication.getInstance().getBaseContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(outMetrics);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 1080 px wide display gives a popup width of 648 px.
            setWidth((int) (outMetrics.widthPixels * 0.6f));
            setOutsideTouchable(true);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            User createUser = lyricInfo.getCreateUser();
            User syncUser = lyricInfo.getSyncUser();
            bindUserRow(fragment, createUser, lyricInfo.getLyricStatus(), binding.createrUserLayout, binding.createUserName, binding.createHeadIcon);
            bindUserRow(fragment, syncUser, lyricInfo.getSyncStatus(), binding.syncUserLayout, binding.syncUserName, binding.syncHeadIcon);
        }

        /**
         * A row is shown only when its status is 1 and its user is non-null. Tapping the row opens
         * that user's page with "Play_Home" source data and closes the popup.
         */
        private void bindUserRow(LyricFragment fragment, final User user, int status, View userLayout, TextView userName, ImageView userHead) {
            if (status != 1 || user == null) {
                userLayout.setVisibility(View.GONE);
                return;
            }
            userLayout.setVisibility(View.VISIBLE);
            userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArtistsDetailActivity.launchWithOwner(fragment.activity, user.getUid(), new SourceEvtData("Play_Home", "Play_Home"));
                    dismiss();
                }
            });
            userName.setText(user.getUserName());
            String url = ItemCache.getInstance().buildImageUrl(user.getAvatar("_120_120."));
            fragment.loadAvatar(url, user, userHead);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    /**
     * Each binding gets its own click listener. The lyric view is styled here: full screen, grey
     * text centred at 16sp.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.setClickListener(new LyricClickListener());
        binding.lrcView.setClickListener(new LyricClickListener());
        binding.lrcView.lyricView.setFullScreen(true);
        binding.lrcView.lyricView.setTextColor(getResources().getColor(R.color.color_b6b6b6));
        binding.lrcView.lyricView.setGravity(Gravity.CENTER);
        binding.lrcView.lyricView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Full-screen dialog with two radio options. OK sends "FEEDBACK_SNYC" for radiobtnDate and
     * "FEEDBACK_LYRIC" for radiobtnNoPlays; with no choice made it only closes. The activity is
     * dimmed to 0.4 while the dialog is up and restored to 1 by the dismiss listener, whichever
     * button closed it.
     */
    public void showReportDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        ViewDataBinding dialogContentViewBinding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                R.layout.dialog_lyc_report_error_layout, null, false);
        // The inflated layout must produce a SortDialogBinding, or this cast throws.
        SortDialogBinding sortDialogViewBinding = (SortDialogBinding) dialogContentViewBinding;
        View view = sortDialogViewBinding.getRoot();
        dialog.setContentView(view);
        RadioGroup radioGroup = sortDialogViewBinding.radioGroup;
        TextView radioNoPlays = sortDialogViewBinding.radioNoPlays;
        TextView radioDate = sortDialogViewBinding.radioDate;
        radioNoPlays.setCompoundDrawablesRelativeWithIntrinsicBounds(createRadioDrawable(), null, null, null);
        radioDate.setCompoundDrawablesRelativeWithIntrinsicBounds(createRadioDrawable(), null, null, null);
        sortDialogViewBinding.tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radiobtnDate:
                        showFeedbackConfirm("FEEDBACK_SNYC");
                        break;

                    case R.id.radiobtnNoPlays:
                        showFeedbackConfirm("FEEDBACK_LYRIC");
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        sortDialogViewBinding.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UiUtils.setActivityAlpha(activity, 1f);
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        }
        dialog.show();
        // Dimming is applied after show; the dismiss listener undoes it.
        UiUtils.setActivityAlpha(activity, 0.4f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Fragments built without newInstance leave fmType null.
            fmType = bundle.getString("TYPE_FM");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2 both restore the saved playlist: clear it, set the play mode, add
        // the items, then select playIndex. Code 2 also plays the selected track when requestCode is 1
        // and the player is not prepared.
        switch (resultCode) {
            case 1:
                if (playList != null) {
                    getPlayerManager().getPlaylist().getItemList().clear();
                    getPlayerManager().getPlaylist().setPlayMode(playMode, false);
                    getPlayerManager().getPlaylist().addPlayListAddAll(playList);
                    getPlayerManager().getPlaylist().select(playIndex);
                }
                break;
            case 2:
                if (playList != null) {
                    getPlayerManager().getPlaylist().getItemList().clear();
                    getPlayerManager().getPlaylist().setPlayMode(playMode, false);
                    getPlayerManager().getPlaylist().addPlayListAddAll(playList);
                    getPlayerManager().getPlaylist().select(playIndex);
                }
                if (requestCode == 1 && !getPlayerManager().isPrepared()) {
                    getPlayerManager().playSelected(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment only works inside MusicPlayerCoverActivity.
        activity = (MusicPlayerCoverActivity) context;
    }

    /**
     * Builds the binding once and then reuses rootView on each view recreation. A view can have
     * only one parent, so it is detached from its old one before being returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            binding = LrcFragmentBinding.inflate(inflater, container, false);
            rootView = binding.getRoot();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this point binding is null, which the load callbacks and the position listener
        // check before touching views.
        if (binding != null) {
            binding.unbind();
            binding = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Turns full-screen lyrics off in multi-window mode. It also sets skipNextRefresh, so the next
     * refreshLyric that passes its other guards does not fetch. Multi-window state is read from
     * the activity, not the parameter. Entering multi-window closes and blocks the popup; leaving
     * re-applies the avatars.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        needsRefresh = true;
        binding.lrcView.lyricView.setFullScreen(!isInMultiWindowMode);
        this.skipNextRefresh = true;

        Item item = PalmMusicPlayer.getInstance().getPlaylist() != null ? PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() : null;
        if (item instanceof MusicFile) {
            MusicFile musicFile = (MusicFile) item;
            checkCurrentTrack(musicFile);
        }
        if (activity.isInMultiWindowMode()) {
            if (lyricPopup != null && lyricPopup.isShowing()) {
                lyricPopup.dismiss();
            }
            inMultiWindow = true;
        } else {
            inMultiWindow = false;
            if (lyricInfo != null) {
                refreshAvatars();
            }
        }
    }

    /**
     * Passing null unbinds the listener, so no player callbacks arrive while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        PalmMusicPlayer.getInstance().bindRemoteListener(null);
    }

    /**
     * Binds the listener before refreshing so that position updates resume at once. If
     * refreshLyric returned early because lyrics were already loaded, the visit is reported again
     * with the last known lyric state. A popup left open in multi-window mode is closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        PalmMusicPlayer.getInstance().bindRemoteListener(playerListener);
        if (getPlayerManager().getPlaylist() != null) {
            Item item = getPlayerManager().getPlaylist().getSelectedTrack();
            if (item instanceof MusicFile) {
                MusicFile musicFile = (MusicFile) item;
                checkCurrentTrack(musicFile);
                refreshLyric(musicFile);
                if (lyricLoaded) {
                    trackLyricVisit(musicFile, hasLyric);
                }
            }
        }
        if (activity != null && activity.isInMultiWindowMode()) {
            if (lyricPopup != null && lyricPopup.isShowing()) {
                lyricPopup.dismiss();
            }
        }
    }

    /**
     * Lets the next refreshLyric fetch again.
     */
    public void resetLyricLoaded() {
        this.lyricLoaded = false;
    }

    /**
     * Stores the lyric flag and sends a "DET_PLAYER_LYRIC_VISIT" event for the track's music ID
     * with item type "MUSIC". The extra JSON is {"lyricType":"withLyric"} or
     * {"lyricType":"noLyric"}.
     */
    private void trackLyricVisit(MusicFile musicFile, boolean hasLyric) {
        this.hasLyric = hasLyric;
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setItemID(musicFile.getMusicID());
        evtData.setItemType("MUSIC");
        Map<String, Object> map = new HashMap<>();
        if (hasLyric) {
            map.put("lyricType", "withLyric");
        } else {
            map.put("lyricType", "noLyric");
        }
        evtData.setExtJson(new Gson().toJson(map));
        EvlEvent evlEvent = EvlEventFactory.buildItemVisitEvent("DET_PLAYER_LYRIC_VISIT", evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
