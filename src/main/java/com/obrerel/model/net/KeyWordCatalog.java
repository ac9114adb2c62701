/*
 * Serializable keyword entry: a key, a display name and an int type meant to take one of the four
 * constants below.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class KeyWordCatalog  implements   Serializable {
	/**
	 * keyWordType starts at COUNTRY, 0, and setKeyWordType accepts any int without checking it
	 * against these constants.
	 */
	public static final int COUNTRY=0;
	public static final int TIME=1;
	public static final int ITEM_TYPE=2;
	public static final int USAGE_TYPE=3;

	private String key;
	private String name;
    //0 国家分类  1 时间分类  2 ItemType  3 使用方式
	private int  keyWordType=0;
	public String getKey() {
		return key;
	}
	public int getKeyWordType() {
		return keyWordType;
	}
	public String getName() {
		return name;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setKeyWordType(int keyWordType) {
		this.keyWordType = keyWordType;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	

}
