/*
 * Records a share action as a platform code and a result state, both kept as Strings.
 */
package com.obrerel.model;

public class ShareBean {

    /**
     * The code is a String, so compare it with text such as "0" or "99", not with int values.
     */
    private String sharePlatform;// 分享平台,其中0代表facebook,1代表WhatsApp,2代表我的帖子,3代表我的动态,4代表微信,5代表QQ,6代表微博,99代表通讯录好友

    private String shareResultState;

    public String getSharePlatform() {
        return sharePlatform;
    }

    public String getShareResultState() {
        return shareResultState;
    }

    public void setSharePlatform(String sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public void setShareResultState(String shareResultState) {
        this.shareResultState = shareResultState;
    }
}
