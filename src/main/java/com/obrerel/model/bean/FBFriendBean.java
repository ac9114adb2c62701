/*
 * Holds a friend-list response built by Gson from an org.json object: a data list of id and name
 * entries, paging cursors and a summary count. newInstance creates the bean, and getUSCBeanList
 * then turns its entries into USCBean objects.
 */
package com.obrerel.model.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FBFriendBean {
    public List<DataBean> data;
    public Paging paging;
    public Summary summary;

    /**
     * Returns null, not an empty list, when the bean is null or its data is null or empty.
     * Otherwise it returns one USCBean per entry, in list order, built from that entry's id and
     * name.
     */
    public static List<USCBean> getUSCBeanList(FBFriendBean facebookUserInfoBean) {
        if (facebookUserInfoBean != null) {
            List<DataBean> data = facebookUserInfoBean.data;
            if (data != null && !data.isEmpty()) {
                List<USCBean> uscBeanList = new ArrayList<>();
                for (int i = 0; i < facebookUserInfoBean.data.size(); i++) {
                    DataBean dataBean = facebookUserInfoBean.data.get(i);
                    USCBean uscBean = new USCBean(dataBean.id, dataBean.name);
                    uscBeanList.add(uscBean);
                }
                return uscBeanList;
            }
        }
        return null;
    }

    /**
     * Converts to a string first because Gson's fromJson parses text, not org.json objects. Field
     * names such as total_count must match the JSON keys exactly, and a null jsonObject throws
     * NullPointerException.
     */
    public static FBFriendBean newInstance(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, FBFriendBean.class);
    }

    public static class Cursors {
        public String after;
        public String before;
    }

    public static class Summary {
        public int total_count;
    }

    public static class Paging {
        public Cursors cursors;
    }

    public static class DataBean {
        public String id;
        public String name;
    }
}
