/*
 * Describes a share request as a type string plus a nested ShareData payload, which holds a
 * content URL and a list of PhotoBean entries. The outer bean refers to one ShareData, and
 * ShareData refers to an ArrayList of photos, each with a caption, an image URL and a flag. Every
 * setter stores the reference it is given, so a caller that later changes a list also changes what
 * the bean returns.
 */
package com.obrerel.model;

import java.util.ArrayList;

public class NativeShareFbBean extends NativeBaseBean {


    private String shareType;
    private ShareData shareData;

    public ShareData getShareData() {
        return shareData;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * Static nested, so it can be created without an enclosing NativeShareFbBean.
     */
    public static class ShareData {

        private String contentUrl;
        private ArrayList<PhotoBean> photos;

        public String getContentUrl() {
            return contentUrl;
        }

        public ArrayList<PhotoBean> getPhotos() {
            return photos;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public void setPhotos(ArrayList<PhotoBean> photos) {
            this.photos = photos;
        }
    }

    public static class PhotoBean {
        private String caption;
        private String imageUrl;
        private boolean userGenerated;

        public String getCaption() {
            return caption;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isUserGenerated() {
            return userGenerated;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
        }


    }
}
