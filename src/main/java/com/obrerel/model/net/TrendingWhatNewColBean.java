/*
 * Extends Col with a release date, a type code and a nested list of Col items. The type feeds
 * getItemType for multi-type lists, and compareTo sorts items with a larger releaseDate first.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class TrendingWhatNewColBean extends Col implements MultiItemEntity, Comparable {
    public String ruleDesc;
    public long releaseDate;
    public int type;
    public ArrayList<Col> suggestedArtists;

    @Override
    public int compareTo(Object o) {
        TrendingWhatNewColBean album = (TrendingWhatNewColBean) o;
        // The subtraction runs other minus this. For example, this at 100 and other at 200 give l
        // = 100 and return 1, so this sorts after the other. An argument of another class throws
        // ClassCastException at the cast.
        long l = album.releaseDate - releaseDate;
        if (l > 0) {
            return 1;
        } else if (l < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemType() {
        return type;
    }
}
