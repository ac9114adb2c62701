/*
 * Plain holder for a video category's image, ID and display name, with getters, setters and a
 * debug toString.
 */
package com.obrerel.model;

public class VideoCate {
    private String img;
    private String cateID;
    private String cateName;

    public String getCateID() {
        return cateID;
    }

    public String getCateName() {
        return cateName;
    }

    public String getImg() {
        return img;
    }

    public void setCateID(String cateID) {
        this.cateID = cateID;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        // Prints all three fields in quotes, e.g. VideoCate2{img='x', cateID='7', cateName='Pop'};
        // a null field prints as null.
        return "VideoCate2{" +
                "img='" + img + '\'' +
                ", cateID='" + cateID + '\'' +
                ", cateName='" + cateName + '\'' +
                '}';
    }
}
