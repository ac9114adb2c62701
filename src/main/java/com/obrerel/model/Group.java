/*
 * Holds one group of content for a list screen: a string value that tags what kind of group it is,
 * an int layout code, IDs and names, and optional lists of columns, music, people, icons, podcasts
 * and videos. Every list field except groupItemList starts null until its setter runs, and the
 * plain accessors do no checks. It extends BaseTrackBean and reports colGrpID as its unique ID. It
 * implements MultiItemEntity, whose getItemType lets a multi-type adapter choose a view kind, and
 * only the value "AD" gives a nonzero type.
 */
package com.obrerel.model;

import com.obrerel.model.podcast.ShowDTO;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class Group extends BaseTrackBean implements MultiItemEntity {
  /**
   * Known strings for the value field. Inside this class only GRP_VALUE_AD is ever compared
   * against value.
   */
  public static final String GRP_VALUE_FORYOU = "For You";
  public static final String GRP_MUSIC = "Music";
  public static final String GRP_NEWREL = "NewRel";
  public static final String GRP_VALUE_SLIDES = "Slides";
  public static final String GRP_VALUE_PLAY_LIST = "Playlist";
  public static final String GRP_VALUE_GENRES = "Genres";
  public static final String GRP_VALUE_MOODS = "Col";
  public static final String GRP_VALUE_CHARTS = "Charts";
  public static final String GRP_VALUE_CHARTS_MUSIC = "ChartsMusic";
  public static final String GRP_VALUE_ALBUMS = "Albums";
  public static final String GRP_VALUE_ARTISTS = "Artists";
  public static final String GRP_VALUE_PEOPLES = "Peoples";
  public static final String GRP_VALUE_VIDEO = "Videos";
  public static final String GRP_VALUE_NEW_REL_ALBUM = "NewRelAlbum";
  public static final String GRP_VALUE_NEW_REL_MUSIC = "NewRelMusic";
  public static final String GRP_VALUE_RECENTLY_PLAYED = "GRP_VALUE_RECENTLY_PLAYED";
  public static final String GRP_VALUE_PODCAST = "Podcast";
  public static final String GRP_VALUE_MFY = "mfy";
  public static final String GRP_VALUE_COL_AI = "ColAI";

  public static final String GRP_VALUE_AD = "AD";

  public static final String GRP_VALUE_ICONGRP = "ICONGRP";
  public static final String GRP_VALUE_NEW_FEED = "NewFeed";
  public static final String GRP_VALUE_FIXED_OPERATING_LOCATION = "fixed_operating_location";

  /**
   * Layout codes for the layout field. Several names share a number: SLIDE and ADVERTISEMENT are
   * both 1, 3_GRID and HSCROLL are both 2, and 6_GRID and VSCROLL are both 3. A stored int alone
   * therefore does not say which name set it.
   */
  public static final int GRP_LAYOUT_SLIDE = 1;
  public static final int GRP_LAYOUT_3_GRID = 2;
  public static final int GRP_LAYOUT_6_GRID = 3;
  public static final int GRP_LAYOUT_VIDEO = 4;
  /**
   * This is also the value getItemType returns for ad groups, so ad rows report view type 1 and
   * all other groups report 0.
   */
  public static final int GRP_LAYOUT_ADVERTISEMENT = 1;
  public static final int GRP_LAYOUT_FM = 5;
  public static final int GRP_LAYOUT_GENRE = 6;
  public static final int GRP_LAYOUT_HSCROLL = 2; // horizontal scroll
  public static final int GRP_LAYOUT_VSCROLL = 3; // vertical scroll

  private String name;
  /**
   * Matched against the GRP_VALUE_ constants. "AD" here switches getItemType to 1, and null is
   * allowed and gives 0.
   */
  private String value;
  private String preload;
  /**
   * Returned by getUniqueId, so two groups with the same colGrpID report the same unique ID, and a
   * null colGrpID gives a null ID.
   */
  private String colGrpID;
  private String countryGrpID;
  private String colName;
  /**
   * Holds one of the GRP_LAYOUT_ codes with no range check. It is separate from getItemType, which
   * never reads it.
   */
  private int layout;
  private String grpImg;
  private List<Col> cols;
  private List<Col> data;
  private List<Music> musics;
  private List<People> peoples;
  private List<ItemIcon> icons;
  private List<ShowDTO> podcasts;
  private List<Video> videos;
  /**
   * Raw, untyped list and the only list field that starts as an empty ArrayList instead of null,
   * so items can be added without calling a setter first. setGroupItemList replaces the instance,
   * and null is accepted.
   */
  private List groupItemList = new ArrayList();
  private Col col;
  private String musicName;
  private int spanCount;
  private int bottomMargin;
  private int seeOtherVisb;
  // Whether to display the guide
  private boolean isShowGuide;
  private FixedOperatingInfo fixedOperatingInfo;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  /**
   * The group's identity comes from colGrpID, not from name or value.
   */
  @Override
  public String getUniqueId() {
    return colGrpID;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getPreload() {
    return preload;
  }

  public void setPreload(String preload) {
    this.preload = preload;
  }

  public String getColGrpID() {
    return colGrpID;
  }

  public void setColGrpID(String colGrpID) {
    this.colGrpID = colGrpID;
  }

  public String getCountryGrpID() {
    return countryGrpID;
  }

  public void setCountryGrpID(String countryGrpID) {
    this.countryGrpID = countryGrpID;
  }

  public String getColName() {
    return colName;
  }

  public void setColName(String colName) {
    this.colName = colName;
  }

  public int getLayout() {
    return layout;
  }

  public void setLayout(int layout) {
    this.layout = layout;
  }

  public String getGrpImg() {
    return grpImg;
  }

  public void setGrpImg(String grpImg) {
    this.grpImg = grpImg;
  }

  public List<Music> getMusics() {
    return musics;
  }

  /**
   * Keeps the caller's list reference, so later changes to that list show through getMusics. The
   * other list setters behave the same way.
   */
  public void setMusics(List<Music> musics) {
    this.musics = musics;
  }

  public List<People> getPeoples() {
    return peoples;
  }

  public void setPeoples(List<People> peoples) {
    this.peoples = peoples;
  }

  public List<Col> getCols() {
    return cols;
  }

  public void setCols(List<Col> cols) {
    this.cols = cols;
  }

  public List<Col> getData() {
    return data;
  }

  public void setData(List<Col> data) {
    this.data = data;
  }

  public List getGroupItemList() {
    return groupItemList;
  }

  public void setGroupItemList(List groupItemList) {
    this.groupItemList = groupItemList;
  }

  public String getMusicName() {
    return musicName;
  }

  public void setMusicName(String musicName) {
    this.musicName = musicName;
  }

  public List<Video> getVideos() {
    return videos;
  }

  public void setVideos(List<Video> videos) {
    this.videos = videos;
  }

  public int getSpanCount() {
    return spanCount;
  }

  public void setSpanCount(int spanCount) {
    this.spanCount = spanCount;
  }

  public List<ItemIcon> getIcons() {
    return icons;
  }

  public void setIcons(List<ItemIcon> icons) {
    this.icons = icons;
  }

  public int getBottomMargin() {
    return bottomMargin;
  }

  public void setBottomMargin(int bottomMargin) {
    this.bottomMargin = bottomMargin;
  }

  public List<ShowDTO> getPodcasts() {
    return podcasts;
  }

  public void setPodcasts(List<ShowDTO> podcasts) {
    this.podcasts = podcasts;
  }

  public int getSeeOtherVisb() {
    return seeOtherVisb;
  }

  public void setSeeOtherVisb(int seeOtherVisb) {
    this.seeOtherVisb = seeOtherVisb;
  }

  /**
   * Returns GRP_LAYOUT_ADVERTISEMENT (1) only when value is exactly "AD", case-sensitive, and 0
   * otherwise. Calling equals on the constant means a null value yields 0 instead of throwing. For
   * example, "AD" gives 1, while "ad" or "Slides" gives 0.
   */
  @Override
  public int getItemType() {
    if (GRP_VALUE_AD.equals(this.getValue())) {
      return GRP_LAYOUT_ADVERTISEMENT;
    }
    return 0;
  }

  public FixedOperatingInfo getFixedOperatingInfo() {
    return fixedOperatingInfo;
  }

  public void setFixedOperatingInfo(FixedOperatingInfo fixedOperatingInfo) {
    this.fixedOperatingInfo = fixedOperatingInfo;
  }

  public boolean isShowGuide() {
    return isShowGuide;
  }

  public void setShowGuide(boolean showGuide) {
    isShowGuide = showGuide;
  }

  public Col getCol() {
    return col;
  }

  public void setCol(Col col) {
    this.col = col;
  }
}
