/*
 * Serializable holder for a play request: a list of MusicFile items, an int selection, a ColDetail
 * and an isLoadScreenPlay int, each with a getter and setter, plus a toString that prints all four
 * fields.
 */
package com.obrerel.ui.web.event;

import com.obrerel.model.ColDetail;
import com.obrerel.model.MusicFile;

import java.io.Serializable;
import java.util.List;

public class PlayEventParams implements Serializable {
  private List<MusicFile> musicList;
  private int selected;
  /**
   * Starts at 1 and is not set by the constructor, so it changes only through setIsLoadScreenPlay.
   */
  private int isLoadScreenPlay = 1;
  private ColDetail colDetail;

  /**
   * The list is stored as the reference passed in, so changes the caller makes to it later show
   * through getMusicList.
   */
  public PlayEventParams(List<MusicFile> musicList, int selected, ColDetail colDetail) {
    this.musicList = musicList;
    this.selected = selected;
    this.colDetail = colDetail;
  }

  public ColDetail getColDetail() {
    return colDetail;
  }

  public int getIsLoadScreenPlay() {
    return isLoadScreenPlay;
  }

  public List<MusicFile> getMusicList() {
    return musicList;
  }

  public int getSelected() {
    return selected;
  }

  public void setColDetail(ColDetail colDetail) {
    this.colDetail = colDetail;
  }

  public void setIsLoadScreenPlay(int isLoadScreenPlay) {
    this.isLoadScreenPlay = isLoadScreenPlay;
  }

  public void setMusicList(List<MusicFile> musicList) {
    this.musicList = musicList;
  }

  public void setSelected(int selected) {
    this.selected = selected;
  }

  @Override
  public String toString() {
    return "PlayEventParams{"
        + "musicList="
        + musicList
        + ", selected="
        + selected
        + ", isLoadScreenPlay="
        + isLoadScreenPlay
        + ", colDetail="
        + colDetail
        + '}';
  }
}
