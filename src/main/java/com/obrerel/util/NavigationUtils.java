/*
 * Starts screens from any Context: the video detail page, the system settings and the subscription
 * scene. The subscription scene may first require the user to log in.
 */
package com.obrerel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.mall.activity.UWNCWebActivity;
import com.obrerel.ui.video.activity.DetailVideoActivity;

public class NavigationUtils {

    public static void openVideoDetail(Context context, String videoSource,String videoId,boolean isAutoPlaying, SourceEvtData evtData) {
        startVideoDetail(context,videoSource,videoId,isAutoPlaying,false,evtData);
    }

    public static void openVideoDetailFromLocal(Context context, String videoSource,String videoId,boolean isAutoPlaying, SourceEvtData evtData) {
        startVideoDetail(context,videoSource,videoId,isAutoPlaying,true,evtData);
    }

    /**
     * Both public video openers end here and differ only in isFromLocalList. Nothing is opened for
     * a null context or a YOUTUBE source.
     */
    private static void startVideoDetail(Context context, String videoSource, String videoId, boolean isAutoPlaying, boolean isFormLocalList, SourceEvtData evtData) {
        if(context == null)
            return;
        // YouTube 视频不打开详情页
        if("YOUTUBE".equals(videoSource)){
            return;
        }

        Intent intent = new Intent(context, DetailVideoActivity.class);
        intent.putExtra("isAutoPlaying", isAutoPlaying);
        intent.putExtra("isFromLocalList", isFormLocalList);
        intent.putExtra("SOURCE_EVTDATA_KEY", evtData);
        intent.putExtra("videoID", videoId);
        context.startActivity(intent);
    }

    /**
     * Opens the device's main settings screen.
     */
    public static void openSystemSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }


    /**
     * -99 is the status that skips the login check in openSubscriptionPage.
     */
    public static void checkSubscriptionAndOpen(Context context,int origin){
        openSubscriptionPage(context,origin,-99);
    }
    /**
     * Returns early when the context is a UWNCWebActivity that is already showing the subscription
     * center. For an Activity context with any status other than -99, a logged-out user gets the
     * login dialog instead, and the scene is not opened.
     */
    public static void openSubscriptionPage(Context context, int origin, int status) {
        if (context == null) return;
        if(context instanceof UWNCWebActivity){
            if(((UWNCWebActivity)context).isSubCenterUrl()) return;
        }
        if (context instanceof Activity && status != -99) {
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialogForSource(((Activity)context), 5);
                return;
            }
        }
        SubscriptionManager2.openSubscribeScene(context, origin);

    }
}
