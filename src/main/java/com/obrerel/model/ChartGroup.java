/*
 * Describes one group of chart columns for a multi-type list: its ID, name, layout, country group,
 * value and Col list, together with a type. The type is returned by getItemType, the
 * MultiItemEntity hook that a multi-type adapter uses to choose how to render the row. The type is
 * stored without checks, so it can hold any int, not only one of the ChartType constants.
 */
package com.obrerel.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ChartGroup implements MultiItemEntity {

    /**
     * Row kinds numbered 0 through 7 for the type field; a multi-type adapter needs a layout
     * registered for each value it actually receives.
     */
    public final static int ChartType_Title = 0;
    public final static int ChartType_Day = 1;
    public final static int ChartType_More = 2;
    public final static int ChartType_WeeklyCharts = 3;
    public final static int ChartType_WeeklyTopArtists_1 = 4;
    public final static int ChartType_WeeklyTopArtists_2 = 5;
    public final static int ChartType_WeeklyTopAlbum_1 = 6;
    public final static int ChartType_WeeklyTopAlbum_2 = 7;

    private String colGrpID;
    /**
     * Separate from type; getItemType never reads this field.
     */
    private int layout;
    private String name;
    private int countryGrpID;
    private String value;
    private List<Col> cols;
    private int type;

    public String getColGrpID() {
        return colGrpID;
    }

    public void setColGrpID(String colGrpID) {
        this.colGrpID = colGrpID;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCountryGrpID() {
        return countryGrpID;
    }

    public void setCountryGrpID(int countryGrpID) {
        this.countryGrpID = countryGrpID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Col> getCols() {
        return cols;
    }

    public void setCols(List<Col> cols) {
        this.cols = cols;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the same field as getType, so calling setType changes the row kind the adapter sees
     * the next time it reads the item.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
