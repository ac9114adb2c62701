/*
 * Wraps a public list of TrendingWhatNewColBean items with a rule description string.
 */
package com.obrerel.model.net;

import java.util.ArrayList;

public class TrendingWhatNewBean {
    public ArrayList<TrendingWhatNewColBean> data;
    public String ruleDesc;
}
