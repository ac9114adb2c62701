/*
 * Holds an item type string paired with a keyword string, with plain getters and setters.
 */
package com.obrerel.model.net;

public class KeywordType {

	private String itemType;
	private String keyword;
	public String getItemType() {
		return itemType;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	
	
}
