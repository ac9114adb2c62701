/*
 * Holds the values for one game entry: ids, name, type, description, several URLs, cover color,
 * version, player count, ad strategy type, and string page, module and position values. Apart from
 * plain accessors, the only logic is isLandscapeGame, which reads orientation. The class extends
 * NativeBaseBean and declares Serializable itself.
 */
package com.obrerel.model;

import java.io.Serializable;

/**
 * Java serialization writes the fields declared here; fields inherited from NativeBaseBean are
 * written only if that class is Serializable as well.
 */
public class AppletsInfoBean extends NativeBaseBean implements Serializable {

    /**
     * The int fields (gameId, gamePlayerCount, gameAdStrategyType, cpId) stay 0 until set, so 0
     * cannot be told apart from a value that was never set.
     */
    private int gameId;
    /**
     * Only the exact string "0" makes isLandscapeGame return false.
     */
    private String orientation;
    /**
     * The position and ID values here are strings, so ordering them needs parsing first: as text,
     * "10" sorts before "9".
     */
    private String itemPosition;
    private String gameName;
    private String gameType;
    private String categoryPosition;
    private String pageID;
    private String moduleID;
    private String modulePosition;
    private String moduleType;
    private int gamePlayerCount;
    private String gameUrl;
    private String gameDescription;
    private String gamePackageUrl;
    private String gameCoverPicColor;
    private int gameAdStrategyType;
    private String gameVersionNumber;
    private int cpId;
    private String gameCoverUrl;
    private String shortcutUrl;
    private String strategyCatID;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(String itemPosition) {
        this.itemPosition = itemPosition;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(String categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getModulePosition() {
        return modulePosition;
    }

    public void setModulePosition(String modulePosition) {
        this.modulePosition = modulePosition;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public int getGamePlayerCount() {
        return gamePlayerCount;
    }

    public void setGamePlayerCount(int gamePlayerCount) {
        this.gamePlayerCount = gamePlayerCount;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGameDescription() {
        return gameDescription;
    }

    public void setGameDescription(String gameDescription) {
        this.gameDescription = gameDescription;
    }

    public String getGamePackageUrl() {
        return gamePackageUrl;
    }

    public void setGamePackageUrl(String gamePackageUrl) {
        this.gamePackageUrl = gamePackageUrl;
    }

    public String getGameCoverPicColor() {
        return gameCoverPicColor;
    }

    public void setGameCoverPicColor(String gameCoverPicColor) {
        this.gameCoverPicColor = gameCoverPicColor;
    }

    public int getGameAdStrategyType() {
        return gameAdStrategyType;
    }

    public void setGameAdStrategyType(int gameAdStrategyType) {
        this.gameAdStrategyType = gameAdStrategyType;
    }

    public String getGameVersionNumber() {
        return gameVersionNumber;
    }

    public void setGameVersionNumber(String gameVersionNumber) {
        this.gameVersionNumber = gameVersionNumber;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public String getGameCoverUrl() {
        return gameCoverUrl;
    }

    public void setGameCoverUrl(String gameCoverUrl) {
        this.gameCoverUrl = gameCoverUrl;
    }

    public String getShortcutUrl() {
        return shortcutUrl;
    }

    public void setShortcutUrl(String shortcutUrl) {
        this.shortcutUrl = shortcutUrl;
    }

    public String getStrategyCatID() {
        return strategyCatID;
    }

    public void setStrategyCatID(String strategyCatID) {
        this.strategyCatID = strategyCatID;
    }

    /**
     * Any orientation other than exactly "0" counts as landscape, including null, "", "1" and "
     * 0". Example: "0" returns false; null returns true, because "0".equals(null) is false.
     */
    public boolean isLandscapeGame() {
        return !"0".equals(orientation);
    }
}
