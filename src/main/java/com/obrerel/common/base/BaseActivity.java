package com.obrerel.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.obrerel.biz.download.utils.DownloadFileDeleter;
import com.obrerel.ui.dialog.download.DownLoadHintUtilsKt;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.EpisodeEditDialog;
import com.obrerel.kit.custom.SelectedEditDialog;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointHelper;

import java.io.Serializable;

import app.core.ActivityResultListener;
import app.manager.ActivityStack;
import app.share.ShareCallbackManager;
import io.reactivex.disposables.CompositeDisposable;
import permission.PermissionRequester;

/**
 * Base of the app's screens: registers itself in ActivityStack, holds the page's source data,
 * exposure tracking, Rx subscriptions, the share channels, the last shown dialog, and forwards
 * activity and permission results to the listeners that dialogs and helpers register.
 */
public class BaseActivity extends AppCompatActivity {
    /** Intent extra holding the SourceEvtData a page was opened with. */
    public static final String SOURCE_EVTDATA_KEY = "SOURCE_EVTDATA_KEY";

    public Dialog dialog;
    public CompositeDisposable disposables = new CompositeDisposable();
    public CompositeDisposable compositeDisposable = disposables;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean pendingFlag;

    private SourceEvtData sourceData;
    private TrackPointHelper trackPoint;
    private ShareCallbackManager shareManager;
    private DownloadFileDeleter.DeleteRequest deleteRequest;
    private PermissionRequester.PermissionResultListener permissionCallback;
    private Observer<Boolean> resultObserver;
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
    private SelectedEditDialog customDialog;
    private EpisodeEditDialog customSheet;
    private TextView permissionTip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        initWindow();
    }

    /** Window setup before the content is set; subclasses adjust insets or flags here. */
    public void initWindow() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackPointActive(false);
        DownLoadHintUtilsKt.showHintIfNeeded(this);
        onAfterResume();
    }

    /** Runs at the end of every onResume. */
    public void onAfterResume() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page closes the exposures still timing, then clears what was reported.
        setTrackPointActive(true);
        resetTrackView(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (shareManager != null) {
            shareManager.release();
        }
        if (trackPoint != null) {
            trackPoint.clearTrackPoint();
            trackPoint = null;
        }
    }

    /** Called by MusicApplication when this activity stops while others are still started. */
    public void freeMemory() {
        customDialog = null;
        customSheet = null;
    }

    public SourceEvtData getSourceData() {
        if (sourceData == null) {
            Serializable extra = getIntent() == null ? null : getIntent().getSerializableExtra(SOURCE_EVTDATA_KEY);
            sourceData = extra instanceof SourceEvtData ? (SourceEvtData) extra : new SourceEvtData();
        }
        return sourceData;
    }

    public void setSourceData(SourceEvtData sourceData) {
        this.sourceData = sourceData;
    }

    public TrackPointHelper getTrackPoint() {
        if (trackPoint == null) {
            trackPoint = new TrackPointHelper();
        }
        return trackPoint;
    }

    /** true checks every tracked item as leaving; false runs the automatic visibility check. */
    public void setTrackPointActive(boolean active) {
        if (trackPoint != null) {
            trackPoint.checkVisibility(active);
        }
    }

    public void resetTrackView(boolean enable) {
        if (trackPoint != null) {
            trackPoint.resetTrackView(enable);
        }
    }

    /** The share channels, built on first use. */
    public ShareCallbackManager getShareManager() {
        if (shareManager == null) {
            shareManager = new ShareCallbackManager();
            shareManager.initHandlers(this);
        }
        return shareManager;
    }

    /** Builds the share channels after the first frame, so pages open without waiting for them. */
    public void createShareManagerDelayed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    getShareManager();
                }
            }
        });
    }

    public void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public Activity getHostActivity() {
        return isFinishing() || isDestroyed() ? null : this;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public SelectedEditDialog getCustomDialog() {
        return customDialog;
    }

    public void setCustomDialog(SelectedEditDialog customDialog) {
        this.customDialog = customDialog;
    }

    public EpisodeEditDialog getCustomSheet() {
        return customSheet;
    }

    public void setCustomSheet(EpisodeEditDialog customSheet) {
        this.customSheet = customSheet;
    }

    public DownloadFileDeleter.DeleteRequest getDeleteRequest() {
        return deleteRequest;
    }

    /** The pending system delete request; its result comes back in onActivityResult. */
    public void setDeleteRequest(DownloadFileDeleter.DeleteRequest deleteRequest) {
        this.deleteRequest = deleteRequest;
    }

    public void setPermissionCallback(PermissionRequester.PermissionResultListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /** Adds (or, under the same key, replaces) a listener told of every activity result. */
    public void addActivityResultListener(int key, ActivityResultListener listener) {
        resultListeners.put(key, listener);
    }

    /** Told once whether the reward for a VIP download was earned (see postVipDownloadEvent). */
    public void setResultObserver(Observer<Boolean> resultObserver) {
        this.resultObserver = resultObserver;
    }

    /** Hands the reward result to the observer of the top screen, once. */
    public static void postVipDownloadEvent(boolean earned) {
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (top instanceof BaseActivity) {
            Observer<Boolean> observer = ((BaseActivity) top).resultObserver;
            ((BaseActivity) top).resultObserver = null;
            if (observer != null) {
                observer.onChanged(earned);
            }
        }
    }

    /**
     * Shows or hides the note that explains a permission request. With show false it is removed;
     * with showDialog it stays on top of the page, otherwise it is a toast.
     */
    public void showToast(int textRes, boolean show, boolean showDialog) {
        ViewGroup content = findViewById(android.R.id.content);
        if (permissionTip != null && permissionTip.getParent() != null) {
            ((ViewGroup) permissionTip.getParent()).removeView(permissionTip);
        }
        if (!show || textRes == 0) {
            return;
        }
        if (!showDialog || content == null) {
            ToastUtils.showToastResId(textRes);
            return;
        }
        if (permissionTip == null) {
            permissionTip = new TextView(this);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            permissionTip.setPadding(padding, padding, padding, padding);
            permissionTip.setBackgroundColor(0xEE333333);
            permissionTip.setTextColor(0xFFFFFFFF);
        }
        permissionTip.setText(textRes);
        content.addView(permissionTip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
        // Each listener gets every result and picks out its own request codes.
        for (int i = 0; i < resultListeners.size(); i++) {
            resultListeners.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
        if (permissionCallback != null) {
            permissionCallback.onActivityResult(requestCode, resultCode, data);
        }
        if (deleteRequest != null) {
            DownloadFileDeleter.handleDeleteResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
