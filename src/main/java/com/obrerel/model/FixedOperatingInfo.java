/*
 * Holds one activity card for display: ids, texts, progress counts, status, display mode, repeat
 * frequency and a deeplink object, shaped like the sample JSON above the fields. It has no logic;
 * each field has a plain getter and setter, and deeplinkData stays a raw Gson JsonObject for the
 * reader to unpack.
 */
package com.obrerel.model;

import com.google.gson.JsonObject;

public class FixedOperatingInfo {
    /*
    "opID": "2_202183",
                "type": 2,
                "activityID": 202183,
                "picture": "",
                "name": "Whatsapp follow",
                "description": "",
				"widgetName":  "myMaterialCard",
		        "title": "Reward",
                "isCTA": true,
                "status": 2,//0：not started; 1: in progress;2: will changed to expired,3: expired
                "finishProcess": 1,
                "totalProcess": 1,
                "mode": 0,//"0 进度模式 1 倒数模式 2无标题(倒计时模式)"
                "frequency": 0,//"0 准无限制 1 每日一次 2 每周一次"
                "deeplinkData": {
                    "target": "pop",
                    "url": "",
                    "targetUrl": "",
                    "deeplink": "",
                    "openWebviewHome": null,
                    "objectId": 1,
                    "share": "",
                    "shareURL": "",
                    "shareText": "",
                    "shareTitle": "",
                    "shareImageURL": ""
                }
     */
    private String opID;
    private int status;//0：not started; 1: in progress;2: will changed to expired,3: expired
    /**
     * finishProcess counts steps done out of totalProcess; the sample has 1 of 1.
     */
    private int finishProcess;
    private int totalProcess;
    /**
     * In the sample, opID is type and activityID joined by an underscore: "2_202183" comes from
     * type 2 and activity 202183.
     */
    private int type;
    private int activityID;
    private String picture;
    private String name;
    private String description;
    private String widgetName;
    private String title;
    /**
     * Declared as a String while the sample sends a JSON boolean; Gson's string adapter reads true
     * as the text "true".
     */
    private String isCTA;
    /**
     * Starts at -1, outside the listed modes. The implicit no-argument constructor runs this
     * initializer before Gson fills the fields, so a missing mode key leaves -1 rather than 0.
     */
    private int mode=-1;//"0 进度模式 1 倒数模式 2无title 模式"
    private int frequency;//0 准无限制 1 每日一次 2 每周一次
    /**
     * Kept as a raw JsonObject; keys such as target, url and deeplink in the sample are left for
     * the reader to pick out.
     */
    private JsonObject deeplinkData;

    public String getOpID() {
        return opID;
    }

    public int getStatus() {
        return status;
    }

    public int getFinishProcess() {
        return finishProcess;
    }

    public int getTotalProcess() {
        return totalProcess;
    }

    public int getType() {
        return type;
    }

    public int getActivityID() {
        return activityID;
    }

    public String getPicture() {
        return picture;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getWidgetName() {
        return widgetName;
    }

    /**
     * A value of -1 means no mode came in.
     */
    public int getMode() {
        return mode;
    }

    public int getFrequency() {
        return frequency;
    }

    public JsonObject getDeeplinkData() {
        return deeplinkData;
    }

    public String getTitle() {
        return title;
    }

    public void setOpID(String opID) {
        this.opID = opID;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFinishProcess(int finishProcess) {
        this.finishProcess = finishProcess;
    }

    public void setTotalProcess(int totalProcess) {
        this.totalProcess = totalProcess;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setActivityID(int activityID) {
        this.activityID = activityID;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setDeeplinkData(JsonObject deeplinkData) {
        this.deeplinkData = deeplinkData;
    }

    /**
     * Returns the flag as text, so callers compare strings rather than test a boolean.
     */
    public String getIsCTA() {
        return isCTA;
    }

    public void setIsCTA(String isCTA) {
        this.isCTA = isCTA;
    }
}
