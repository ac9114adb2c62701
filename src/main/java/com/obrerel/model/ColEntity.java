/*
 * Wraps one row of a multi-type list for the BaseRecyclerViewAdapterHelper adapter, which reads
 * getItemType to choose the row kind. Depending on the constructor, a row carries the value,
 * layout and countryGrpID fields, a single Col, or a list of Cols, always with type. getUniqueId
 * derives a cached identity from the carried Cols' item IDs.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ColEntity extends BaseTrackBean implements MultiItemEntity {

    public int type;

    public int countryGrpID;

    public int layout;

    public String colGrpID;

    public int sortIndex;

    public String value;

    public String name;

    public Col col;

    public List<Col> colsList;

    private String uniqueId;

    public ColEntity(int type, int countryGrpID, int layout, String value, String name, String colGrpID) {
        this.type = type;
        this.countryGrpID = countryGrpID;
        this.layout = layout;
        this.value = value;
        this.name = name;
        this.colGrpID = colGrpID;
    }

    public ColEntity(int type, Col col, String name, String colGrpID) {
        this.type = type;
        this.col = col;
        this.name = name;
        this.colGrpID = colGrpID;
    }

    public ColEntity(int type, Col col, int sortIndex, String name, String colGrpID) {
        this.type = type;
        this.col = col;
        this.sortIndex = sortIndex;
        this.name = name;
        this.colGrpID = colGrpID;
    }

    public ColEntity(int type, List<Col> colsList, String name, String colGrpID) {
        this.type = type;
        this.colsList = colsList;
        this.name = name;
        this.colGrpID = colGrpID;
    }

    public ColEntity(int type) {
        this.type = type;
    }

    /**
     * Builds colsList from up to three Cols, skipping nulls, so the list holds 0 to 3 entries in
     * argument order.
     */
    public ColEntity(int type, Col col1, Col col2, Col col3, String name, String colGrpID) {
        this.type = type;
        colsList = new ArrayList<>();
        if (col1 != null)
            colsList.add(col1);

        if (col2 != null)
            colsList.add(col2);

        if (col3 != null)
            colsList.add(col3);

        this.name = name;
        this.colGrpID = colGrpID;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * colsList wins over col when both are set, even if the list is empty. Example: Cols with
     * colIDs "a" and "b" give "ab". The result is cached only when non-empty, so a row with no
     * Cols rebuilds "" on every call, and later changes to col or colsList do not refresh a cached
     * value.
     */
    @Override
    public String getUniqueId() {
        if (!TextUtils.isEmpty(uniqueId)) return uniqueId;
        StringBuilder builder = new StringBuilder();
        if (colsList != null) {
            for (Col col : colsList) {
                builder.append(col.getItemID());
            }
        } else if (col != null) {
            builder.append(col.getItemID());
        }
        return uniqueId = builder.toString();
    }
}
