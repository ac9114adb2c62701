/*
 * Shows a short-lived download-status banner. showTip picks an icon, title, content and
 * progress-bar visibility from the task counts and the status flag, then posts ShowTask on the
 * inner root view. ShowTask scales the root up from zero, and the end of that animation posts
 * HideTask three seconds later. HideTask scales the root back down, and HideAnimatorListener then
 * removes the whole view from its parent. The tasks and the listener hold the view only through
 * weak references, and onDetachedFromWindow withdraws the tasks still pending.
 */
package com.obrerel.ui.dialog.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.manager.ActivityStack;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.galviza.obrerel.lite.R;

import skin.SkinManager;

import java.lang.ref.WeakReference;

public class DownLoadingView extends FrameLayout {

    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;
    private View progressBar;

    /**
     * Kept as fields so onDetachedFromWindow can withdraw the last posted tasks; ShowTask is
     * posted on rootView and HideTask on this view, so each must be removed from the view it was
     * posted to.
     */
    private ShowTask showTask;
    private HideTask hideTask;

    public DownLoadingView(Context context) {
        this(context, null);
    }

    public DownLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this FrameLayout, so bindViews can find the children by
        // id straight after.
        LayoutInflater.from(context).inflate(R.layout.toast_download_tip_view, this, true);
        bindViews();
    }

    /**
     * Acts only when the parent is a ViewGroup; the view is made invisible before it is removed,
     * and without such a parent nothing changes.
     */
    private void removeFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            this.setVisibility(View.INVISIBLE);
            ((ViewGroup) parent).removeView(this);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_tip_title);
        contentView = findViewById(R.id.tv_tip_content);
        iconView = findViewById(R.id.down_load_ing_iv);
        progressBar = findViewById(R.id.progress_bar);
        rootView = findViewById(R.id.down_loading_root_view);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The top margin is 50 dp plus the status-bar height plus the int from getAppStyle, and
        // that int is dropped to zero when the skin theme type is 2; e.g. 50 dp at 150 px, a 72 px
        // status bar and an offset of 0 give 222 px. The margin is written only when the root's
        // parameters carry margins.
        int offsetTop = MusicApplication.getInstance().getAppStyle();
        //skin
        if (SkinManager.getInstance().getThemeType() == 2) {
            offsetTop = 0;
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dpToPx(MusicApplication.getInstance(), 50) + DensityUtils.getStatusBarHeight(MusicApplication.getInstance()) + offsetTop;
        }
    }

    private void showWithAnimation() {
        if (rootView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Pivot at the centre so the scale grows outward from the middle; the measured size is
            // read here, when ShowTask runs from the root view's queue, not at showTip time.
            rootView.setPivotX(1f * rootView.getMeasuredWidth() / 2);
            rootView.setPivotY(1f * rootView.getMeasuredHeight() / 2);

            // Visibility is switched on together with a parallel 0-to-1 scale of X and Y, each
            // lasting 300 ms.
            setVisibility(View.VISIBLE);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(rootView, "scaleX", 0f, 1f).setDuration(300),
                    ObjectAnimator.ofFloat(rootView, "scaleY", 0f, 1f).setDuration(300)
            );
            animatorSet.start();
            // A fresh HideTask replaces the field on each show; the listener posts it on this view
            // 3000 ms after the grow ends, so the banner stays at full size for three seconds.
            hideTask = new HideTask(this);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    postDelayed(hideTask, 3000);
                }
            });
        }
    }

    private void postShowTask() {
        showTask = new ShowTask(this);
        rootView.post(showTask);
    }


    /**
     * Called by the posted HideTask; the 300 ms shrink mirrors the show, and only its end lets
     * HideAnimatorListener detach the view. Does nothing when rootView is null.
     */
    public void hideWithAnimation() {
        if (rootView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(rootView, "scaleX", 1f, 0f).setDuration(300),
                    ObjectAnimator.ofFloat(rootView, "scaleY", 1f, 0f).setDuration(300)
            );
            animatorSet.start();
            animatorSet.addListener(new HideAnimatorListener(this));
        }
    }

    /**
     * 显示下载提示
     * @param doDownloadingNum 正在下载的任务数
     * @param downloadFails 下载失败的任务数
     * @param completeNum 下载完成的任务数
     */
    public void showTip(int doDownloadingNum, int downloadFails, int completeNum,boolean status) {
        Context context = MusicApplication.getInstance();
        // Nothing is shown unless at least one count is positive and the application reports being
        // in the foreground; showTip(0, 0, 0, true) posts nothing.
        if ((doDownloadingNum > 0 || downloadFails > 0 || completeNum > 0) && context != null && MusicApplication.getInstance().isInForeground()) {
            String title = "";
            String content = "";
            if (status) {
                // 下载完成
                if (doDownloadingNum != 0 || downloadFails != 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    title = context.getString(R.string.library_toast_downloaded_tip_media);
                    content = context.getString(R.string.library_toast_downloaded_content_media);
                } else {
                    //全部下载完成
                    Drawable drawable = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_down_load_over_top);
                    if (drawable != null && iconView != null) {
                        iconView.setImageDrawable(drawable);
                    }
                    progressBar.setVisibility(View.GONE);
                    title = MusicApplication.getInstance().getString(R.string.down_load_new_video_success_title);
                    content = MusicApplication.getInstance().getString(R.string.down_load_over_sub_title);

                }
            } else {
                // Status false means downloading: the next icon and the progress bar are shown
                // whatever the counts are.
                Drawable drawable = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_down_load_next);
                if (drawable != null && iconView != null) {
                    iconView.setImageDrawable(drawable);
                }
                // 下载中
                progressBar.setVisibility(View.VISIBLE);
                title = context.getString(R.string.library_toast_downloading_tip);
                // The content text is resolved from the current activity's context when
                // ActivityStack has one, otherwise from the application.
                context = ActivityStack.getInstance().getCurrentContext();
                if (context == null) {
                    context = MusicApplication.getInstance();
                }
                content = context.getString(R.string.down_loading_music_hint);
            }
            titleView.setText(title);
            contentView.setText(content);
            // The texts change at once, but the animation waits for the posted ShowTask.
            postShowTask();
        }
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (showTask!=null){
            if (rootView != null) {
                rootView.removeCallbacks(showTask);
            }
        }
        if (hideTask!=null){
            removeCallbacks(hideTask);
        }
        if (rootView!=null){
            rootView.clearAnimation();
        }
    }

    /**
     * For a WRAP_CONTENT width or height, 22 dp is used for that side and the spec size for the
     * other, and then FrameLayout's own measuring runs with the original specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int wrapW = DensityUtils.dpToPx(MusicApplication.getInstance(), 22);
        int wrapH = DensityUtils.dpToPx(MusicApplication.getInstance(), 22);
        
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(wrapW, wrapH);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(wrapW, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, wrapH);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A top of 0 leaves the margin as it was. Otherwise the margin is 39 dp + top + offset when
     * the app-style offset is non-zero, and 35 dp + top when it is zero, which includes theme type
     * 2; e.g. top 60 px with offset 0 gives 35 dp + 60 px.
     */
    public void setTopMargin(int top){
        if(top == 0){
            return;
        }
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        int offsetTop = MusicApplication.getInstance().getAppStyle();
        //skin
        if (SkinManager.getInstance().getThemeType() == 2) {
            offsetTop = 0;
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            if(offsetTop != 0) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =
                        DensityUtils.dpToPx(MusicApplication.getInstance(), 39) + top + offsetTop;
            }else{
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =
                        DensityUtils.dpToPx(MusicApplication.getInstance(), 35) + top;
            }
        }
    }

    /**
     * Posted through rootView; if the view has already been collected when it runs, it does
     * nothing.
     */
    private static class ShowTask implements Runnable {
        WeakReference<DownLoadingView> viewRef;

        public ShowTask(DownLoadingView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (viewRef.get() != null) {
                viewRef.get().showWithAnimation();
            }
        }
    }

    /**
     * Posted 3000 ms after the grow ends; skips the shrink when the view is gone.
     */
    private static class HideTask implements Runnable {
        WeakReference<DownLoadingView> viewRef;

        public HideTask(DownLoadingView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (viewRef.get() != null) {
                viewRef.get().hideWithAnimation();
            }
        }
    }

    /**
     * Last step of the cycle: once the shrink has ended, detaches the view from its parent if it
     * is still referenced.
     */
    private static class HideAnimatorListener extends AnimatorListenerAdapter {

        WeakReference<DownLoadingView> viewRef;

        public HideAnimatorListener(DownLoadingView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (viewRef.get() != null) {
                viewRef.get().removeFromParent();
            }
        }
    }
}
