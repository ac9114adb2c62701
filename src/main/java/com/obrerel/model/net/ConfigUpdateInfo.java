/*
 * Describes one scene-guide entry: style, position, display content, frequency, a scene guide id,
 * a link, a user group id and optional deep-link data. ConfBean keeps a list of these as
 * sceneGuideList.
 */
package com.obrerel.model.net;

import com.google.gson.JsonObject;

public class ConfigUpdateInfo {
    private int style;
    private String position;
    private String content;
    private int frequency;
    private int sgID;//场景引导表id
    private String link;
    private String userGroupId;
    /**
     * Held as a Gson JsonObject rather than a typed class, so its keys are looked up by name where
     * it is used, and it is null when absent.
     */
    private JsonObject deeplinkData;

    public JsonObject getDeeplinkData() {
        return deeplinkData;
    }

    public void setDeeplinkData(JsonObject deeplinkData) {
        this.deeplinkData = deeplinkData;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getSgID() {
        return sgID;
    }

    public void setSgID(int sgID) {
        this.sgID = sgID;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }
}
