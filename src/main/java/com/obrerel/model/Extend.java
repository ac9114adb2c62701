/*
 * Holds the extend block of a feed item (item type, video source and id, buzz id, metadata,
 * placement name, action key and its arguments) and builds it from JSON text with org.json.
 * fromJson fills every field from its matching key, while getItemTypeFromJson pulls out only
 * itemType without building an object.
 */
package com.obrerel.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Extend {
    /*
    "extend": {
        "itemType": "playList",
        "videoSource": "CAM",
        "buzzID": "PFKhtBroooKet68wqMDWXg",
        "metadata": "",
          "placementName": ""
        "actionKey": "",
        "actionArgs": {}
      }
   */
    private String itemType;
    private String videoSource;
    private String videoID;
    private String buzzID;
    private String metadata;
    private String placementName;
    private String actionKey;
    private ActionArg actionArgs;

    public String getItemType() {
        return itemType;
    }
    //获取ItemType
    public static String getItemTypeFromJson(String json){
        // Null or empty text gives null, and so does text that isn't a JSON object. A parsed
        // object with no itemType key gives "", since optString defaults to an empty string.
        if(TextUtils.isEmpty(json)){
            return null;
        }

        try {
            JSONObject object=new JSONObject(json);
            return  object.optString("itemType");
        }catch (JSONException e){}
        return null;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getBuzzID() {
        return buzzID;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getActionKey() {
        return actionKey;
    }

    public ActionArg getActionArgs() {
        return actionArgs;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setBuzzID(String buzzID) {
        this.buzzID = buzzID;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    public void setActionArgs(ActionArg actionArgs) {
        this.actionArgs = actionArgs;
    }

    public static Extend fromJson(String json){
        // Only null or empty text returns null; any other input returns an Extend.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        Extend extend = new Extend();
        // If the text doesn't parse, the exception is swallowed and the Extend comes back with
        // every field null.
        try {
            JSONObject object=new JSONObject(json);
            // optString turns a missing key into "", so after a good parse the string fields are
            // never null.
            extend.itemType=object.optString("itemType");
            extend.videoSource=object.optString("videoSource");
            extend.videoID=object.optString("videoID");
            extend.buzzID=object.optString("buzzID");
            extend.metadata=object.optString("metadata");
            extend.placementName=object.optString("placementName");
            extend.actionKey=object.optString("actionKey");
            // actionArgs is read back as text and handed to ActionArg.fromJson; a missing key
            // hands it "".
            extend.actionArgs=ActionArg.fromJson(object.optString("actionArgs"));
        }catch (JSONException e){

        }

        return extend;
    }
}
