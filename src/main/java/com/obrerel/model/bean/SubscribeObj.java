/*
 * Serializable holder for a subscription list response: a code, a list of SubscribeBean items and
 * a desc of unfixed type. Each item pairs display text and a cover with an id, link and subscribe
 * types, a tracked flag and an ActionData, all read and written through plain accessors.
 */
package com.obrerel.model.bean;

import com.obrerel.model.ActionData;

import java.io.Serializable;
import java.util.List;

public class SubscribeObj implements Serializable {
    /**
     * Boxed, so it stays null when never set, and unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer code;
    private List<SubscribeBean> data;
    /**
     * Declared as Object, so callers must check its runtime type before using it.
     */
    private Object desc;

    /**
     * Static nested class, so it can be created without an enclosing SubscribeObj. It must stay
     * Serializable for a non-empty data list to serialize with the outer object.
     */
    public static class SubscribeBean implements Serializable {
        private String cover;
        private Integer id;
        /**
         * Primitive, so it defaults to false. Its accessors are named isTracked and setTracked
         * rather than after the field.
         */
        private boolean isTracked;
        private Integer linkType;
        private ActionData raData;
        /**
         * Unlike id and linkType this is a primitive, so an unset value reads as 0, not null.
         */
        private int subscribeType;
        private String title;

        public SubscribeBean() {
        }

        public String getCover() {
            return this.cover;
        }

        public Integer getId() {
            return this.id;
        }

        public Integer getLinkType() {
            return this.linkType;
        }

        public ActionData getRaData() {
            return this.raData;
        }

        public int getSubscribeType() {
            return this.subscribeType;
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isTracked() {
            return this.isTracked;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLinkType(Integer linkType) {
            this.linkType = linkType;
        }

        public void setRaData(ActionData raData) {
            this.raData = raData;
        }

        public void setSubscribeType(int subscribeType) {
            this.subscribeType = subscribeType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTracked(boolean tracked) {
            this.isTracked = tracked;
        }
    }

    public Integer getCode() {
        return this.code;
    }

    public List<SubscribeBean> getData() {
        return this.data;
    }

    public Object getDesc() {
        return this.desc;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(List<SubscribeBean> data) {
        this.data = data;
    }

    public void setDesc(Object desc) {
        this.desc = desc;
    }
}
