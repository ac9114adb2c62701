// Stand-in for Facebook sharing (served, but it needs an app id and Facebook's servers): a story with a background
// picture.
package com.facebook.share.model;

public final class ShareStoryContent extends ShareContent {
    private final SharePhoto backgroundAsset;

    private ShareStoryContent(SharePhoto backgroundAsset) {
        this.backgroundAsset = backgroundAsset;
    }

    @Override
    public boolean isComplete() {
        return backgroundAsset != null && (backgroundAsset.getBitmap() != null || backgroundAsset.getImageUrl() != null);
    }

    public static final class Builder {
        private SharePhoto backgroundAsset;

        public Builder setBackgroundAsset(SharePhoto backgroundAsset) {
            this.backgroundAsset = backgroundAsset;
            return this;
        }

        /** Only shown with a story on Facebook; nothing is posted here. */
        public Builder setAttributionLink(String attributionLink) {
            return this;
        }

        public ShareStoryContent build() {
            return new ShareStoryContent(backgroundAsset);
        }
    }
}
