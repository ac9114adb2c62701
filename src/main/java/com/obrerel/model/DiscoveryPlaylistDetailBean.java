/*
 * Pairs one DiscoveriesInfo, content, with a list of Col entries; both fields are null until set.
 */
package com.obrerel.model;

import java.util.List;

public class DiscoveryPlaylistDetailBean {

    private List<Col> list;
    private DiscoveriesInfo content;

    public DiscoveriesInfo getContent() {
        return content;
    }

    public List<Col> getList() {
        return list;
    }

    public void setContent(DiscoveriesInfo content) {
        this.content = content;
    }

    public void setList(List<Col> list) {
        this.list = list;
    }
}
