// Stand-in for Facebook sharing (served, but it needs an app id and Facebook's servers): photos to post.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = Collections.unmodifiableList(new ArrayList<>(photos));
    }

    /** At least one photo, and each has an image (a bitmap or its address). */
    @Override
    public boolean isComplete() {
        if (photos.isEmpty()) return false;
        for (SharePhoto photo : photos) {
            if (photo == null || (photo.getBitmap() == null && photo.getImageUrl() == null)) return false;
        }
        return true;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) photos.add(photo);
            return this;
        }

        public Builder addPhotos(List<SharePhoto> photos) {
            if (photos != null) {
                for (SharePhoto photo : photos) addPhoto(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
