/*
 * Displays one podcast episode and lets the user play, seek, favourite, download and queue it.
 * onCreate reads the episode ID from the intent and binds the views. loadEpisode then shows any
 * cached copy before fetchEpisodeDetail refreshes it from the network, and both paths end in
 * bindEpisode, which stores the episode and refreshes every section of the page. The fields
 * episode, podcastProgress and favouriteCount, plus the seek flags, are shared state read by later
 * callbacks, so many handlers return early until an episode is bound. Event-bus observers keep the
 * play button, progress ring and download badge in step with the player and download queue. Script
 * messages from the HTML body can start playback at a given timestamp.
 */
package com.obrerel.ui.podcast;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import app.rx.Schedulers;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.CircleProgressBarView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.EpisodeDialogHelper;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.NativeWebJsBean;
import com.obrerel.model.net.EpisodeDetailBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.PodcastProgress;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.PodcastProgressUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.PodcastPlayHelper;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import skin.SkinManager;

import webview.BPWebViewClient;
import web.html.HtmlTemplate;
import web.html.ImageUtil;

import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so findViews can register the activity itself for the header and
 * action buttons, with onClick dispatching on the view ID.
 */
public class EpisodeDetailActivity extends TransBaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private ImageView showCoverView;
    private TextView titleView;
    ImageView coverImage;
    TextView nameView;
    TextView authorNameView;
    TextView favouriteCountView;
    TextView dateView;
    TextView categoryView;
    ImageView favouriteButton;
    ImageView playButton;
    CircleProgressBarView progressView;
    ImageView playedIcon;
    TextView timeLeftView;
    DownloadView downloadView;
    private BPWebView webView;
    private View headCoverBgView;
    private View loadingView;
    private ViewStub loadingStub;
    /**
     * Set by bindEpisode and null until the cached or fetched detail arrives, which is why many
     * methods check it first.
     */
    private Episode episode;
    /**
     * Read from the intent in onCreate; it is the key for the cache read, the network request and
     * the saved-progress lookup, and it filters progress events.
     */
    private String episodeId;


    View copyrightView;
    TextView copyrightTextView;
    ViewStub copyrightStub;
    /**
     * Last known playback progress for this episode; replaced by loadProgress, progress events and
     * seekToNativePosition, and read by seekToSavedProgress and the more menu.
     */
    PodcastProgress podcastProgress;


    /**
     * Count shown beside the favourite button; seeded from the episode's collect count in
     * bindEpisode, then adjusted locally by one on each toggle and clamped at zero.
     */
    long favouriteCount;


    /**
     * Callback from the web view's script bridge; the message string goes straight to
     * seekToNativePosition as JSON.
     */
    private void onJsToNative(String js) {
        seekToNativePosition(js);
    }


    /**
     * Requests the full episode from the network, attaching analytics context encoded by
     * ContentCodec.
     */
    private void fetchEpisodeDetail() {
        EvtData evtData = new EvtData();
        // Visit source and keyword come from the source data when present; otherwise the visit is
        // tagged Other.
        if (getSourceData() != null) {
            evtData.setVisitSource(getSourceData().getVisitSource());
            evtData.setKeyword(getSourceData().getKeyword());
        } else {
            evtData.setVisitSource("Other");
        }
        if (episode != null) {
            evtData.setRcmdEngine(episode.getRcmdEngine());
            evtData.setRcmdEngineVersion(episode.getRcmdEngineVersion());
        }
        // When no bound episode supplies an engine, for example on a first load with no cache, the
        // engine defaults to OMS version 0.
        if (TextUtils.isEmpty(evtData.getRcmdEngine())) {
            evtData.setRcmdEngine("OMS");
            evtData.setRcmdEngineVersion("0");
        }
        String evtDataStr = ContentCodec.encode(evtData.toJson());
        // The first API argument is passed empty; the episode ID and the encoded analytics string
        // follow it.
        ApiClient.getMainApi().getEpisodeDetail("", episodeId, evtDataStr)
                .doOnNext(new Consumer<EpisodeDetailBean>() {
                    @Override
                    public void accept(EpisodeDetailBean episodeDetailBean) throws Exception {
                        // The cache is written before observeOn hands the result to the main
                        // thread, so a later loadEpisode can find this copy even if the screen has
                        // finished.
                        ItemCache.getInstance().saveEpisode(episodeDetailBean.getData());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<EpisodeDetailBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Callbacks can arrive after the user leaves, so a finishing activity
                        // skips all view updates.
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        if(e.getCode() == 1){
                            showErrorTip(e.getDesc());
                        }else {
                            if (episode == null) {
                                EpisodeDetailActivity.this.showErrorView(true);
                            }
                        }
                    }

                    @Override
                    protected void onData(EpisodeDetailBean episodeDetailBean) {

                        if (isFinishing()) {
                            return;
                        }

                        Episode epi = episodeDetailBean.getData();
                        // A null payload only hides the spinner, leaving any cached episode on
                        // screen or the page empty.
                        if (epi != null) {
                            bindEpisode(epi);
                            showErrorView(false);
                        }else{
                            showLoading(false);
                        }

                    }
                });
    }

    /**
     * Handles a play request from the web page: it parses a timestamp from the JSON and clamps it.
     * It then either seeks the live player or starts playback with a pending start position. The
     * listener is attached only in renderEpisode, after episode is set.
     */
    private void seekToNativePosition(String js) {
        long position = 0;
        try {
            Gson gson = new Gson();
            NativeWebJsBean jsBean = gson.fromJson(js, NativeWebJsBean.class);
            if (jsBean != null) {
                // BPNativeWebPlayEpisode holds a duration string; malformed JSON or an unparsable
                // value leaves position at 0, which plays from the start.
                position = TimeUtils.parseDurationMillis(jsBean.BPNativeWebPlayEpisode);
            }
        } catch (Exception ignored) {
            //不处理错误的js转换
        }

        // 确保时间位置不超过 episode 长度
        int totalDuration = episode.getDuration();
        // position is in milliseconds and getDuration in seconds. For example, 125000 ms is 125 s,
        // which exceeds a 100 s episode and is reset to 0.
        if ((position / 1000) > totalDuration) {
            position = 0; // 时间戳超出范围时归零
        }

        int seconds = (int) (position / 1000);

        // When this episode is already in the player, the seek goes straight to it in milliseconds
        // and playback resumes.
        if (PodcastPlayHelper.isEpisodeSelected(episode.getEpisodeID())) {
            PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
            if (player != null) {
                player.seekTo((int) position);
                player.playSelected(false);
            }
        } else {
            // Otherwise the start second is stored in podcastProgress and seekDone is cleared, and
            // togglePlay starts the episode. The later resume status event calls
            // seekToSavedProgress, which applies this position unless it is 0 or within 3 s of the
            // end.
            podcastProgress = new PodcastProgress();
            podcastProgress.setEpisodeID(episode.getEpisodeID());
            podcastProgress.setEpisode(episode);
            podcastProgress.setProgress(seconds);
            seekDone = false;
            togglePlay();
        }
    }



    /**
     * Starts the screen. The episodeID extra key must match the one onCreate reads, and the source
     * data travels under SOURCE_EVTDATA_KEY.
     */
    public static void launch(Context context, String episodeId, SourceEvtData sourceEvtData) {
        Intent intent = new Intent(context, EpisodeDetailActivity.class);
        intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
        intent.putExtra("episodeID", episodeId);
        context.startActivity(intent);

    }

    /**
     * Chooses the download badge state: 1 for any queued download, 2 for an episode in the
     * download cache, and 0 otherwise.
     */
    private void updateDownloadStatus(Episode episode) {
        if (episode == null) {
            return;
        }
        Episode downloadedEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
        boolean inQueue = DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE");

        // Queue state 3 gives the same badge as any other queued state. Because the queue test
        // comes first, a queued episode shows 1 even if a cached copy exists.
        if (inQueue && DownloadManager.getInstance().getStateByIds(
                episode.getEpisodeID(), "EPISODE") == 3) {
            downloadView.setDownloadStatus(episode, episode.getShowID(), 1);
        } else if (inQueue) {
            downloadView.setDownloadStatus(episode, episode.getShowID(), 1);
        } else if (downloadedEpisode != null) {
            downloadView.setDownloadStatus(episode, episode.getShowID(), 2);
        } else {
            downloadView.setDownloadStatus(episode, episode.getShowID(), 0);
        }
    }

    /**
     * Redraws the favourite icon and the count label from the favourite cache and favouriteCount.
     */
    private void updateFavouriteState() {
        if (episode == null) {
            return;
        }
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        // The filled icon needs a login, a favourite cache and a favourite entry; signed-out users
        // always see the tinted outline.
        if (episode != null && UserManager.getInstance().isLoggedIn() && favoriteCache != null) {
            boolean isFavorite = favoriteCache.isFavorite(episode.getEpisodeID(), "EPISODE");
            if (isFavorite) {
                favouriteButton.setImageResource(R.drawable.btn_favorite_p);
            } else {
                Drawable icon = getResources().getDrawable(R.drawable.episdoe_favourite_icon);
                icon.setColorFilter(SkinAttribute.imgColor7, PorterDuff.Mode.SRC_ATOP);
                favouriteButton.setImageDrawable(icon);
            }
        } else {
            Drawable icon = getResources().getDrawable(R.drawable.episdoe_favourite_icon);
            icon.setColorFilter(SkinAttribute.imgColor7, PorterDuff.Mode.SRC_ATOP);
            favouriteButton.setImageDrawable(icon);
        }

        // Only a count of exactly 1 takes the singular string; 0 and 2 both use favorites.
        if(favouriteCount == 1){
            favouriteCountView.setText(FormatUtils.formatCount(favouriteCount) + " " + getResources().getString(R.string.favorite));
        }else {
            favouriteCountView.setText(FormatUtils.formatCount(favouriteCount) + " " + getResources().getString(R.string.favorites));
        }

    }

    /**
     * Resets the play button to its idle look, then switches to the playing or prepared look when
     * this episode is selected.
     */
    private void updatePlayState() {
        Drawable d = playButton.getDrawable();
        // A running animation is stopped first so it does not keep running after the image is
        // replaced.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }

        playButton.setImageResource(R.drawable.peisode_detail_play_defaultl_icon);
        playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        playButton.setBackground(null);
        if (episode != null && PodcastPlayHelper.isEpisodeSelected(episode.getEpisodeID())) {
            PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
            boolean isPrepared = player.isPrepared();
            // Prepared and playing shows the resume icon, while prepared but not playing shows the
            // animated play_prepared drawable on a tinted background. A selected episode that is
            // not prepared keeps the idle icon set above.
            if (isPrepared) {
                if (player.isPlaying()) {
                    playButton.setImageResource(R.drawable.play_all_resume_icon);
                    playButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    playButton.setBackground(null);
                } else {
                    Drawable searchBg = getResources().getDrawable(R.drawable.play_all_prepared_bg);
                    searchBg.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
                    playButton.setBackground(searchBg);
                    playButton.setImageResource(R.drawable.play_prepared);
                    playButton.setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_ATOP);
                    // The cast assumes play_prepared is an AnimationDrawable, and it is started
                    // after setImageResource so the shown drawable is the one animating.
                    AnimationDrawable mImageViewAnimation = (AnimationDrawable) playButton.getDrawable();
                    mImageViewAnimation.start();
                }
            }
        }
    }

    /**
     * Draws the circular progress and the remaining-time label. duration and position must share
     * one unit, and the minute maths treats it as seconds.
     */
    private void updateProgressView(long duration, int position) {
        long timeLeft = duration - position;
        float minutes = timeLeft / 60f;
        progressView.setMax(duration);
        // Progress is zeroed first so the played branch shows an empty ring.
        progressView.setProgress(0);
        // Three or fewer units left counts as played. For example, duration 1800 with position
        // 1798 leaves 2 and shows the played icon and label.
        if (timeLeft <= 3) {
            playedIcon.setVisibility(View.VISIBLE);
            timeLeftView.setText(R.string.played);
            SkinManager.getInstance().setTextColor2(timeLeftView, SkinAttribute.textColor6);
        } else {
            playedIcon.setVisibility(View.GONE);
            // Minutes are truncated by the int cast below but never shown under 1: 50 left gives
            // 0.83, raised to 1, and 1200 left gives 20.
            if (minutes < 1) {
                minutes = 1;
            }
            progressView.setProgress(position);
            String left = getResources().getString(R.string.min_left);
            // timeLeft reaches duration only when position is 0 or less, so an unstarted episode
            // shows its total length with the plain min string instead of min left.
            if(timeLeft >= duration){
                left = getResources().getString(R.string.min);
                SkinManager.getInstance().setTextColor2(timeLeftView, SkinAttribute.textColor6);
            }else {
                SkinManager.getInstance().setTextColor2(timeLeftView, SkinAttribute.textColor1);
            }

            timeLeftView.setText(String.format(left, (int) minutes));
        }
    }

    private void registerObservers() {
        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus downloadStatus) {

                if (episode == null || downloadStatus == null || downloadStatus.getDownloadFile() == null) {
                    return;
                }

                // Only status changes for this episode's item ID refresh the badge; other
                // downloads are ignored.
                if (episode.getItemID().equals(downloadStatus.getDownloadFile().getItemID())) {
                    updateDownloadStatus(episode);
                }

            }
        });

        // LiveEventBus observers bound with this activity follow its lifecycle and need no manual
        // removal. After a login, the detail is fetched again with the spinner shown.
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        showLoading(true);
                        fetchEpisodeDetail();
                    }
                });
        LiveEventBus.get("playing.music.changed.action", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String str) {
                        updatePlayState();
                    }
                });
        // A resume status also applies any pending saved position, at most once per episode,
        // through seekToSavedProgress.
        LiveEventBus.get("playing.status.changed.action", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String status) {
                        updatePlayState();
                        if (TextUtils.equals(status, "resume")) {
                            seekToSavedProgress();
                        }
                    }
                });
        LiveEventBus.get("podcast_play.progress.changed.action", PodcastProgress.class)
                .observe(this, new Observer<PodcastProgress>() {
                    @Override
                    public void onChanged(PodcastProgress progress) {
                        // Progress events are filtered by the ID from the intent; a match replaces
                        // podcastProgress and redraws the ring.
                        if (progress != null && TextUtils.equals(episodeId, progress.getEpisodeID())) {
                            podcastProgress = progress;
                            updateProgressView(progress.getEpisode().getDuration(), podcastProgress.getProgress());
                        }
                    }
                });


    }

    /**
     * Applies an episode to every section of the page. It runs for the cached copy and again for
     * the network copy, so each step must tolerate running twice.
     */
    private void bindEpisode(Episode episode) {
        showLoading(false);
        scrollView.setVisibility(View.VISIBLE);
        // The field is set before renderEpisode and the update methods because they all read
        // this.episode rather than the parameter.
        this.episode = episode;
        // favouriteCount is reset from the collect count on each bind, discarding local
        // adjustments.
        favouriteCount = episode.getCollectCount();
        dateView.setText(TimeUtils.formatPubDate(episode));
        renderEpisode();
        updateDownloadStatus(episode);
        updatePlayState();
        updateFavouriteState();


        String categoryName = episode.getCategory() != null ? episode.getCategory().getParentName() : null;

        if (episode.getCategory() != null &&  !TextUtils.isEmpty(categoryName)) {
            findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
            categoryView.setVisibility(View.VISIBLE);
            categoryView.setText(categoryName);
        } else {
            findViewById(R.id.iv_line).setVisibility(View.GONE);
            categoryView.setVisibility(View.GONE);
        }

        // Progress is looked up by the intent's episodeId field, not by the parameter's ID.
        loadProgress(episodeId);

        updateBackgroundGradient();

        // The back arrow and title are tinted black on a light header colour and white on a dark
        // one, so they stay readable over the gradient.
        boolean isLightColor = AppUtils2.isLightColor(getBackgroundColor());
        ImageView exitIcon = findViewById(R.id.btn_back);
        if (isLightColor) {
            SkinManager.getInstance().setImageTint(exitIcon, getResources().getColor(R.color.black));
            SkinManager.getInstance().setTextColor2(titleView, getResources().getColor(R.color.black));

        } else {
            SkinManager.getInstance().setImageTint(exitIcon, getResources().getColor(R.color.white));
            SkinManager.getInstance().setTextColor2(titleView, getResources().getColor(R.color.white));
        }
    }


    /**
     * The header background must be a GradientDrawable; it fades from transparent (colour 0) to
     * the episode colour.
     */
    private void updateBackgroundGradient() {
        int bgColor = getBackgroundColor();
        GradientDrawable gradientDrawable = (GradientDrawable) headCoverBgView.getBackground();
        gradientDrawable.setColors(new int[]{0, bgColor});
    }

    private void showErrorTip(String tip) {
        if (copyrightStub == null) {
            copyrightStub = findViewById(R.id.copyright_tip_stub);
            copyrightView = copyrightStub.inflate();
            copyrightTextView = copyrightView.findViewById(R.id.tv_dec);
        }
        copyrightView.setVisibility(View.VISIBLE);
        // The tip is made non-clickable, unlike the error view, which retries on a tap.
        copyrightView.setOnClickListener(null);
        copyrightTextView.setText(tip);
    }


    /**
     * The stub is inflated on the first call even when hiding. Hiding uses INVISIBLE, so the
     * layout keeps its space.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            if (loadingStub == null) {
                loadingStub = (ViewStub) findViewById(R.id.loading_progressbar_stub);
            }
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private View errorLayout;
    private ViewStub errorStub;
    /**
     * Toggles the retry view. A tap hides it, shows the spinner and repeats fetchEpisodeDetail;
     * the stub is inflated once, guarded by errorLayout.
     */
    private void showErrorView(boolean visiable) {
        if (errorLayout == null) {
            errorStub = findViewById(R.id.error_layout_stub);
            errorLayout = errorStub.inflate();
        }
        if (visiable) {
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    fetchEpisodeDetail();
                }
            });
        } else {
            errorLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shrinks and fades the cover as the page scrolls; each call replaces the scroll view's
     * previous listener.
     */
    private void bindScrollParallax(ScrollView scrollView, ImageView coverImg) {
        ViewGroup.LayoutParams params = coverImg.getLayoutParams();
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only vertical offsets below 800 px update the cover, so a jump
                // past 800 leaves the last applied scale and alpha in place.
                if (scrollY < 800) {
                    // The pivot sits at the bottom centre so the cover shrinks toward its lower
                    // edge.
                    coverImg.setPivotX(params.width / 2);
                    coverImg.setPivotY(params.height);
                    // For example, scrollY 400 gives scale 1 - 0.5 = 0.5; the clamp keeps the
                    // value within 0 to 1.
                    float scale = 1f - (float) scrollY / 800;
                    if (scale > 1) {
                        scale = 1;
                    } else if (scale < 0) {
                        scale = 0;
                    }
                    coverImg.setScaleX(scale);
                    coverImg.setScaleY(scale);

                    // Alpha falls much faster than scale: at scale 0.5 it is 0.5 / 5 = 0.1. At
                    // scrollY 0 the divisor is 0, and the resulting infinity clamps to 1. Alpha
                    // stays at 1 only while scale is at least 10/11, up to about scrollY 72.
                    float alpha = scale / (10 * (1f - scale));
                    if (alpha > 1) {
                        alpha = 1;
                    } else if (alpha < 0) {
                        alpha = 0;
                    }
                    coverImg.setAlpha(alpha);
                }
            }
        });
    }

    /**
     * Toggles the favourite through the favourite cache, updates the icon, local count and label,
     * and logs a click. Signed-out users get the login dialog instead.
     */
    private void onFavouriteClick() {
        if (episode == null) {
            return;
        }
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (UserManager.getInstance().isLoggedIn() && favoriteCache != null) {
            boolean success = favoriteCache.toggleItem(episode);
            // Status is read after the toggle, so it reflects the new state.
            boolean favorite = favoriteCache.isFavorite(episode.getEpisodeID(), "EPISODE");
            // On a failed toggle the icon and count stay as they were, but the label is still
            // redrawn and the click event is still sent.
            if (success) {
                if (favorite) {
                    ToastUtils.showFavouriteIconToast(R.string.add_to_my_favourites, true);
                    favouriteButton.setImageResource(R.drawable.btn_favorite_p);
                    ++favouriteCount;
                } else {
                    ToastUtils.showFavouriteIconToast(R.string.remove_from_my_favourites, false);
                    Drawable icon = getResources().getDrawable(R.drawable.episdoe_favourite_icon);
                    icon.setColorFilter(SkinAttribute.imgColor7, PorterDuff.Mode.SRC_ATOP);
                    favouriteButton.setImageDrawable(icon);
                    --favouriteCount;
                }
            }
            // The clamp keeps a decrement from showing a negative count, for example when removing
            // a favourite whose collect count was 0.
            if(favouriteCount < 0){
                favouriteCount =0;
            }
            if(favouriteCount == 1){
                favouriteCountView.setText(FormatUtils.formatCount(favouriteCount) + " " + getResources().getString(R.string.favorite));
            }else {
                favouriteCountView.setText(FormatUtils.formatCount(favouriteCount) + " " + getResources().getString(R.string.favorites));
            }


            SourceEvtData sourceEvtData = new SourceEvtData();
            sourceEvtData.setClickSource("EpisodeDetail");
            EvlEventFactory.sendItemClick("BUT_FAVORITES_CLICK", episode.getItemID(), episode.getBeanType(), sourceEvtData);

        } else {
            // The value 2 is passed to the login dialog helper as its source.
            LoginDialogHelper.showLoginDialogForSource(this, 2);
        }
    }

    private void togglePlay() {

        // If this episode is already selected, the button acts on the current player and returns:
        // it pauses when playing, and otherwise plays the selected track. A new playback request is
        // built only when the episode is not selected or no player exists.
        if (episode != null && PodcastPlayHelper.isEpisodeSelected(episode.getEpisodeID())) {
            PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
            boolean isPrepared = player != null && player.isPrepared();
            if (isPrepared) {
                if (player != null) {
                    player.pause();
                    return;
                }
            } else {
                if (player != null){
                    player.playSelected(false);
                    return;
                }
            }
        }

        // A new request plays a one-episode list with index 0 selected and the show set as its
        // item; this path needs a bound episode.
        PlayParamBean paramBean = new PlayParamBean();
        paramBean.setSelected(0);
        paramBean.setTrackListType(0);
        paramBean.setItem(episode.getBeShow());
        paramBean.setOkResultHandler(1);
        paramBean.setOnlyForPremiumHanlder(1);
        paramBean.setTriggerAd(false);
        // The callback receives the player's check result and triggers the interstitial with 11; a
        // default interstitial is also triggered right after the request is sent.
        paramBean.setCallBack(new PlayParamBean.PlayCallback() {
            @Override
            public void playCallBack(PlayCheckerTempBean data) {
                InterstitialAdManager.getInstance().triggerInterstitial(11);
            }
        });

        PalmMusicPlayer.getInstance().playWithParams(Collections.singletonList(episode), paramBean);
        InterstitialAdManager.getInstance().triggerInterstitialDefault();

    }

    /**
     * Parses the episode's bgc string when present, else uses the imgColor2_b resource; before any
     * bind it always returns the fallback.
     */
    private int getBackgroundColor() {
        return episode != null && !TextUtils.isEmpty(episode.getBgc()) ? AppUtils2.parseRgbColor(episode.getBgc()) : getResources().getColor(R.color.imgColor2_b);
    }

    /**
     * Fills the header text and images, loads the HTML body and reattaches the parallax listener;
     * it needs episode and its show to be set.
     */
    private void renderEpisode() {
        String imgUrl = ItemCache.getInstance().buildImageUrl(episode.getCover("_464_464."));
        ImageLoader.loadImageWithColor(coverImage, imgUrl, R.drawable.podcast_default_icon);
        nameView.setText(episode.getTitle());
        authorNameView.setText(episode.getBeAuthor() != null ? episode.getBeAuthor().getName() : "");
        titleView.setText(episode.getBeShow().getTitle());
        String smallImgUrl = ItemCache.getInstance().buildImageUrl(episode.getBeShow().getCover("_80_80."));
        ImageLoader.loadImageWithColor(showCoverView, smallImgUrl, R.drawable.podcast_default_icon);


        // This lookup returns the same view as the webView field, since both use bp_webView.
        BPWebView webView = findViewById(R.id.bp_webView);
        setupWebView();
        // Script messages from the page go to onJsToNative, which can start or seek playback.
        webView.setJsToNativeListener(js -> onJsToNative(js));

        String html = HtmlTemplate.buildHtml(episode.getHtmlContent());

        // The HTML is Base64-encoded and loaded with the base64 flag, so loadData does not treat
        // characters such as # and % in the body as URL syntax. getBytes uses the platform
        // charset, UTF-8 on Android, which matches the declared charset.
        byte[] bytes = html.getBytes();
        String convertedString = Base64.encodeToString(bytes, Base64.DEFAULT);
        webView.loadData(convertedString, "text/html; charset=utf-8", "base64");

        bindScrollParallax(scrollView, coverImage);
    }

    /**
     * Looks up the views and registers this activity as their click listener; the scroll view
     * stays hidden until bindEpisode shows it.
     */
    private void findViews() {
        scrollView = findViewById(R.id.sl_episode);
        showCoverView = findViewById(R.id.iv_show_cover);
        titleView = findViewById(R.id.tv_title);
        coverImage = findViewById(R.id.iv_cover);
        nameView = findViewById(R.id.tv_name);
        authorNameView = findViewById(R.id.tv_authorName);
        favouriteCountView = findViewById(R.id.tv_favourite_counts);
        categoryView = findViewById(R.id.tv_category);
        dateView = findViewById(R.id.tv_date);
        favouriteButton = findViewById(R.id.iv_favourite);
        playButton = findViewById(R.id.iv_play);
        progressView = findViewById(R.id.circleProgress);
        playedIcon = findViewById(R.id.iv_played_icon);
        timeLeftView = findViewById(R.id.tv_time_left);
        downloadView = findViewById(R.id.iv_download);
        // Configures the download view for the detail page with arguments true and 24, and gives
        // it an EpisodeDetail click source.
        downloadView.setPodcastDetail(true, 24);
        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setClickSource("EpisodeDetail");
        downloadView.setSourceEvtData(sourceEvtData);
        webView = findViewById(R.id.bp_webView);
        headCoverBgView = findViewById(R.id.rl_head_cover_bg);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_favourite).setOnClickListener(this);
        findViewById(R.id.iv_add_to_play).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.iv_play).setOnClickListener(this);
        coverImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        showCoverView.setOnClickListener(this);

        bindScrollParallax(scrollView, coverImage);
        scrollView.setVisibility(View.GONE);
    }


    /**
     * Installs the web view client and the script interface; it runs on every render, registering
     * them again each time.
     */
    private void setupWebView() {
        BPWebView webView = findViewById(R.id.bp_webView);
        webView.setWebViewClient(new BPWebViewClient());
        webView.setBPNativeWebAddJavascriptInterface();
    }

    /**
     * Reads the cached episode off the main thread and binds it if found, then always calls
     * fetchEpisodeDetail so fresh data replaces the cached copy.
     */
    public void loadEpisode() {
        Observable.create(new ObservableOnSubscribe<EpisodeDetailBean>() {
            @Override
            public void subscribe(ObservableEmitter<EpisodeDetailBean> emitter) throws Exception {
                Episode bean = ItemCache.getInstance().loadEpisode(episodeId);
                EpisodeDetailBean detailBean = new EpisodeDetailBean();
                detailBean.setData(bean);
                emitter.onNext(detailBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<EpisodeDetailBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);

                    }

                    @Override
                    protected void onData(EpisodeDetailBean episodeDetailBean) {
                        if (episodeDetailBean.getData() != null) {
                            bindEpisode(episodeDetailBean.getData());
                        } else {
                            // With no cached copy, the spinner stays up until the network result
                            // arrives.
                            showLoading(true);
                        }
                        fetchEpisodeDetail();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * lastSeekEpisode and seekDone make seekToSavedProgress seek at most once per selected
     * episode; a different selected track or seekToNativePosition clears the flag.
     */
    Episode lastSeekEpisode;

    boolean seekDone = false;

    /**
     * Applies podcastProgress to the player when this episode is selected. For example, progress
     * 1795 of a 1800 s episode leaves 5 and seeks to 1795000 ms, while 1798 leaves 2 and is
     * skipped.
     */
    public void seekToSavedProgress() {
        PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (episode == null || player == null || podcastProgress == null) return;

        if (PodcastPlayHelper.isEpisodeSelected(episode.getEpisodeID())) {
            Playlist playlist = player.getPlaylist();
            if(playlist == null) return;

            Item track = playlist.getSelectedTrack();
            if (!(track instanceof Episode)) return;

            int progress = podcastProgress.getProgress();
            // Zero or negative progress needs no seek.
            if (progress <= 0) return;

            Episode newEpisode = (Episode) track;
            // The comparison uses episode IDs, so the flag resets only when the player's selected
            // track has changed.
            if (lastSeekEpisode != null && !TextUtils.equals(newEpisode.getEpisodeID(), lastSeekEpisode.getEpisodeID())) {
                seekDone = false; // 切换新的 episode，允许再次跳转
            }

            int totalDuration = newEpisode.getDuration(); // 秒单位
            int currentPosition = progress; // 秒单位

            if (!seekDone && (totalDuration - currentPosition) > 3) {
                player.seekTo(currentPosition * 1000); // 转成毫秒
                seekDone = true;
                lastSeekEpisode = newEpisode;
            }
        }
    }


    /**
     * Redraws the progress view from the live player. It returns true only when this episode is
     * selected and the selected track is an Episode, and loadProgress relies on that result.
     */
    public boolean refreshPlaybackProgress() {
        PlayerController2 lifecycleObserver = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (lifecycleObserver == null || episode == null) {
            return false;
        }
        if (PodcastPlayHelper.isEpisodeSelected(episode.getEpisodeID())) {
            Playlist playlist = lifecycleObserver.getPlaylist();
            if (playlist == null) {
                return false;
            }

            Item track = playlist.getSelectedTrack();
            if (track instanceof Episode) {
                Episode newEpisode = (Episode) track;
                updateProgressView(newEpisode.getDuration(), lifecycleObserver.getPosition());
                return true;
            }
        }
        return false;
    }


    /**
     * Most actions return without effect until an episode is bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back first walks the web view's history, so links followed inside the body are
                // undone before the activity finishes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.iv_show_cover:
            case R.id.tv_title:
                if (episode == null) {
                    return;
                }
                // The show cover and the title both open the show's page.
                PodcastDetailActivity.start(this, episode.getShowID(), new SourceEvtData());
                break;
            case R.id.iv_cover:
                if (episode == null) {
                    return;
                }
                // Tapping the cover passes the large cover URL to ImageUtil.loadImage.
                String imgUrl = ItemCache.getInstance().buildImageUrl(episode.getCover("_464_464."));
                ImageUtil.loadImage(this, coverImage, imgUrl);

                break;
            case R.id.iv_favourite:
                onFavouriteClick();
                break;
            case R.id.iv_play:
                togglePlay();
                break;
            case R.id.iv_add_to_play:
                if (episode == null) {
                    return;
                }
                EpisodeDialogHelper.addToPlayQueue(this, null, episode);
                break;
            case R.id.iv_more:
                if (episode == null) {
                    return;
                }
                int episodeState;
                // State 1 when fewer than 3 units remain, else 2; the value is passed to the
                // dialog.
                if (podcastProgress != null
                        && podcastProgress.getEpisode().getDuration() - podcastProgress.getProgress() < 3) {
                    episodeState = 1;
                } else {
                    episodeState = 2;
                }
                SourceEvtData sourceEvtData = new SourceEvtData();
                sourceEvtData.setClickSource("EpisodeDetail");
                EpisodeDialogHelper.showEpisodeDialogWithOptions(this, episode,
                        true, episodeState, new ActionCallback() {
                    @Override
                    public void onAction(Object object) {
                        // An Integer result marks progress: 2 resets it to 0, and 1 saves the full
                        // duration so the ring reads as played. A Boolean reports a favourite
                        // change made in the dialog and adjusts the local count.
                        if (object instanceof Integer) {
                            int type = Integer.parseInt(object.toString());
                            if (type == 2) {
                                PodcastProgressUtils.saveAndNotifyProgress(episode, 0);
                            } else if (type == 1) {
                                PodcastProgressUtils.saveAndNotifyProgress(episode,
                                        episode.getDuration());
                            }
                        } else if (object instanceof Boolean) {
                            if ((boolean) (Boolean) object) {
                                ++favouriteCount;
                            } else {
                                --favouriteCount;
                            }

                            if(favouriteCount < 0){
                                favouriteCount =0;
                            }
                            updateFavouriteState();
                        }
                    }
                }, sourceEvtData, 0, 1);
                break;
        }
    }

    /**
     * Order matters: episodeId must be read before loadEpisode uses it off the main thread, and
     * findViews must run before any bind touches the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.episode_detail_layout);
        // commitAllowingStateLoss lets the play bar transaction go through even if the state has
        // already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(false), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
        episodeId = getIntent().getStringExtra("episodeID");
        findViews();
        loadEpisode();

        registerObservers();

    }

    /**
     * Reloads progress on return, since playback may have moved while the screen was hidden; it is
     * skipped before the first bind.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (episode != null) {
            loadProgress(episode.getEpisodeID());
        }
    }

    /**
     * Refreshes podcastProgress and the ring, from the live player when it is playing this episode
     * and otherwise from storage.
     */
    public void loadProgress(String episodeId) {
        PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
        boolean seIsCurEpisode = player != null && PodcastPlayHelper.isEpisodeSelected(episodeId);
        boolean isPrepared = seIsCurEpisode && player.isPrepared();
        boolean isPlaying = isPrepared && player.isPlaying();
        // refreshPlaybackProgress has already drawn the ring, so this branch only records the
        // player's position.
        if (isPlaying && refreshPlaybackProgress()) {
            podcastProgress = new PodcastProgress();
            podcastProgress.setEpisodeID(episodeId);
            podcastProgress.setEpisode(episode);
            podcastProgress.setProgress(player.getPosition());
        } else {
            Observable.create(new ObservableOnSubscribe<PodcastProgress>() {
                @Override
                public void subscribe(ObservableEmitter<PodcastProgress> emitter) throws Exception {
                    PodcastProgress progress = PodcastProgressUtils.getPodcastProgress(episodeId);
                    // When nothing is saved, a zero-progress record is used, which shows the full
                    // length with the plain min string.
                    if (progress == null) {
                        progress = new PodcastProgress();
                        progress.setEpisodeID(episodeId);
                        progress.setEpisode(episode);
                        progress.setProgress(0);
                    }
                    emitter.onNext(progress);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(new ErrorObserver<PodcastProgress>() {
                        @Override
                        protected void onFailure(ResultException e) {

                        }

                        @Override
                        protected void onData(PodcastProgress podcastProgress1) {
                            // The loaded record becomes the shared podcastProgress read by the
                            // more menu and seekToSavedProgress.
                            podcastProgress = podcastProgress1;
                            if (podcastProgress1 != null) {
                                updateProgressView(podcastProgress1.getEpisode().getDuration(), podcastProgress.getProgress());
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                    });
        }
    }


}
