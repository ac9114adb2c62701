/*
 * Turns a launch Intent into one handler Bundle and acts on it. extractHandlerBundle recognizes
 * FCM event intents, bpmain deep links with host "ra" or "bpsdkplaykit", and intents that already
 * carry an "ih_uniform" bundle. It stores the origin, action and payload under the ih_intent_from,
 * ih_intent_action and ih_intent_data keys. handleIntentBundle then reads those keys, routes RA
 * actions from FCM or the ra deep link to WebActionRouter, and sends FCM visit events after
 * routing.
 */
package com.obrerel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.ActionArg;
import com.obrerel.model.ActionData;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.trackpoint.AppForegroundTracker;
import app.evl.tracking.EvlTracker;
import analytics.AppEventTracker;
import com.google.gson.Gson;

import java.util.Set;

public class IntentBundleParser {
    /**
     * Returns the URI path without its first character, the leading slash; for example, "/play"
     * gives "play". Returns null when the intent has no data, and returns an empty path unchanged.
     */
    public static String getDeepLinkPath(Intent intent){
        String path=null;
        Uri data = intent.getData();
        if (data != null) {
           path = data.getPath();
           if (!TextUtils.isEmpty(path)){
               path=path.substring(1);
           }
        }
        return path;
    }
    /**
     * 将 intent 中的 query 参数转成 Bundle，方便统一处理。
     * 使用方式:
     *   例 intent 中的 query:"?a=1&b=2"，转换成 {a:1,b:2}
     */
    private static Bundle queryParamsToBundle(Intent intent) {
        Bundle bundle = new Bundle();
        
        Uri uri = intent.getData();
        if (uri != null) {
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            for (String queryParameterName : queryParameterNames) {
                // Only the first value of a repeated parameter is kept, because getQueryParameter
                // returns the first match.
                String value = uri.getQueryParameter(queryParameterName);
                bundle.putString(queryParameterName, value);
            }
        }
        return bundle;
    }
    
    /**
     * Formalize intent data to consistent format for future data processing.
     */
    public static Bundle extractHandlerBundle(Intent intent) {
        // The checks run in a fixed order and the first match wins; an intent that matches none
        // yields null. The FCM and ra branches fix the action to "RA". The play kit branch uses
        // the deep link path as its action and the "extra" bundle as its data. A uniform bundle is
        // returned as it is.
        Bundle res = new Bundle();
        if (isFcmEvent(intent)) {
            res.putString("ih_intent_from", "ih_from_fcm");
            res.putString("ih_intent_action", "RA");
            res.putBundle("ih_intent_data", intent.getExtras());
        } else if (isRaDeepLink(intent)) {
            res.putString("ih_intent_from", "ih_from_deeplink");
            res.putString("ih_intent_action", "RA");
            res.putBundle("ih_intent_data", queryParamsToBundle(intent));
        } else if (isSdkPlayKitLink(intent)){
            res.putString("ih_intent_from", "ih_from_sdk_play_kit");
            res.putString("ih_intent_action", getDeepLinkPath(intent));
            res.putBundle("ih_intent_data", intent.getBundleExtra("extra"));
        } else if (hasUniformBundle(intent)) {
            res = intent.getBundleExtra("ih_uniform");
        } else {
            res = null;
        }

        return res;
    }



    /**
     * 是否是 RA 跳转
     */
    private static boolean isRaDeepLink(Intent intent) {
        String scheme = intent.getScheme();
        if (TextUtils.equals(scheme, "bpmain")) {
            Uri data = intent.getData();
            if (data != null) {
                String host = data.getHost();
                if (TextUtils.equals(host,"ra")) return true;
            }
        }
        return false;
    }
    
    
    /**
     * 是否是 Fcm 跳转
     */
    private static boolean isFcmEvent(Intent intent) {
        return TextUtils.equals("com.tecno.boomplayer.FCM_EVENT", intent.getAction());
    }
    
    
    /**
     * 已经是统一格式的 Intent 数据，直接取出统一处理
     */
    private static boolean hasUniformBundle(Intent intent) {
        return intent.getBundleExtra("ih_uniform") != null;
    }

