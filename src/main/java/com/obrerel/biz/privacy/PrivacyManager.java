/*
 * Decides when to show the EULA and privacy policy dialog and records what the user accepted, with
 * preferences as the store. saveRemoteTerms stores new terms as JSON and clears the accepted flag,
 * so the next checkAndShowPolicy shows the combined dialog. Accepting copies the remote terms, or
 * version 1 defaults, into the local key that getLocalTerms reads; refusing finishes the activity.
 * Each dialog impression and each choice is sent to the tracker as an ACT event.
 */
package com.obrerel.biz.privacy;

import android.app.Activity;
import android.text.TextUtils;

import app.evl.tracking.EvlTracker;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.model.net.TermsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;
import prefs.PreferenceUtils;

public class PrivacyManager {

    public static PrivacyManager getInstance() {
        return InstanceHolder.instance;
    }

    private PrivacyManager() {
    }

    /**
     * The holder class delays building the single instance until getInstance first runs, and class
     * loading makes that build happen once.
     */
    private static class InstanceHolder {
        private static final PrivacyManager instance = new PrivacyManager();
    }

    private TermsInfo getRemoteTerms() {
        // Returns null when nothing is stored or the stored string is empty.
        String json = PreferenceUtils.getString("remote_eula_and_privacy_policy_key", null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<TermsInfo>() {
            }.getType());
        }
        return null;
    }

    private void saveLocalTerms(TermsInfo remoteTerm) {
        if (null == remoteTerm) return;
        PreferenceUtils.putString("local_eula_and_privacy_policy_key", new Gson().toJson(remoteTerm));
    }

    private void initLocalTerms() {
        // Runs on accept, so whatever remote terms were stored become the accepted local terms.
        TermsInfo localTerms = getRemoteTerms();
        if (null == localTerms) {
            // With no remote terms, the accepted terms default to EULA version 1, policy version 1
            // and type BOTH.
            TermsInfo ti = new TermsInfo();
            ti.setEulaVersion(1);
            ti.setPrivacyPolicyVersion(1);
            ti.setType("BOTH");
            saveLocalTerms(ti);
        } else {
            saveLocalTerms(localTerms);
        }
    }

    // 检测是否需要展示 EULA 和 政策弹窗
    public void checkAndShowPolicy(Activity activity, PrivacyAcceptCallback callback) {
        if (null == activity) {
            return;
        }

        // Returns without a dialog while the flag is true; saveRemoteTerms sets it back to false
        // when new terms arrive.
        if (PreferenceUtils.getBoolean("private_policy_and_eula", false)) return;
        getRemoteTerms();
        showPolicyDialog(activity, 0, callback);
    }

    public TermsInfo getLocalTerms() {
        String json = PreferenceUtils.getString("local_eula_and_privacy_policy_key", null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<TermsInfo>() {
            }.getType());
        }
        return null;
    }

    /**
     * 保存远程的EULA和privacy policy；如果type == NONE，不更新
     */
    public void saveRemoteTerms(TermsInfo remoteTerms) {
        if (null == remoteTerms) return;
        // Type NONE leaves both the stored terms and the accepted flag untouched.
        if ("NONE".equals(remoteTerms.getType())) {
            return;
        }
        PreferenceUtils.putBoolean("private_policy_and_eula", false);
        PreferenceUtils.putString("remote_eula_and_privacy_policy_key", new Gson().toJson(remoteTerms));
    }


    // show the terms dialog: 0 = EULA and privacy policy, 1 = EULA, 2 = privacy policy
    public void showPolicyDialog(Activity activity, int policyType, final PrivacyAcceptCallback callback) {
        // Any policyType other than 0, 1 or 2 leaves the title and message empty. The activity is
        // not null-checked here, so direct callers must pass one.
        String strTitle = "";
        String strMsg = "";

        switch (policyType) {
            case 2:
                strTitle = activity.getResources().getString(R.string.privacy_policy_title);
                strMsg = activity.getResources().getString(R.string.privacy_policy_content_lite);
                break;
            case 1:
                strTitle = activity.getResources().getString(R.string.eula_title_lite);
                strMsg = activity.getResources().getString(R.string.eula_content_lite);
                break;
            case 0:
                strTitle = activity.getString(R.string.eula_and_privacy_policy_title_lite);
                strMsg = activity.getString(R.string.eula_and_privacy_policy_content_lite);
                break;
        }
        DialogHelper.showPrivacyDialog(activity,
                strTitle, strMsg,
                activity.getString(R.string.ndpr_accept_and_enter),
                activity.getString(R.string.ndpr_do_not_accept),
                new PrivacyConsentListener() {
                    @Override
                    public void onAccept() {
                        initLocalTerms();
                        trackEvent("UPDATETERMS_ACCEPT_CLICK");
                        if (callback != null) {
                            callback.onAccept();
                        }
                    }

                    @Override
                    public void onRefuse() {
                        trackEvent("UPDATETERMS_REFUSE_CLICK");
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                },
                new PrivacyLinkListener() {
                    @Override
                    public void onLinkClick(String title, String url) {
                        PrivacyLinks.openTermsPage(activity, title, url);
                    }
                });
        // Sent right after the dialog is requested, before the user makes a choice.
        trackEvent("UPDATETERMS_IMPRESS");
    }

    private void trackEvent(String entityId) {
        EvtData te = new EvtData();
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID(entityId);
        evlEvent.setEvtCat("ACT");
        // The trigger comes from the id: UPDATETERMS_IMPRESS gives IMPRESS, while
        // UPDATETERMS_ACCEPT_CLICK and UPDATETERMS_REFUSE_CLICK give CLICK.
        if (entityId.contains("IMPRESS")) {
            evlEvent.setEvtTrigger("IMPRESS");
        } else {
            evlEvent.setEvtTrigger("CLICK");
        }
        evlEvent.setEvtData(te);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
