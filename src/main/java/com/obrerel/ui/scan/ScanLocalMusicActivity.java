/*
 * Screen that scans device storage for media and then shows how many songs and videos the local
 * cache holds. The start button runs a permission check; once permission is granted, a spinning
 * image starts and LocalMediaScanner walks external storage. Each scanned file sends message 100
 * to ScanHandler, whose first message triggers one reload of the music and video caches. The
 * DownloadCacheManager listener marks each reload as done, and checkScanReady shows the counts
 * after both finish. Showing the counts runs Animator rotations whose end handler fades the hint
 * and then the result text. A SCAN_LOCAL_MUSIC_MATCH_DOWNLOAD_ING bus event finishes the screen,
 * and onDestroy detaches the listener, handler messages, animators and observer.
 */
package com.obrerel.ui.scan;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import kotlin.Unit;

import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadCallback;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.model.MusicFile;
import com.obrerel.util.LocalMediaScanner;
import com.obrerel.util.PermissionUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Collection;

import anim.AnimatorHelper;
import anim.OnFinishCallback;
import anim.ScanAnimatorCallback;

import app.evl.tracking.EvlTracker;

import app.image.ImageLoader;

import com.obrerel.lib.util.ActivityLauncher;

import permission.PermissionRequester;
import permission.PhonePermissionTipDialog;

public class ScanLocalMusicActivity extends TransBaseActivity {
    TextView titleText;
    ImageView scanRotateView;
    TextView startScanButton;
    TextView scanResultTip;
    TextView scanFinishHint;
    View backButton;
    ImageView musicIcon;
    MotionLayout rootLayout;
    private boolean hasStarted = false;
    private Disposable scanDisposable;
    private Disposable resultDisposable;
    private Animator rotateAnimator;
    private Animator bgAnimator;
    private Animator hintAnimator;
    private Animator resultAnimator;
    private Animator titleAnimator;
    private Animator scanButtonAnimator;
    private Animator musicIconAnimator;
    private Animator resultViewAnimator;
    private boolean resultShown;
    private ScanLocalMusicActivity.FinishOnChangeObserver finishObserver;
    private Animation rotateAnimation;
    private ScanLocalMusicActivity.ScanHandler scanHandler;
    private boolean mediaScanStarted;
    // 1 = idle, 2 = scanning, 3 = finished
    private int scanState = 1;
    private FrameLayout scanResultView;
    private final int stateIdle = 1;
    private final int stateScanning = 2;
    private final int stateFinished = 3;
    private boolean musicReloaded;
    private boolean videosReloaded;

    /**
     * The click handlers and the forever-observer are attached here. The observer is not tied to a
     * lifecycle, so onDestroy must remove it.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rootView);
        titleText = findViewById(R.id.tv_title);
        scanRotateView = findViewById(R.id.iv_scan_rotate);
        startScanButton = findViewById(R.id.btn_start_scan);
        scanResultTip = findViewById(R.id.tv_scan_result_tip);
        scanFinishHint = findViewById(R.id.scan_finish_hint);
        backButton = findViewById(R.id.btn_back);
        musicIcon = findViewById(R.id.music_iv);
        scanResultView = findViewById(R.id.scan_result_view);
        backButton.setOnClickListener(this::onBackClicked);
        startScanButton.setOnClickListener(this::onStartScanClicked);
        finishObserver = new ScanLocalMusicActivity.FinishOnChangeObserver(this);
        LiveEventBus.get("SCAN_LOCAL_MUSIC_MATCH_DOWNLOAD_ING").observeForever(finishObserver);
    }

    /**
     * These setters hand each running Animator back from AnimatorHelper, so cancelAnimations can
     * stop it. The null return only satisfies the Unit signature.
     */
    private Unit setRotateAnimator(Animator bind) {
        rotateAnimator = bind;
        return null;
    }

    /**
     * Runs only when the rotation reports success and the activity still exists. It fades out the
     * finish hint, whose end in turn fades out the result text. It then marks the scan finished,
     * stops the long RotateAnimation, and calls finish if one was given.
     */
    private Unit onRotateAnimationEnd(OnFinishCallback finish, Boolean success) {
        if (success && !ScanLocalMusicActivity.this.isDestroyed()) {
            ScanLocalMusicActivity.this.animateHintOut();
            ScanLocalMusicActivity.this.scanState = 3;
            if (ScanLocalMusicActivity.this.rotateAnimation != null) {
                ScanLocalMusicActivity.this.rotateAnimation.cancel();
            }

            if (finish != null) {
                finish.onFinish();
            }
        }
        return null;
    }

