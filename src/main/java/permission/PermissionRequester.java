/*
 * Runs a runtime storage or notification permission request for one of four request codes and
 * reports analytics around it. requestPermission checks a cache and the live grant state, then
 * tells the callback the result. In mode 1 it also stamps requestTime through scheduleShowRequest
 * before the system request. A later mode 2 call stamps showTime, and a delayed check compares the
 * two stamps to decide whether a system dialog appeared. From that it shows an in-app tip, asks
 * the callback for a rationale, or stores a flag that holds back later requests. requestTime,
 * showTime and shownRecords are static and shared by every caller.
 */
package permission;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.JsonUtils;
import com.obrerel.util.PermissionUtils;
import com.galviza.obrerel.lite.R;

import app.core.AppFlags;
import app.image.ImageLoader;
import prefs.PreferenceUtils;
import app.evl.tracking.EvlTracker;

import java.util.HashMap;
import java.util.Map;

public class PermissionRequester {
    /**
     * Permissions once seen as granted; a true entry makes later calls report granted at once
     * without asking the system. Nothing in this class removes entries.
     */
    public static final Map<String, Boolean> shownRecords = new HashMap<>();
    /**
     * Set to the current time just before a mode 1 system request and compared with showTime by
     * the delayed check.
     */
    public static long requestTime;
    /**
     * Stamped by a mode 2 call and reset to 0 once the delayed check or a tip consumes it.
     */
    public static long showTime;

    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface PermissionCallback {
        void onRationaleNeeded(String permission, int requestCode);
        void onPermissionChecked(String permission, int requestCode, int mode, boolean isGranted);
    }

    /**
     * 请求权限
     * @param owner 调用请求的环境
     * @param requestCode 请求code
     * @param mode 权限弹出模式
     * @param callback 回调
     */
    public static void requestPermission(LifecycleOwner owner, int requestCode, int mode, final PermissionCallback callback) {
        // Any code other than 711 to 714 returns without calling the callback.
        if (requestCode != 711 && requestCode !=
                712 && requestCode != 713&&
                requestCode != 714){
            return;
        }
        String permission = PermissionUtils.getStoragePermissionByType(requestCode);
        Boolean isShown = shownRecords.get(permission);
        if (isShown != null && isShown) {
            if (callback != null) {
                callback.onPermissionChecked(permission, requestCode, mode, true);
            }
            return;
        }

        // Mode 1 starts a fresh attempt and clears both stamps; mode 2 records when the result
        // came back, e.g. 1300 against a requestTime of 1000 is a 300 ms gap.
        if (mode == 1){
            requestTime = 0;
            showTime = 0;
        }else if (mode == 2){
            showTime = System.currentTimeMillis();
        }

        // A Fragment owner resolves to its host activity; any other owner type leaves activity
        // null.
        BaseActivity activity = null;
        if (owner instanceof BaseActivity){
            activity = (BaseActivity)owner;
        }else if (owner instanceof Fragment ){
            activity = (BaseActivity) ((Fragment)owner).getActivity();
        }
        if (ImageLoader.isContextDestroyed(activity)){
            return;
        }
        //判断权限是否已经开启 , 已获取权限
        if (PermissionUtils.hasPermission(activity, permission)) {
            // Cache the grant and clear the stored flag that otherwise holds back mode 1 requests.
            shownRecords.put(permission, true);
            PermissionUtils.saveBooleanFlag(permission, false);
            activity.showToast(0, false, false);
            if (callback != null) {
                callback.onPermissionChecked(permission, requestCode,mode, true);
            }

            //正常二次弹窗点击 CTA 上报
            if (mode == 2){
                switch (requestCode){
                    case 711:{
                        if (Build.VERSION.SDK_INT >= 33) {
                            EvlTracker.getInstance().reportClick("VIDEORIGHTPOPUPCTA_CLICK");
                        }else {
                            EvlTracker.getInstance().reportClick("AUVIRIGHTPOPUPCTA_CLICK");
                        }
                        break;
                    }
                    case 712:{
                        EvlTracker.getInstance().reportClick("AUVIRIGHTPOPUPCTA_CLICK");
                        break;
                    }
                    case 713:{
                        if (Build.VERSION.SDK_INT >= 33) {
                            EvlTracker.getInstance().reportClick("VIDEORIGHTPOPUPCTA_CLICK");
                        }else {
                            EvlTracker.getInstance().reportClick("AUVIRIGHTPOPUPCTA_CLICK");
                        }
                        break;
                    }
                    case 714:{
                        EvlTracker.getInstance().reportClick("NOTIFICATIONRIGHTPOPUPCTA_CLICK");
                        break;
                    }
                }
            }
            return;
        }
        //未获取权限
        if (mode == 3){
            return;
        }
        if (callback != null) {
            callback.onPermissionChecked(permission, requestCode,mode, false);
        }
        // Mode 2 ends here with a denied result, because the system request below runs only in
        // mode 1.
        if (mode != 1) {
            activity.showToast(0, false, false);
        }
        boolean shouldShow = activity.shouldShowRequestPermissionRationale(permission);
        //第一次弹出权限申请或下次不提示
        if (mode == 1 && (shouldShow || !PermissionUtils.isStoredFlag(permission))) {
            // Scheduling first stamps requestTime before the system request and its mode 2 result.
            scheduleShowRequest(activity, permission, requestCode, callback, shouldShow);
            // Fragment.requestPermissions delivers the result to that fragment; other owners
            // request through the activity.
            if (owner instanceof Fragment) {
                ((Fragment)owner).requestPermissions(new String[]{permission}, requestCode);
            } else {
                PermissionUtils.requestPermission(activity, permission, requestCode);
            }
        }
    }

