/*
 * Serializable summary of a user's subscription: current type and trial flag, a timestamp, a VIP
 * flag, a list of SubItems and an optional GpSub record. fromOldCacheOfSP rebuilds it from
 * preference values stored under keys that end in encryptPhone, and produces one premium SubItem.
 */
package com.obrerel.biz.sub;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceUtils;

public class SubDetailInfo implements Serializable {
    private int curSubType;
    private int curSubIsTrial;
    private long serverTms;
    private int isVip;
    private List<SubItem> subItems;
    private GpSub gpSub;

    /*
    将原sp中缓存的数据转换成此格式，如果vip状态失效了，则直接返回null
     */
    public static SubDetailInfo fromOldCacheOfSP(String encryptPhone, int isVip, long remainTime, long endTime) {
        // Only isVip == 0 returns null; any other value, such as 1 or -1, builds an object.
        if (isVip==0) return null;

        // Type and trial flag come from preferences and default to 0 when nothing is stored under
        // this phone's key.
        int curSubType = PreferenceUtils.getInt("USER_SUB_RECORD_TYPE_" + encryptPhone, 0);
        int curSubIsTrial = PreferenceUtils.getInt("USER_SUB_RECORD_IS_TRIAL_" + encryptPhone, 0);

        SubDetailInfo subDetailInfo = new SubDetailInfo();
        // The timestamp is the device clock at conversion time, not a value from the cache.
        subDetailInfo.setServerTms(System.currentTimeMillis());
        subDetailInfo.setCurSubType(curSubType);
        subDetailInfo.setCurSubIsTrial(curSubIsTrial);
        subDetailInfo.setIsVip(isVip);

        SubItem subItem = new SubItem();
        subItem.setSubGrade(SubItem.SUB_GRADE_PREMIUM);
        subItem.setSubType(curSubType);
        subItem.setIsTrial(curSubIsTrial);
        subItem.setRemainTime(remainTime);
        subItem.setEndTime(endTime);

        // Collections.singletonList is immutable, so adding to getSubItems() on this object throws
        // UnsupportedOperationException.
        subDetailInfo.setSubItems(Collections.singletonList(subItem));

        String gpSubStr=PreferenceUtils.getString("USER_SUB_INFO_" + encryptPhone, "");
        if (!TextUtils.isEmpty(gpSubStr)){
            JSONObject info;
            try {
                info = new JSONObject(gpSubStr);
                // The GpSub record is attached only for type 10 or 20. Malformed JSON is
                // swallowed, and a missing "gpSub" object makes fromJson return null; in both
                // cases gpSub stays null.
                if (subDetailInfo.getCurSubType()==10 || subDetailInfo.getCurSubType()==20) {
                    subDetailInfo.setGpSub(GpSub.fromJson(info.optJSONObject("gpSub")));
                }
            } catch (JSONException e) {
            }
        }
        return subDetailInfo;
    }


    public int getCurSubIsTrial() {
        return curSubIsTrial;
    }

    public int getCurSubType() {
        return curSubType;
    }

    public GpSub getGpSub() {
        return gpSub;
    }

    public int getIsVip() {
        return isVip;
    }

    public long getServerTms() {
        return serverTms;
    }

    public List<SubItem> getSubItems() {
        return subItems;
    }


    public void setCurSubIsTrial(int curSubIsTrial) {
        this.curSubIsTrial = curSubIsTrial;
    }

    public void setCurSubType(int curSubType) {
        this.curSubType = curSubType;
    }

    public void setGpSub(GpSub gpSub) {
        this.gpSub = gpSub;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setServerTms(long serverTms) {
        this.serverTms = serverTms;
    }

    public void setSubItems(List<SubItem> subItems) {
        this.subItems = subItems;
    }

}
