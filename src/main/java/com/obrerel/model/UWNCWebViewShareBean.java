/*
 * Carries share data: a source ID and a list of per-platform share contents. Each entry is a
 * PlatformShareBean with a type, title, link, text and two images. The class extends
 * NativeBaseBean and, like its nested class, implements Serializable. A whole object can therefore
 * go through Java serialization when the list implementation is serializable too.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

public class UWNCWebViewShareBean extends NativeBaseBean implements Serializable {

    private String sourceID;
    /**
     * Each entry describes the share for one platform type. The list stays null until set.
     */
    private List<PlatformShareBean> platformList;

    public List<PlatformShareBean> getPlatformList() {
        return platformList;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setPlatformList(final List<PlatformShareBean> platformList) {
        this.platformList = platformList;
    }

    public void setSourceID(final String sourceID) {
        this.sourceID = sourceID;
    }

    /**
     * Embeds platformList through the list's toString, which for the standard lists calls each
     * element's toString. The output therefore spells out every platform's fields.
     */
    @Override
    public String toString() {
        return "UWNCWebViewShareBean{" + "sourceID='" + sourceID + '\'' + ", platformList=" + platformList + '}';
    }

    /**
     * The class is static, so it can be built and serialized without an outer
     * UWNCWebViewShareBean. It repeats sourceID at its own level.
     */
    public static class PlatformShareBean implements Serializable {

        private int type; //平台类型
        private String title; //标题
        private String url; //URL
        private String text; //文案
        private String image; //缩略图（ Pic使用）
        private String largeImage; //大图
        private String sourceID;

        public String getImage() {
            return image;
        }

        public String getLargeImage() {
            return largeImage;
        }

        public String getSourceID() {
            return sourceID;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setImage(final String image) {
            this.image = image;
        }

        public void setLargeImage(final String largeImage) {
            this.largeImage = largeImage;
        }

        public void setSourceID(final String sourceID) {
            this.sourceID = sourceID;
        }

        public void setText(final String text) {
            this.text = text;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        public void setType(final int type) {
            this.type = type;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // Builds the text field by field in declaration order. String values are quoted, and a
            // null value prints as 'null'.
            final StringBuilder sb = new StringBuilder("PlatformShareBean{");
            sb.append("type=").append(type);
            sb.append(", title='").append(title).append('\'');
            sb.append(", url='").append(url).append('\'');
            sb.append(", text='").append(text).append('\'');
            sb.append(", image='").append(image).append('\'');
            sb.append(", largeImage='").append(largeImage).append('\'');
            sb.append(", sourceID='").append(sourceID).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
