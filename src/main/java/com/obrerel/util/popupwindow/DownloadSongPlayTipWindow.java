/*
 * Shows a full-width tip popup whose play icon pulses and, when at least two items are held,
 * slides in the second item's title and artist. initView measures the layout, sizes the window and
 * calls startAnimations on the first layout pass. The animators drive the close: dismiss only
 * cancels them, their listeners set playAnimDone and slideAnimDone, and the PopupWindow closes
 * once both flags are true, or 500 ms after the slide ends. Tapping the tip closes it, asks the
 * player to play the items from index 0 and reacts to the returned code.
 */
package com.obrerel.util.popupwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.event.EvlEventFactory;
import app.evl.tracking.EvlTracker;
import skin.SkinManager;

import com.obrerel.biz.cks.StringResourceManager;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.ViewUtils;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.List;

@Deprecated
public class DownloadSongPlayTipWindow extends PopupWindow {
    @BindView(R.id.rl_tip_view)
    RelativeLayout rlTipView;
    @BindView(R.id.tv_tip_title)
    TextView tvTipTitle;
    @BindView(R.id.iv_play_icon)
    ImageView ivPlayIcon;
    @BindView(R.id.tv_music_name)
    TextView tvMusicName;
    @BindView(R.id.tv_artist_name)
    TextView tvArtistName;
    @BindView(R.id.ll_music_info)
    LinearLayout llMusicInfo;
    @BindView(R.id.tv_middle_divide)
    View tvMiddleDivide;

    /**
     * Slides the track line in; it is created only when items holds at least two entries and stays
     * null otherwise.
     */
    ObjectAnimator itemAnimator;

    private AnimatorSet animatorSet;

    /**
     * Both flags start true, so an animator that never started does not hold the window open; each
     * is false only while its animator runs.
     */
    private boolean playAnimDone = true;

    private boolean slideAnimDone = true;

    /**
     * Only indices 0 and 1 are ever shown, and playback always starts from index 0.
     */
    private List<? extends Item> items;
    private int itemIndex;

    private final int pageSize = 2;
    private int vipLimit;
    private int listenLimit;

    public DownloadSongPlayTipWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadSongPlayTipWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Carries the deferred close posts; the dismiss listener clears all of its pending messages.
     */
    private Handler handler = new Handler();

