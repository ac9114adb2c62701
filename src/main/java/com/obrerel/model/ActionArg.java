/*
 * A serializable set of optional parameters: string IDs, names and links, plus four int fields
 * (productID, position, categoryID, buzzTagID). Values come either from the setters or from
 * fromJson, which reads every field from the JSON key of the same name. The two routes leave gaps
 * differently: a new instance has null strings, while fromJson gives an absent key an empty string
 * or 0. ActionData.fromJson relies on fromJson for its nested arguments.
 */
package com.obrerel.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionArg implements Serializable {

    /**
     * Each field name is also the case-sensitive JSON key fromJson reads for it, so renaming a
     * field means changing the matching key string in fromJson as well.
     */
    private String fcmID;
    private String campaign;
    private String colID;
    private String musicID;
    private String videoID;
    private String boomID;
    private String metadata;
    private String name;
    private String url;
    /**
     * productID is an int although most IDs here are strings; a missing or non-numeric JSON value
     * leaves it at 0.
     */
    private int productID;
    private String androidPackageName;
    private int position;
    private int categoryID;
    private String category;
    private String placement;
    private String litePackageName;

    public String getLitePackageName() {
        return litePackageName;
    }

    public void setLitePackageName(String litePackageName) {
        this.litePackageName = litePackageName;
    }

    public String getFcmID() {
        return fcmID;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getColID() {
        return colID;
    }

    public String getMusicID() {
        return musicID;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getBoomID() {
        return boomID;
    }

    public String getMetadata() {
        return metadata;
    }

    public int getProductID() {
        return productID;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getVisitSource() {
        return visitSource;
    }

    /**
     * Declared after its getter; where a field is declared in the class body does not affect
     * behaviour.
     */
    private String visitSource;

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public int getPosition() {
        return position;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getCategory() {
        return category;
    }

    public String getPlacement() {
        return placement;
    }

    public void setFcmID(String fcmID) {
        this.fcmID = fcmID;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

    public void setMusicID(String musicID) {
        this.musicID = musicID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setBoomID(String boomID) {
        this.boomID = boomID;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisitSource(String visitSource) {
        this.visitSource = visitSource;
    }

    public void setAndroidPackageName(String androidPackageName) {
        this.androidPackageName = androidPackageName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Like every other field, these two are filled by fromJson from keys spelled exactly
     * "phoneNumber" and "account".
     */
    private String phoneNumber;
    private String account;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAccount() {
        return account;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    private String alternativeLandingPage;
    private String deeplink;
    private String itemType;
    private String itemID;
    private int buzzTagID;
    private String showID;
    private String episodeID;
    private String roomID;
    private String buzzID;
    private String userGroupId;

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getBuzzID() {
        return buzzID;
    }

    public void setBuzzID(String buzzID) {
        this.buzzID = buzzID;
    }

    public String getAlternativeLandingPage() {
        return alternativeLandingPage;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemID() {
        return itemID;
    }

    public int getBuzzTagID() {
        return buzzTagID;
    }

    public void setAlternativeLandingPage(String alternativeLandingPage) {
        this.alternativeLandingPage = alternativeLandingPage;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setBuzzTagID(int buzzTagID) {
        this.buzzTagID = buzzTagID;
    }

    public String getShowID() {
        return showID;
    }

    public void setShowID(String showID) {
        this.showID = showID;
    }

    public String getEpisodeID() {
        return episodeID;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    /**
     * Returns null for null or empty input, and for any text that is not a JSON object, because
     * arg is created only after the parse succeeds. A JSONException is caught, never thrown.
     * Example: {"musicID":"42","position":3} gives musicID "42" and position 3, with every other
     * string field "" and every other int 0.
     */
    public static ActionArg fromJson(String josn) {
        if (TextUtils.isEmpty(josn)) return null;
        ActionArg arg = null;
        try {
            JSONObject object = new JSONObject(josn);
            // Built only after the parse succeeds, so a failed parse returns null rather than a
            // half-filled object.
            arg = new ActionArg();
            // optString returns "" for an absent key, so string fields filled here are empty
            // rather than null when the JSON omits them.
            arg.fcmID = object.optString("fcmID");
            arg.campaign = object.optString("campaign");
            arg.colID = object.optString("colID");
            arg.musicID = object.optString("musicID");
            arg.videoID = object.optString("videoID");
            arg.boomID = object.optString("boomID");
            arg.buzzID = object.optString("buzzID");
            arg.metadata = object.optString("metadata");
            // optInt returns 0 for an absent key or a value it cannot read as a number, so a
            // stored 0 is indistinguishable from a missing value; position, categoryID and
            // buzzTagID behave the same way.
            arg.productID = object.optInt("productID");
            arg.url = object.optString("url");
            arg.name = object.optString("name");
            arg.visitSource = object.optString("visitSource");
            arg.androidPackageName = object.optString("androidPackageName");
            arg.phoneNumber = object.optString("phoneNumber");
            arg.account = object.optString("account");
            arg.alternativeLandingPage = object.optString("alternativeLandingPage");
            arg.deeplink = object.optString("deeplink");
            arg.itemID = object.optString("itemID");
            arg.itemType = object.optString("itemType");
            arg.buzzTagID = object.optInt("buzzTagID");
            arg.position = object.optInt("position");
            arg.categoryID = object.optInt("categoryID");
            arg.category = object.optString("category");
            arg.placement = object.optString("placement");
            arg.showID = object.optString("showID");
            arg.episodeID = object.optString("episodeID");
            arg.roomID = object.optString("roomID");
            arg.litePackageName = object.optString("litePackageName");
            arg.userGroupId = object.optString("userGroupId");
        } catch (JSONException e) {
        }
        return arg;
    }
}
