/*
 * Record of a music style: an ID, a type, a name and an int array of values, printed as JSON by
 * toString. The type constants 0, 1 and -1 are plain static ints.
 */
package com.obrerel.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class MusicStyleInfo implements Serializable {
	
	public static int SYSTEM_MUSICSTYLE = 0;// 普通
	public static int AFRICAN_MUSICSTYLE = 1;// 非洲
	public static int CUSTOM_MUSICTYLE = -1;// 自定义
	
	private long id;
	/**
	 * Defaults to 0, the value of SYSTEM_MUSICSTYLE.
	 */
	private int musicStyleType = 0;// 0:系统  1:非 -1:自定义
	private String musicStyleName;
	private int[] musicStyleValues;


	public long getId() {
		return id;
	}

	public String getMusicStyleName() {
		return musicStyleName;
	}

	public int getMusicStyleType() {
		return musicStyleType;
	}

	public int[] getMusicStyleValues() {
		return musicStyleValues;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMusicStyleName(String musicStyleName) {
		this.musicStyleName = musicStyleName;
	}
	public void setMusicStyleType(int musicStyleType) {
		this.musicStyleType = musicStyleType;
	}

	public void setMusicStyleValues(int[] musicStyleValues) {
		this.musicStyleValues = musicStyleValues;
	}

	@Override
	public String toString() {
		// Gson skips static fields, so the type constants don't appear in the output.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
