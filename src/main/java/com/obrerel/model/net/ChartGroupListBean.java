/*
 * Wraps a list of ChartGroup entries in chartGrps. The getter returns the stored list itself, so
 * changes made through it affect this bean.
 */
package com.obrerel.model.net;

import com.obrerel.model.ChartGroup;

import java.util.List;

public class ChartGroupListBean {
    private List<ChartGroup> chartGrps;

    public List<ChartGroup> getChartGrps() {
        return this.chartGrps;
    }

    public void setChartGrps(List<ChartGroup> chartGrps) {
        this.chartGrps = chartGrps;
    }
}
