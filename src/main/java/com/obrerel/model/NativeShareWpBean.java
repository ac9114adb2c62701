package com.obrerel.model;

/**
 * A web page's request to share to WhatsApp: TEXT or LINK and what to share.
 */
public class NativeShareWpBean extends NativeBaseBean {

    private String shareType;
    private ShareData shareData;

    public String getShareType() {
        return shareType;
    }

    public ShareData getShareData() {
        return shareData;
    }

    public static class ShareData {

        private String text;
        private String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