    /**
     * Is SDK Play kit link
     */
    private static boolean isSdkPlayKitLink(Intent intent) {
        String scheme = intent.getScheme();
        if (TextUtils.equals(scheme, "bpmain")) {
            Uri data = intent.getData();
            if (data != null) {
                String host = data.getHost();
                if (TextUtils.equals(host,"bpsdkplaykit")) return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the bundle or its data is null. Only the "RA" action from FCM or the ra
     * deep link is routed; other origins, including the play kit one, pass through with no effect.
     * Any exception from parsing or routing is caught and dropped.
     */
    public static void handleIntentBundle(final Activity context, Bundle handlerBundle) {
        if (handlerBundle == null)
            return;
        try {

            handlerBundle.getString("toActivity");
            String from = handlerBundle.getString("ih_intent_from");
            String ih_intent_action = handlerBundle.getString("ih_intent_action");
            Bundle data = handlerBundle.getBundle("ih_intent_data");
            if (data == null)
                return;
            
            new Gson();

            if(TextUtils.equals("ih_from_fcm",from)){
                if (TextUtils.equals("RA",ih_intent_action)) {
                    String actionKey = data.getString("actionKey");
                    String actionArgsStr = data.getString("actionArgs");
                    // actionArgs holds JSON, and ActionArg.fromJson builds the arguments that
                    // ActionData carries to the router.
                    ActionArg actionArgs =  ActionArg.fromJson(actionArgsStr);
                    ActionData actionData = new ActionData(actionKey,actionArgs);
                    ActionArg actionArg = actionData.getActionArgs();
                    SourceEvtData evtData = null;

                    // A non-empty campaign becomes both values of the source event data; without
                    // one, evtData stays null.
                    if(actionArg != null){
                            String campaign = actionArg.getCampaign();
                            if(!TextUtils.isEmpty(campaign)){
                                evtData = new SourceEvtData(campaign,campaign);
                            }
                    }
                    WebActionRouter.handleAction(context, actionData,evtData);
                    // Tracking runs after routing and uses the same parsed arguments.
                    trackFcmVisit(actionArg);
                }
            }
            else if(TextUtils.equals("ih_from_deeplink",from)){
                if (TextUtils.equals("RA",ih_intent_action)) {
                    String actionKey = data.getString("actionKey");
                    String actionArgsStr = data.getString("actionArgs");
                    ActionArg actionArgs =  ActionArg.fromJson(actionArgsStr);
                    ActionData actionData = new ActionData(actionKey,actionArgs);
                    // Deep-link launches are always attributed to the source "Other".
                    SourceEvtData evtData = new SourceEvtData("Other","Other");
                    WebActionRouter.handleAction(context, actionData,evtData);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Sends nothing unless both the FCM ID and the campaign are non-empty. It first clears the
     * shared AppForegroundTracker.enabled flag, then sends the USER_ACT source event and reports
     * the act. Last, it sends an OFCM_VISIT event carrying the FCM ID and campaign.
     */
    private static void trackFcmVisit(ActionArg arg){
        if(arg == null)
            return;
        String fcmID = arg.getFcmID();
        String campaign = arg.getCampaign();
        if(!TextUtils.isEmpty(fcmID) && !TextUtils.isEmpty(campaign)){
            AppForegroundTracker.enabled = false;
            EvlEvent actEvent = EvlEventFactory.buildActSourceEvent("USER_ACT",new EvtData().setActSource(campaign));
            EvlTracker.getInstance().sendEvent(actEvent);
            AppEventTracker.reportAct();

            EvtData data = new EvtData();
            data.setFcmID(fcmID);
            data.setCampaign(campaign);
            EvlEvent event = EvlEventFactory.buildVisitNetworkEvent("OFCM_VISIT",data);
            EvlTracker.getInstance().sendEvent(event);
        }
    }
}
