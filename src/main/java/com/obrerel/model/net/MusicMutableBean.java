/*
 * Holds per-track values: three int counts, an icon URL string, a low icon ID, the music ID, a
 * picture color string and the isBoomSing value. Values are stored as given; the counts read 0 and
 * the strings null when not set.
 */
package com.obrerel.model.net;

public class MusicMutableBean {

  private String iconMagicUrl;
  private int boomSingPlays;
  private int collectCount;
  private int commentCount;
  private String lowIconID;
  private String musicID;
  /**
   * A String rather than a boolean, so callers test its text, and it is null when absent.
   */
  private String isBoomSing;
  private String picColor;

  public int getBoomSingPlays() {
    return boomSingPlays;
  }

  public int getCollectCount() {
    return collectCount;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public String getIconMagicUrl() {
    return iconMagicUrl;
  }

  public String getIsBoomSing() {
    return isBoomSing;
  }

  public String getLowIconID() {
    return lowIconID;
  }

  public String getMusicID() {
    return musicID;
  }

  public String getPicColor() {
    return picColor;
  }

  public void setBoomSingPlays(int boomSingPlays) {
    this.boomSingPlays = boomSingPlays;
  }

  public void setCollectCount(int collectCount) {
    this.collectCount = collectCount;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public void setIconMagicUrl(String iconMagicUrl) {
    this.iconMagicUrl = iconMagicUrl;
  }

  public void setIsBoomSing(String isBoomSing) {
    this.isBoomSing = isBoomSing;
  }

  public void setLowIconID(String lowIconID) {
    this.lowIconID = lowIconID;
  }

  public void setMusicID(String musicID) {
    this.musicID = musicID;
  }

  public void setPicColor(String picColor) {
    this.picColor = picColor;
  }

}