    /**
     * Shows the tip at once unless the code is 711 or 713 on API 33 and above, or 714 with no
     * rationale due. In those cases it waits delay ms to see whether a mode 2 result arrived
     * first.
     */
    private static void scheduleShowRequest(final BaseActivity activity, final String permission, final int requestCode,
                                            final PermissionCallback callback, final boolean shouldShow) {
        requestTime = System.currentTimeMillis();
        final int delay;
        final boolean splitCaptured;
        new StringBuilder().append("requestPermissionTime-->").append(requestTime)
                .append(", shouldShowRequestPermissionRationale = ").append(shouldShow).append(", type = ").append(requestCode);
        if (!(Build.VERSION.SDK_INT >= 33 &&
                (requestCode == 713 || requestCode == 711)
                ||(!shouldShow && requestCode == 714))) {
            showPermissionTip(activity,requestCode,true);
        }else {
            // The wait is 400 ms when AppUtils2.shouldShowPromptLevel2() is true and 800 ms
            // otherwise.
            if (AppUtils2.shouldShowPromptLevel2()) {
                delay = 400;
            } else {
                delay = 800;
            }
            // True only for 711 and 713 on API 33 and above; for 714 the no-dialog case asks for a
            // rationale instead.
            splitCaptured = Build.VERSION.SDK_INT >= 33
                    && (requestCode == 713
                    || requestCode == 711);

            // A result arriving within the delay means the system dialog was not shown
            MusicApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ImageLoader.isContextDestroyed(activity)) {
                        return;
                    }
                    // A gap strictly between 0 and delay counts as no dialog. With requestTime
                    // 1000 and delay 400, a showTime of 1300 means no dialog, while 1500 or an
                    // unset 0 falls to the tip branch.
                    boolean isNoDialog = (showTime - requestTime) > 0 && (showTime - requestTime) < delay;
                    new StringBuilder().append("showPermissionRequest2-->").append(showTime);
                    showTime = 0;
                    if (isNoDialog && splitCaptured) {
                        // The flag is stored only while the permission is still denied.
                        if (!PermissionUtils.hasPermission(MusicApplication.getInstance(), permission)) {
                            PermissionUtils.saveBooleanFlag(permission, true);
                        }
                    } else if (isNoDialog) {
                        if (callback != null) {
                            callback.onRationaleNeeded(permission, requestCode);
                        }
                    } else {
                        showPermissionTip(activity,requestCode,false);
                    }
                }
            }, delay);
        }
    }

    /**
     * Clears showTime, then shows the explanation text for the code and logs the matching
     * impression. 714 uses the notification text, 711 image, 712 audio and 713 video. On API 33
     * and above, 711 and 713 log the video impression; below it they log the audio one.
     */
    private static void showPermissionTip(BaseActivity activity,int requestCode,boolean showDialog){
        new StringBuilder().append("showPermissionRequest3-->").append(showTime);
        showTime = 0;
        if (requestCode == 714) {
            activity.showToast(R.string.phone_permission_use_content_notifications,
                    true,showDialog);
            EvlTracker.getInstance().reportImpress("NOTIFICATIONRIGHTPOPUP_IMPRESS");
        }else if (requestCode == 711) {
            if (Build.VERSION.SDK_INT >= 33) {
                EvlTracker.getInstance().reportImpress("VIDEORIGHTPOPUP_IMPRESS");
            }else {
                EvlTracker.getInstance().reportImpress("AUVIRIGHTPOPUP_IMPRESS");
            }
            activity.showToast(R.string.phone_permission_use_content_image,true,showDialog);
        }else if (requestCode == 712){
            EvlTracker.getInstance().reportImpress("AUVIRIGHTPOPUP_IMPRESS");
            activity.showToast(R.string.phone_permission_use_content_audio,true,showDialog);
        }else if (requestCode == 713) {
            if (Build.VERSION.SDK_INT >= 33) {
                EvlTracker.getInstance().reportImpress("VIDEORIGHTPOPUP_IMPRESS");
            }else {
                EvlTracker.getInstance().reportImpress("AUVIRIGHTPOPUP_IMPRESS");
            }
            activity.showToast(R.string.phone_permission_use_content_video, true,showDialog);
        }
    }

    /**
     * Sends one RIGHTSTATUS_CLICK event whose extra JSON maps audio, video and notification to Y
     * or N by the current grant state.
     */
    public static void reportRightStatus(){
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        String permissionAudio = PermissionUtils.getStoragePermissionByType(712);
        String permissionVideo = PermissionUtils.getStoragePermissionByType(713);
        boolean hasAudio = PermissionUtils.hasPermission(MusicApplication.getInstance(),permissionAudio);
        Map<String, String> params = new HashMap<>();
        params.put("audio", hasAudio ? "Y" : "N");
        // When both codes map to the same permission string, the audio result is reused instead of
        // checking twice.
        boolean hasVideo = TextUtils.equals(permissionAudio, permissionVideo) ? hasAudio : PermissionUtils.hasPermission(MusicApplication.getInstance(),permissionVideo);
        params.put("video", hasVideo ? "Y" : "N");
        boolean hasNotification = !PermissionUtils.hasNotificationPermission(MusicApplication.getInstance()) ? false : true;
        params.put("notification", hasNotification ? "Y" : "N");
        evtData.setExtJson(JsonUtils.toJson(params));
        EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData("RIGHTSTATUS_CLICK", evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
        new StringBuilder().append("RIGHTSTATUS_CLICK-->").append(params);
    }

    /**
     * NOTIFICATION 请求是一次性的
     */
    public static void requestNotificationPermission(FragmentActivity activity, boolean isCrash, PermissionCallback callback) {
        if (PermissionUtils.hasNotificationPermission(MusicApplication.getInstance())) {
            return;
        }
        // With isCrash and AppFlags.crashReported set, every call requests. Otherwise the
        // preference, which defaults to true, is cleared before the first request, so later calls
        // skip it.
        if (isCrash && AppFlags.crashReported){
            PermissionRequester.requestPermission(activity,
                    714, 1,callback);
        }else {
            if (PreferenceUtils.getBoolean("notifications_permission_need_show",true)) {
                PreferenceUtils.putBoolean("notifications_permission_need_show",false);
                PermissionRequester.requestPermission(activity,
                        714, 1,callback);
            }
        }
    }
}
