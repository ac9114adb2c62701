/*
 * Plain serializable holder for a column of music: its type, ID, name, icon URL, picture color,
 * tab ID and list of Music entries, with getters and setters only and no validation.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

public class MusicGroup implements Serializable {
	private int colType;// 列表类型
	private String colID;
	private String name;
	private String iconMagicUrl;
	private String picColor;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show through
	 * getMusics.
	 */
	private List<Music> musics;
	private int tabID; // tab ID

	public String getColID() {
		return colID;
	}

	public int getColType() {
		return colType;
	}

	public String getIconMagicUrl() {
		return iconMagicUrl;
	}

	public List<Music> getMusics() {
		return musics;
	}

	public String getName() {
		return name;
	}

	public String getPicColor() {
		return picColor;
	}

	public int getTabID() {
		return tabID;
	}

	public void setColID(String colID) {
		this.colID = colID;
	}

	public void setColType(int colType) {
		this.colType = colType;
	}

	public void setIconMagicUrl(String iconMagicUrl) {
		this.iconMagicUrl = iconMagicUrl;
	}

	public void setMusics(List<Music> musics) {
		this.musics = musics;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicColor(String picColor) {
		this.picColor = picColor;
	}

	public void setTabID(int tabID) {
		this.tabID = tabID;
	}

}
