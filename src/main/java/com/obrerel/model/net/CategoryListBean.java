/*
 * Bundles several lists from one response: Genre entries, country codes, first-letter entries,
 * CategoryTag entries, sex options, MultipleTag tabs and top Col artists. Each list is stored and
 * returned as is, without copying, and stays null until set.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.obrerel.model.Genre;
import com.obrerel.model.playlist.CategoryTag;
import com.obrerel.model.playlist.MultipleTag;

import java.util.List;

public class CategoryListBean {
    /**
     * categorys is kept as spelled, so any mapping by field name uses that exact key.
     */
    private List<Genre> categorys;
    /**
     * The accessors are named getCountryCode and setCountryCode, but the field is countryde.
     * Anything that maps JSON or other data by field name therefore sees the key countryde.
     */
    private List<CountryCodeBean> countryde;
    private List<FirstAlphaBean> firstAlpha;
    private List<CategoryTag> myTags;
    private List<SexBean> sex;
    private List<MultipleTag> tagTabs;
    private List<Col> topArtists;

    public List<Genre> getCategorys() {
        return this.categorys;
    }

    public List<CountryCodeBean> getCountryCode() {
        return this.countryde;
    }

    public List<FirstAlphaBean> getFirstAlpha() {
        return this.firstAlpha;
    }

    public List<CategoryTag> getMyTags() {
        return this.myTags;
    }

    public List<SexBean> getSex() {
        return this.sex;
    }

    public List<MultipleTag> getTagTabs() {
        return this.tagTabs;
    }

    public List<Col> getTopArtists() {
        return this.topArtists;
    }

    public void setCategorys(List<Genre> categorys) {
        this.categorys = categorys;
    }

    public void setCountryCode(List<CountryCodeBean> countryCode) {
        this.countryde = countryCode;
    }

    public void setFirstAlpha(List<FirstAlphaBean> firstAlpha) {
        this.firstAlpha = firstAlpha;
    }

    public void setMyTags(List<CategoryTag> myTags) {
        this.myTags = myTags;
    }

    public void setSex(List<SexBean> sex) {
        this.sex = sex;
    }

    public void setTagTabs(List<MultipleTag> tagTabs) {
        this.tagTabs = tagTabs;
    }

    public void setTopArtists(List<Col> topArtists) {
        this.topArtists = topArtists;
    }
}
