/*
 * Runs Google Play in-app updates for one activity. start posts a delayed request for
 * AppUpdateInfo, and handleUpdateInfo picks the flexible or immediate flow from the configured
 * type and what Play allows. In the flexible flow, installStateListener shows a toast once while
 * the update downloads, then shows the update view and schedules it to hide; tapping reload
 * completes the install. The manager observes the activity lifecycle and, on ON_DESTROY,
 * unregisters the install listener and removes its pending runnables. The activity passes its
 * result codes to onActivityResult.
 */
package com.obrerel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.widget.InAppUpdateView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.galviza.obrerel.lite.R;

public class InAppUpdateManager implements LifecycleEventObserver {

    private final InAppUpdateView updateView;

    private final AppCompatActivity activity;

    private AppUpdateManager appUpdateManager;

    private Handler handler;

    /**
     * Both runnables are kept as fields so that onStateChanged can remove the same instances from
     * the handler.
     */
    private final Runnable requestInfoRunnable = this::requestAppUpdateInfo;

    private final Runnable hideViewRunnable = this::hideUpdateView;

    @AppUpdateType
    private int updateType = AppUpdateType.FLEXIBLE;

    /**
     * Makes sure the downloading toast appears at most once for each manager instance.
     */
    private boolean updateTipShown;

    private GoogleUpdateReporter updateProgressListener;

    public InAppUpdateManager(
        AppCompatActivity activity,
        InAppUpdateView updateView, int updateType) {
        this.updateView = updateView;
        this.activity = activity;
        this.updateType = updateType;
        init();
    }

    /**
     * Called from the constructor, so the Play manager exists before the lifecycle observer or the
     * reload listener can fire.
     */
    private void init() {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        if (updateProgressListener == null) {
            updateProgressListener = new GoogleUpdateReporter();
        }
        if (updateView != null) {
            updateView.setOnReloadClickListener(this::onReloadClick);
        }
        activity.getLifecycle().addObserver(this);
    }

    private void completeFlexibleUpdate() {
        if (appUpdateManager != null) {
            // completeUpdate installs the downloaded flexible update, which restarts the app.
            appUpdateManager.completeUpdate();
            if (updateProgressListener != null) {
                updateProgressListener.reportGoogleUpdateClick();
            }
        }
        if (updateView != null) {
            updateView.hide();
        }
    }

    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        new StringBuilder()
            .append("updatePriority : ")
            .append(appUpdateInfo.updatePriority());
        new StringBuilder()
            .append("appUpdateInfo.updateAvailability()  : ")
            .append(appUpdateInfo.updateAvailability());
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // With FLEXIBLE configured but only IMMEDIATE allowed by Play, the immediate flow
            // starts; with neither allowed, nothing happens.
            if (updateType == AppUpdateType.FLEXIBLE && appUpdateInfo
                .isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdate(appUpdateInfo);
            }
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            // Nothing to do when no update is available.
        } else if (appUpdateInfo.updateAvailability()
            == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            if (updateType == AppUpdateType.FLEXIBLE && appUpdateInfo
                .isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    onUpdateDownloaded();
                }
            } else {
                startImmediateUpdate(appUpdateInfo);
            }
        }
    }

    private static void logFailure(Exception e) {
        new StringBuilder().append("Failure").append(e.getMessage());
    }


    private void onReloadClick(View view) {
        // Repeated quick taps are dropped so that completeUpdate is not called twice.
        if (AppUtils2.isQuickClick()) {
            return;
        }
        completeFlexibleUpdate();
    }

    private void hideUpdateView() {
        if (updateView != null) {
            updateView.hide();
        }
    }

    @SuppressLint("InflateParams")
    private void onUpdateDownloaded() {
        // The install prompt is only for the flexible flow and needs the view.
        if (updateType == AppUpdateType.IMMEDIATE) {
            return;
        }
        if (updateView == null) {
            return;
        }
        updateView.show();
        if (updateProgressListener != null) {
            updateProgressListener.reportGoogleUpdateImpress();
        }
        scheduleHideUpdateView();
    }

    private void onUpdateDownloading() {
        if (activity != null) {
            if (!updateTipShown) {
                updateTipShown = true;
                ToastUtils
                    .showToastResId(R.string.library_toast_downloading_tip);
            }
        }
    }

    private final InstallStateUpdatedListener installStateListener =
        new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                // (for flexible update flow.)
                int installStatus = state.installStatus();
                new StringBuilder().append("onStateUpdate state: ").append(installStatus);
                // DOWNLOADING and DOWNLOADED drive the UI; INSTALLED unregisters this listener.
                if (installStatus == InstallStatus.DOWNLOADING) {
                    onUpdateDownloading();
                } else if (installStatus == InstallStatus.DOWNLOADED) {
                    onUpdateDownloaded();
                } else if (installStatus == InstallStatus.INSTALLED) {
                    appUpdateManager.unregisterListener(installStateListener);
                }
            }
        };

    private void requestAppUpdateInfo() {
        appUpdateManager
            .getAppUpdateInfo()
            .addOnSuccessListener(this::handleUpdateInfo);
        appUpdateManager
            .getAppUpdateInfo()
            .addOnFailureListener(InAppUpdateManager::logFailure);
    }

    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // Registered before the flow starts, so download states from this flow reach the listener.
        appUpdateManager.registerListener(installStateListener);
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE,
                activity,
                InAppUpdateManager.REQUEST_CODE_FOR_FLEXIBLE);
        } catch (Exception e) {
        }
    }

    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity,
                REQUEST_CODE_FOR_IMMEDIATE);
        } catch (Exception e) {
        }
    }

    private void scheduleHideUpdateView() {
        // Fetched here as well, because a download can finish before start has set the handler.
        if (handler == null) {
            handler = MusicApplication.getMainHandler();
        }
        handler.postDelayed(hideViewRunnable, InAppUpdateDelays.hideDelay.longValue());
    }

    public void start() {
        Long delayMillis = InAppUpdateDelays.checkDelay;
        handler = MusicApplication.getMainHandler();
        // With no main handler the request runs at once, skipping the checkDelay wait.
        if (handler != null) {
            handler.postDelayed(requestInfoRunnable, delayMillis.longValue());
        } else {
            requestAppUpdateInfo();
        }
    }

    private void unregisterInstallListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_DESTROY matters: it removes both pending runnables so none runs after the
        // activity is gone.
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            unregisterInstallListener();
            if (handler != null) {
                handler.removeCallbacks(requestInfoRunnable);
                handler.removeCallbacks(hideViewRunnable);
            }
        }
    }

    private static final int REQUEST_CODE_FOR_IMMEDIATE = 300;
    private static final int REQUEST_CODE_FOR_FLEXIBLE = 301;

    /**
     * Codes 300 and 301 match the requests made by startImmediateUpdate and startFlexibleUpdate;
     * other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_CODE_FOR_IMMEDIATE) {
            if (resultCode != Activity.RESULT_OK) {
                new StringBuilder()
                    .append("Update immediate flow failed! Result code: ")
                    .append(resultCode);
            }
        } else if (requestCode == REQUEST_CODE_FOR_FLEXIBLE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                new StringBuilder()
                    .append("Update flexible flow failed! Result code: ")
                    .append(resultCode);
            }
        }
    }
}
