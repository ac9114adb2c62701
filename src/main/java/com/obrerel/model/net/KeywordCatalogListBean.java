/*
 * Holds keyword catalogs split four ways, countries, item types, times and usage types, each a
 * list of KeyWordCatalog, plus keyWordCatalogGroupList, a list of lists. The class does not build
 * the grouped list from the four separate lists; each field is set on its own.
 */
package com.obrerel.model.net;

import java.util.List;

public class KeywordCatalogListBean {
	
private List<KeyWordCatalog> countrydes;
/**
 * Each inner list is one group of catalog entries; the outer list is null until set.
 */
private List<List<KeyWordCatalog>> keyWordCatalogGroupList;
private List<KeyWordCatalog> itemTypes;
private List<KeyWordCatalog> times;
private List<KeyWordCatalog> usageTypes;
public List<KeyWordCatalog> getCountrydes() {
	return countrydes;
}
public List<KeyWordCatalog> getItemTypes() {
	return itemTypes;
}
public List<List<KeyWordCatalog>> getKeyWordCatalogGroupList() {
	return keyWordCatalogGroupList;
}
public List<KeyWordCatalog> getTimes() {
	return times;
}
public List<KeyWordCatalog> getUsageTypes() {
	return usageTypes;
}
public void setCountrydes(List<KeyWordCatalog> countrydes) {
	this.countrydes = countrydes;
}
public void setItemTypes(List<KeyWordCatalog> itemTypes) {
	this.itemTypes = itemTypes;
}
public void setKeyWordCatalogGroupList(
		List<List<KeyWordCatalog>> keyWordCatalogGroupList) {
	this.keyWordCatalogGroupList = keyWordCatalogGroupList;
}
public void setTimes(List<KeyWordCatalog> times) {
	this.times = times;
}
public void setUsageTypes(List<KeyWordCatalog> usageTypes) {
	this.usageTypes = usageTypes;
}


}
