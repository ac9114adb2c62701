/*
 * Holds the source labels that describe where a play, visit, download, click, sing or follow
 * action came from, together with a search keyword, recommendation-engine fields, a column group
 * number and content and user-group ids. Most source labels start as "Other", each constructor
 * overwrites only the fields it takes, and copy() builds a separate holder with every field
 * carried over. The two isOther checks treat a null, empty or "Other" label alike, so callers can
 * test for an unknown source without their own null checks.
 */
package com.obrerel.biz.evl.model;

import android.text.TextUtils;

import java.io.Serializable;

public class SourceEvtData implements Serializable {

    /**
     * Kept fixed so instances serialized earlier still deserialize after fields change; changing
     * this value makes previously serialized data unreadable.
     */
    private static final long serialVersionUID = -4973635687704444099L;

    /**
     * "Other" is the default meaning no specific source; a null passed to a constructor or setter
     * replaces it with null.
     */
    private String playSource = "Other";
    private String visitSource = "Other";
    private String downloadSource = "Other";
    private String clickSource = "Other";
    private String singSource = "Other";
    /**
     * Unlike the source labels, keyword, rcmdengine and rcmdengineversion start null, colGrpID
     * starts at 0, and contentId and userGroupId start as empty strings.
     */
    private String keyword;
    private String followSource = "Other";
    private String rcmdengine;
    private String rcmdengineversion;
    private int colGrpID;
    private String contentId = "";
    private String userGroupId = "";

    public SourceEvtData() {
    }

    /**
     * Copies field by field into a fresh instance; the Strings are shared, which cannot leak
     * changes because Strings are immutable, and reassigning a field on the copy leaves this one
     * untouched. A field added to the class must also be added here, or the copy silently keeps
     * that field's default.
     */
    public SourceEvtData copy() {
        SourceEvtData newData = new SourceEvtData();
        newData.playSource = this.playSource;
        newData.visitSource = this.visitSource;
        newData.downloadSource = this.downloadSource;
        newData.clickSource = this.clickSource;
        newData.singSource = this.singSource;
        newData.keyword = this.keyword;
        newData.followSource = this.followSource;
        newData.rcmdengine = this.rcmdengine;
        newData.rcmdengineversion = this.rcmdengineversion;
        newData.colGrpID = this.colGrpID;
        newData.contentId = this.contentId;
        newData.userGroupId = this.userGroupId;
        return newData;
    }

    /**
     * Each shorter constructor leaves every field it does not take at its default, so here
     * downloadSource, clickSource, singSource and followSource stay "Other".
     */
    public SourceEvtData(String playSource, String visitSource) {
        this.playSource = playSource;
        this.visitSource = visitSource;

    }

    /**
     * Example: new SourceEvtData("Search") makes isOtherClickSource() false, while
     * isOtherDownloadSource() stays true because downloadSource keeps its "Other" default.
     */
    public SourceEvtData(String clickSource) {
        this.clickSource = clickSource;

    }

    public SourceEvtData(String playSource, String visitSource, String keyword) {
        this.playSource = playSource;
        this.visitSource = visitSource;
        this.keyword = keyword;
    }

    public SourceEvtData(String playSource, String visitSource, String keyword, String downloadSource) {
        this.playSource = playSource;
        this.visitSource = visitSource;
        this.keyword = keyword;
        this.downloadSource = downloadSource;
    }

    public SourceEvtData(String playSource, String visitSource, String keyword, String downloadSource, String singSource) {
        this.playSource = playSource;
        this.visitSource = visitSource;
        this.keyword = keyword;
        this.downloadSource = downloadSource;
        this.singSource = singSource;
    }

    /**
     * Even this widest constructor leaves clickSource at "Other" and contentId and userGroupId
     * empty; those can only be set through their setters.
     */
    public SourceEvtData(String playSource, String visitSource, String keyword, String downloadSource, String singSource, String followSource, String rcmdengine, String rcmdengineversion, int colGrpID) {
        this.playSource = playSource;
        this.visitSource = visitSource;
        this.keyword = keyword;
        this.downloadSource = downloadSource;
        this.singSource = singSource;

        this.followSource = followSource;
        this.rcmdengine = rcmdengine;
        this.rcmdengineversion = rcmdengineversion;
        this.colGrpID = colGrpID;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    public String getPlaySource() {
        return playSource;
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public String getVisitSource() {
        return visitSource;
    }

    public void setVisitSource(String visitSource) {
        this.visitSource = visitSource;
    }


    public String getSingSource() {
        return singSource;
    }

    public void setSingSource(String singSource) {
        this.singSource = singSource;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getFollowSource() {
        return followSource;
    }

    public void setFollowSource(String followSource) {
        this.followSource = followSource;
    }

    public String getRcmdengine() {
        return rcmdengine;
    }

    public void setRcmdengine(String rcmdengine) {
        this.rcmdengine = rcmdengine;
    }

    public String getRcmdengineversion() {
        return rcmdengineversion;
    }

    public void setRcmdengineversion(String rcmdengineversion) {
        this.rcmdengineversion = rcmdengineversion;
    }

    public int getColGrpID() {
        return colGrpID;
    }

    public void setColGrpID(int colGrpID) {
        this.colGrpID = colGrpID;
    }

    public String getClickSource() {
        return clickSource;
    }

    public void setClickSource(String clickSource) {
        this.clickSource = clickSource;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    /**
     * True for null, "" or "Other", so an explicit "Other" and a missing value cannot be told
     * apart through this check.
     */
    public boolean isOtherDownloadSource() {
        return TextUtils.isEmpty(downloadSource) || "Other".equals(downloadSource);
    }

    /**
     * Same rule as isOtherDownloadSource, applied to clickSource.
     */
    public boolean isOtherClickSource() {
        return TextUtils.isEmpty(clickSource) || "Other".equals(clickSource);
    }
}
