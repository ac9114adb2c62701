/*
 * Holds guide entries for nine screens as public lists and flattens them into one list with
 * getAll.
 */
package com.obrerel.model.net;

import java.util.ArrayList;
import java.util.List;

public class SceneGuidebean {

    public List<ConfigUpdateInfo> PlayHome;
    public List<ConfigUpdateInfo> PlaylistDetail;
    public List<ConfigUpdateInfo> BuzzDetail;
    public List<ConfigUpdateInfo> Library;
    public List<ConfigUpdateInfo> ArtistDetail;
    public List<ConfigUpdateInfo> Notifications;
    public List<ConfigUpdateInfo> AlbumDetail;
    public List<ConfigUpdateInfo> MusicTop;
    public List<ConfigUpdateInfo> Explore;

    /**
     * Builds a new list on each call from the first entry of every list that is non-null and
     * non-empty, in the fixed order of the fields; later entries in each list are ignored. For
     * example, if only Library and Explore hold entries, the result has two items, Library's first
     * and then Explore's first. The result never holds more than nine items.
     */
    public List<ConfigUpdateInfo> getAll(){
        List<ConfigUpdateInfo> all=new ArrayList<>();
        if (null!=PlayHome&&!PlayHome.isEmpty()){
            all.add(PlayHome.get(0));
        }
        if (null!=PlaylistDetail&&!PlaylistDetail.isEmpty()){
            all.add(PlaylistDetail.get(0));
        }
        if (null!=BuzzDetail&&!BuzzDetail.isEmpty()){
            all.add(BuzzDetail.get(0));
        }
        if (null!=Library&&!Library.isEmpty()){
            all.add(Library.get(0));
        }
        if (null!=ArtistDetail&&!ArtistDetail.isEmpty()){
            all.add(ArtistDetail.get(0));
        }
        if (null!=Notifications&&!Notifications.isEmpty()){
            all.add(Notifications.get(0));
        }
        if (null!=AlbumDetail&&!AlbumDetail.isEmpty()){
            all.add(AlbumDetail.get(0));
        }
        if (null!=MusicTop&&!MusicTop.isEmpty()){
            all.add(MusicTop.get(0));
        }
        if (null!=Explore&&!Explore.isEmpty()){
            all.add(Explore.get(0));
        }
        return all;
    }

}
