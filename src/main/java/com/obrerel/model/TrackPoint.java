/*
 * Holds the two tracking event names for a share, the template event and the share button event,
 * which the constructor sets together.
 */
package com.obrerel.model;

public class TrackPoint {

    /**
     * 使用数据埋点类型：第一次选模板shareTemplate，第二次及以后选模板changeTemplateChange
     */
    private String shareTemplate;

    /**
     * 使用数据埋点类型：分享模板使用第一次点击shareButton，第二次及以后选模板点击shareButtonChange
     */
    private String shareButton;

    public TrackPoint(String shareTemplate, String shareButton) {
        this.shareTemplate = shareTemplate;
        this.shareButton = shareButton;
    }

    public String getShareButton() {
        return shareButton;
    }

    public String getShareTemplate() {
        return shareTemplate;
    }

    public void setShareButton(String shareButton) {
        this.shareButton = shareButton;
    }

    public void setShareTemplate(String shareTemplate) {
        this.shareTemplate = shareTemplate;
    }

    /**
     * Prints both names in quotes, so a null name shows as 'null' inside the quotes, for example
     * TrackPoint{shareTemplate='null', shareButton='shareButton'}.
     */
    @Override
    public String toString() {
        return "TrackPoint{" +
                "shareTemplate='" + shareTemplate + '\'' +
                ", shareButton='" + shareButton + '\'' +
                '}';
    }
}