    /**
     * Posting defers the close until the cancel callback, and the dismiss call that triggered it,
     * have returned; super.dismiss is needed because the overridden dismiss only cancels
     * animators.
     */
    private void dismissIfReady(){
        if (playAnimDone && slideAnimDone) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadSongPlayTipWindow.super.dismiss();
                }
            });
        }
    }

    private void startAnimations(){
        animatorSet = new AnimatorSet();
        // The icon scales from 1 to 1.2 and back, 500 ms per pass, after a 500 ms delay; the
        // repeat is infinite, so this set never ends on its own and only a cancel sets
        // playAnimDone back to true.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivPlayIcon, "scaleX", 1f, 1.2f);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivPlayIcon, "scaleY", 1f, 1.2f);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet.setDuration(500).playTogether(scaleX, scaleY);
        animatorSet.setStartDelay(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                playAnimDone = true;
                dismissIfReady();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                playAnimDone = false;
            }
        });
        animatorSet.start();

        // With fewer than two items no slide runs and slideAnimDone stays true, so closing then
        // waits only on the pulse being cancelled.
        if (items != null && items.size() >= pageSize) {
            // Starts one measured height of the track line below its place and eases up to 0; that
            // height comes from the measure in initView.
            itemAnimator = ObjectAnimator.ofFloat(llMusicInfo, "translationY", llMusicInfo.getMeasuredHeight(), 0).setDuration(1000);
            itemAnimator.setInterpolator(new DecelerateInterpolator());
            itemAnimator.setStartDelay(1000);
            itemAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    slideAnimDone = true;
                    dismissIfReady();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    slideAnimDone = true;
                    // Closes on its own about 2.5 s after the animations start (1000 ms delay,
                    // 1000 ms slide, 500 ms wait); the pulse is cancelled first so it does not
                    // keep running.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (animatorSet != null) {
                                animatorSet.cancel();
                            }
                            DownloadSongPlayTipWindow.super.dismiss();
                        }
                    }, 500);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    slideAnimDone = false;
                    // itemIndex starts at 0, so the first start gives (0 + 1) % 2 = 1 and shows
                    // the second item while the line slides in.
                    itemIndex++;
                    //只有两个值， 取余切换
                    itemIndex = itemIndex % 2;
                    showItemInfo(items.get(itemIndex));
                }
            });
            itemAnimator.start();
        }
    }

    private void initView(Context context) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.window_download_song_play_tip, null);
        setContentView(contentView);
        ButterKnife.bind(this, contentView);
        // Measuring with no constraints before the window is shown gives the height used for the
        // window and for the slide distance.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(contentView.getMeasuredHeight());
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.FadePopWindow);
        // mutate gives this view its own copy of the background, so the 0xf0 alpha (240 of 255)
        // does not change other views sharing the same drawable.
        Drawable drawable = rlTipView.getBackground().mutate();
        drawable.setAlpha(0xf0);
        //播放图标
        SkinManager.getInstance().setImageTint(ivPlayIcon, SkinAttribute.bgColor5);


        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so later layout passes do not start the animations
                // again.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startAnimations();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (handler != null) {
                    // Drops any deferred close that is still pending once the window is gone.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });


    }

    private void reportClick() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        EvlEvent event = EvlEventFactory.create("POP_GUIDE_DOWNLOADTOPLAY_CLICK", evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    @OnClick({R.id.rl_tip_view, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_tip_view:
                // Runs before playback; while animators run, the window closes later through their
                // listeners.
                dismiss();
                // Plays the held items from index 0; the branches below react to the result code,
                // and the click is reported whatever the code is.
                int code = PalmMusicPlayer.getInstance().checkAndPlayItem(items, 0, null, new SourceEvtData("Pop_Guide_DownloadToPlay", null)).getResult();
                if (code == 0) {
                    MusicPlayerCoverActivity.start(ViewUtils.getActivity(view), 1);
                } else if (code == -2) {
                    int trackId;
                    // Example: vipLimit 3 with listenLimit 0 gives trackId 15; vipLimit 0, or any
                    // nonzero listenLimit, gives 1.
                    if (vipLimit == 0 || listenLimit != 0) {
                        trackId = 1;
                    }else {
                        trackId = 15;
                    }
                    Activity act = ViewUtils.getActivity(view);
                    if (act != null) {
                        DialogHelper.showSubscriptionPopupDefault(act, trackId, 0, null);
                    }
                } else if (code == -1) {
                    ViewUtils.getActivity(view);
                    ToastUtils.postToastText(StringResourceManager.getInstance().getString("song_egional_copyright_issues"));
                }
                reportClick();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Does not close the window itself. Cancelling a started animator, even one still in its start
     * delay, fires its listener, which closes the window once both flags are true.
     */
    @Override
    public void dismiss() {
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }

        if (itemAnimator != null && itemAnimator.isStarted()) {
            itemAnimator.cancel();
        }

    }

    /**
     * Fills the two text views from an Episode or a Music; any other item leaves both values null,
     * which clears the texts.
     */
    private <T extends Item>void showItemInfo(T item) {
        String name = null;
        String artName = null;
        if (item instanceof Episode) {
            Episode episode = (Episode) item;
            name = episode.getTitle();
            artName = episode.getBeAuthor() != null ? episode.getBeAuthor().getName() : null;
        } else if(item instanceof Music) {
            Music music = (Music) item;
            if (!TextUtils.isEmpty(music.getName())) {
                // Html.fromHtml turns markup and entities in the stored name into plain text; an
                // empty name leaves the title null.
                name = Html.fromHtml(music.getName()).toString();
            }
            // The artist falls back from the linked artist's name, to the plain artist string, to
            // the localized unknown label.
            if (music.getBeArtist() == null || TextUtils.isEmpty(music.getBeArtist().getName())) {
                if (!TextUtils.isEmpty(music.getArtist())) {
                    artName = music.getArtist();
                } else {
                    artName = MusicApplication.getAppContext().getString(R.string.unknown);
                }
            } else {
                artName = Html.fromHtml(music.getBeArtist().getName()).toString();
            }
        }


        tvMusicName.setText(name);
        tvArtistName.setText(artName);
    }
}