    private Unit setBgAnimator(Animator animator) {
        bgAnimator = animator;
        return null;
    }

    /**
     * End handler for the background rotation; its outcome is not used.
     */
    private static Unit ignoreFlag(Boolean flag) {
        return null;
    }

    /**
     * The RotateAnimation runs for a long time, so it is cancelled before leaving the screen.
     */
    private void onBackClicked(View v) {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }

        onBackPressed();
    }

    private void onStartScanClicked(View v) {
        PermissionRequester.requestPermission(this, 712, 1, permissionCallback);
    }

    /**
     * Called for each scanned file. The message routes the work onto the handler's thread, and
     * startMediaScan's guard lets only the first message trigger a cache reload.
     */
    private void onMediaScanned(String path, Uri uri) {
        if (scanHandler != null) {
            scanHandler.sendEmptyMessage(100);
        }
    }

    private Unit setHintAnimator(Animator animator) {
        hintAnimator = animator;
        return null;
    }

    /**
     * The result text fades out only after the hint has faded successfully and the activity is
     * still alive.
     */
    private Unit onHintAnimationEnd(Boolean success) {
        if (success && !ScanLocalMusicActivity.this.isDestroyed()) {
            ScanLocalMusicActivity.this.animateResultOut();
        }

        return null;
    }

    private Unit setResultAnimator(Animator animator) {
        resultAnimator = animator;
        return null;
    }

    private static Unit ignoreFlagResult(Boolean flag) {
        return null;
    }

    /**
     * The message is chosen from the two counts. For example: 1 song and 1 video uses the combined
     * singular text; 1 song and 5 videos uses the 1_song text with 5; 3 songs and 1 video uses the
     * 1_video text with 3; 3 songs and 5 videos uses the plural text with both numbers. A null
     * music collection counts as 0.
     */
    private void showScanResult() {
        resultShown = true;
        Collection<MusicFile> local = DownloadCacheManager.getInstance().getAllLocalMusic();
        int localCount;
        if (local != null) {
            localCount = local.size();
        } else {
            localCount = 0;
        }

        int videoCount = DownloadCacheManager.getInstance().getAllVideos().size();
        String result;
        if (localCount == 1 && videoCount == 1) {
            result = this.getString(R.string.library_scan_music_result_1_song_video);
        } else if (localCount == 1) {
            result = this.getString(R.string.library_scan_music_result_1_song, videoCount);
        } else if (videoCount == 1) {
            result = this.getString(R.string.library_scan_music_result_1_video, localCount);
        } else {
            result = this.getString(R.string.library_scan_music_result, localCount, videoCount);
        }

        scanResultTip.setText(result);
        scanResultTip.setVisibility(View.VISIBLE);
        scanFinishHint.setVisibility(View.VISIBLE);
        // The screen is marked finished before the rotation animators start, so a later start tap
        // takes the back path in startScanAnimation.
        scanState = 3;
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }

        finishScanAnimation(null);
        // Tries to broadcast MEDIA_SCANNER_FINISHED once the result is on screen; the platform may
        // refuse it for non-system apps.
        try {
            this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_FINISHED"));
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Each animator handed back by AnimatorHelper is cancelled and cleared so none runs against a
     * destroyed activity. The MotionLayout transition listener is also detached.
     */
    private void cancelAnimations() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        if (bgAnimator != null) {
            bgAnimator.cancel();
            bgAnimator = null;
        }

        if (hintAnimator != null) {
            hintAnimator.cancel();
            hintAnimator = null;
        }

        if (resultAnimator != null) {
            resultAnimator.cancel();
            resultAnimator = null;
        }

        if (rootLayout != null) {
            rootLayout.setTransitionListener(null);
        }

        if (titleAnimator != null) {
            titleAnimator.cancel();
            titleAnimator = null;
        }

        if (scanButtonAnimator != null) {
            scanButtonAnimator.cancel();
            scanButtonAnimator = null;
        }

        if (musicIconAnimator != null) {
            musicIconAnimator.cancel();
            musicIconAnimator = null;
        }

        if (resultViewAnimator != null) {
            resultViewAnimator.cancel();
            resultViewAnimator = null;
        }
    }

    /**
     * mediaScanStarted is never reset, so each activity instance reloads the music and video
     * caches at most once, however many files the scanner reports.
     */
    private void startMediaScan() {
        if (!mediaScanStarted) {
            mediaScanStarted = true;
            DownloadCacheManager.getInstance().reloadLocalCache(false, false);
            DownloadCacheManager.getInstance().reloadLocalVideos();
        }
    }

    /**
     * Shows a tip dialog whose allow button opens this app's permission settings, carrying the
     * request number through.
     */
    private void requestAudioPermission(final int requestNO) {
        PhonePermissionTipDialog tipDialog = new PhonePermissionTipDialog().configure(
                requestNO, R.string.phone_permission_use_content_audio,
                new PhonePermissionTipDialog.TipActionListener() {
                    @Override
                    public void onAllowClicked(int requestNO) {
                        PermissionUtils.openAppPermissionSettings(ScanLocalMusicActivity.this, requestNO);
                    }
                });
        tipDialog.show(this);
    }

    /**
     * The click is reported before the screen is started.
     */
    public static void launch(Context c) {
        EvlTracker
                .getInstance()
                .reportClick(
                "LIB_LOCAL_SCANMUSIC_CLICK"
        );
        ActivityLauncher.startActivity(c, ScanLocalMusicActivity.class);
    }

    /**
     * The start button is hidden in every case. From the idle state, the click is reported, the
     * spinner starts and the scan begins. If a scan is already running or finished, the call just
     * stops the spinner and goes back instead.
     */
    private void startScanAnimation() {
        startScanButton.setAlpha(0.0F);
        if (scanState != 2 && scanState != 3) {
            EvlTracker
                    .getInstance()
                    .reportClick(
                    "LIB_LOCAL_SCANMUSIC_SCAN_CLICK"
            );
            // Pivot type 1 with 0.5 and 0.5 centres the rotation on the view. The arc is 180000
            // degrees over 500000 ms, which is 500 turns in 500 seconds, or one turn per second.
            // This keeps the spinner moving until it is cancelled.
            rotateAnimation = new RotateAnimation(0.0F, 180000, 1, 0.5F, 1, 0.5F);
            rotateAnimation.setDuration(500000);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillBefore(false);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            scanRotateView.startAnimation(rotateAnimation);
            scanState = 2;
            // The scan starts at the root of external storage. Its per-file callback goes through
            // onMediaScanned.
            LocalMediaScanner.scanMediaFile(MusicApplication.getInstance(),
                    Environment.getExternalStorageDirectory().getAbsolutePath(),
                    (path, uri) -> onMediaScanned(path, uri));
        } else {
            if (rotateAnimation != null) {
                rotateAnimation.cancel();
            }

            onBackPressed();
        }
    }

    private void animateHintOut() {
        AnimatorHelper.animateOut(scanFinishHint, 300L, this::setHintAnimator, this::onHintAnimationEnd);
    }

    private void animateResultOut() {
        AnimatorHelper.animateOut(scanResultTip, 300L, this::setResultAnimator, ScanLocalMusicActivity::ignoreFlagResult);
    }

    /**
     * Animations start only while the activity is neither finishing nor destroyed.
     */
    private void finishScanAnimation(OnFinishCallback finish) {
        if (!isFinishing() && !isDestroyed()) {
            startScanAnimations(finish);
        }
    }

    private void onScanTimeout() {
    }

    /**
     * The result is shown once per setupScanListener, and only after both the music reload and the
     * video reload have finished. The flags are reset so a later pair is needed again. The post runs
     * showScanResult on the handler's looper.
     */
    private void checkScanReady() {
        if (!resultShown) {
            if (musicReloaded && videosReloaded) {
                musicReloaded = false;
                videosReloaded = false;
                scanHandler.post(() -> showScanResult());
            }
        }

    }

    /**
     * Static bridge that forwards a rotation result for the given activity to
     * onRotateAnimationEnd.
     */
    public static Unit handleRotateFinished(ScanLocalMusicActivity _this, OnFinishCallback finish, Boolean success) {
        return _this.onRotateAnimationEnd(finish, success);
    }

    /**
     * Both rotations last 1600 ms. Only the foreground one has an end handler that drives the
     * follow-on steps; the background one's result is dropped.
     */
    private void startScanAnimations(OnFinishCallback finish) {
        AnimatorHelper.animateRotate(scanRotateView, 1600L, this::setRotateAnimator, new ScanAnimatorCallback(this, finish));
        AnimatorHelper.animateRotate(findViewById(R.id.iv_scan_rotate_bg), 1600L, this::setBgAnimator, ScanLocalMusicActivity::ignoreFlag);
    }

    /**
     * The shared DownloadCacheManager holds a single listener, so this replaces any earlier one,
     * and onDestroy sets it back to null. resultShown is reset so one result can be shown per
     * setup.
     */
    private void setupScanListener() {
        resultShown = false;
        DownloadCacheManager.getInstance().listener = new DownloadCallback() {
            @Override
            public void onMusicReloaded() {
                ScanLocalMusicActivity.this.musicReloaded = true;
                ScanLocalMusicActivity.this.checkScanReady();
            }

            @Override
            public void onVideosReloaded() {
                ScanLocalMusicActivity.this.videosReloaded = true;
                ScanLocalMusicActivity.this.checkScanReady();
            }
        };
    }

    @Override
    public void onAfterResume() {
        super.onAfterResume();
        // The scan images are set again on every resume, not only at creation.
        ImageView iv = (ImageView) this.findViewById(R.id.iv_scan_rotate_bg);
        iv.setImageResource(R.drawable.ic_scan_bg);
        musicIcon.setImageDrawable(ContextCompat.getDrawable(MusicApplication.getInstance(),
                R.drawable.ic_scan_music_folder));
        scanRotateView.setImageDrawable(ContextCompat.getDrawable(MusicApplication.getInstance(),
                R.drawable.ic_scan_line_blue));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission is checked again on return from any launched screen, for any request code,
        // with mode value 3.
        PermissionRequester.requestPermission(this, requestCode, 3, permissionCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_scan_local_music);
        // initViews runs first because it reads the views that the rest of onCreate uses. The
        // handler is created before setupScanListener so that checkScanReady always has a handler
        // to post to.
        initViews();
        ButterKnife.bind(this);
        titleText.setText(R.string.library_scan_title);
        scanHandler = new ScanLocalMusicActivity.ScanHandler(this);
        setupScanListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops later reload callbacks from reaching this activity. Removing
        // all callbacks and messages drops pending message-100 scans and any queued showScanResult
        // post.
        DownloadCacheManager.getInstance().listener = null;
        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
        }

        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
            scanDisposable = null;
        }

        if (resultDisposable != null && !resultDisposable.isDisposed()) {
            resultDisposable.dispose();
            resultDisposable = null;
        }

        cancelAnimations();
        if (finishObserver != null) {
            LiveEventBus.get("SCAN_LOCAL_MUSIC_MATCH_DOWNLOAD_ING").removeObserver(finishObserver);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result of the system permission dialog goes to the same callback, this time with
        // mode value 2. The start button uses 1 and onActivityResult uses 3.
        PermissionRequester.requestPermission(this, requestCode, 2, permissionCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EvlTracker
                .getInstance()
                .reportVisit(
                "LIB_LOCAL_SCANMUSIC_VISIT"
        );
    }

    /**
     * Holds the activity only weakly. Messages that arrive after the activity is gone, or that
     * ImageLoader reports as destroyed, are ignored.
     */
    private static class ScanHandler extends Handler {
        private final WeakReference<ScanLocalMusicActivity> activityRef;

        public ScanHandler(ScanLocalMusicActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.activityRef == null) {
                return;
            }

            ScanLocalMusicActivity activity = this.activityRef.get();
            if (ImageLoader.isContextDestroyed(activity)) {
                return;
            }

            // Message 100 starts the one-time cache reload. Message 4096 calls onScanTimeout.
            if (msg.what == 100) {
                activity.startMediaScan();
            } else if (msg.what == 4096 && this.activityRef.get() != null) {
                this.activityRef.get().onScanTimeout();
            }

        }
    }

    /**
     * Any value posted on the observed channel finishes the activity, if it still exists. The weak
     * reference lets the activity be collected even while the observer is registered.
     */
    private static class FinishOnChangeObserver implements Observer<Object> {
        private final WeakReference<ScanLocalMusicActivity> activityRef;

        public FinishOnChangeObserver(ScanLocalMusicActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChanged(Object ignore) {
            if (activityRef.get() != null) {
                this.activityRef.get().finish();
            }
        }
    }

    private final PermissionRequester.PermissionCallback permissionCallback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onRationaleNeeded(String permission, int reqNO) {
            PermissionUtils.openAppPermissionSettings(ScanLocalMusicActivity.this, reqNO);
        }

        @Override
        public void onPermissionChecked(String permission, int checkResult, int reqNO, boolean result) {
            if (result) {
                startScanAnimation();
            } else if (checkResult == 1 && PermissionUtils.isStoredFlag(permission)
                    && !shouldShowRequestPermissionRationale(permission)) {
                requestAudioPermission(reqNO);
            } else if (checkResult != 1) {
                PermissionUtils.saveBooleanFlag(permission, true);
            } else {
                showToast(R.string.phone_permission_use_content_audio, true, true);
            }
        }
    };
}
