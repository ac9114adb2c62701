/*
 * Holds one server-returned native ad as a plain Serializable tree. The outer object carries the
 * ad id and one BPAdBean, and the bean carries material, destinations, bid and texts, plus an
 * AdTracking that wraps a ViewAbilityTracking. Apart from the outer setters and setLocalPath,
 * every field is read only through getters, and three helpers turn materialType and materialFormat
 * into yes-or-no checks.
 */
package com.obrerel.biz.adc.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A first-party ("BP") ad as the server's native-ad endpoint returns it. ad is the ad's id on the
 * server; adBean holds its material and texts.
 */
public class BPAdNativeInfo implements Serializable {
    private String ad;
    /**
     * Every nested class implements Serializable too, which Java serialization needs for the whole
     * object graph to be written.
     */
    private BPAdBean adBean;

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public BPAdBean getAdBean() {
        return adBean;
    }

    public void setAdBean(BPAdBean adBean) {
        this.adBean = adBean;
    }

    /**
     * materialType: 1 image, 2 video, 3 audio. A materialFormat of "h5" marks web material shown in
     * a web view. localPath is where the offline cache stored the resource.
     */
    public static class BPAdBean implements Serializable {
        /**
         * The bean's own ad id, kept apart from the outer ad field and never compared with it
         * here.
         */
        private String adID;
        private String adName;
        private String adTitle;
        private String desc;
        private String extend;
        private String resourceURL;
        private String materialCoverUrl;
        /**
         * Only 2 and 3 are tested; any other value makes both isVideoMaterialType and
         * isAudioMaterialType false.
         */
        private int materialType;
        /**
         * Matched against "h5" without regard to case by isWebMaterial.
         */
        private String materialFormat;
        private int adCreativeType;
        private String destinationRA;
        private String secondaryDestinationRA;
        private float bid;
        private String ctaButtonText;
        private String advertiserName;
        private String picColor;
        private String trackId;
        private boolean vastAudio;
        /**
         * Returned by needH5ClickTracking rather than by a getter named after the field.
         */
        private boolean h5ClickTracking;
        /**
         * The only BPAdBean field with a setter, so it can be filled in after the bean exists.
         */
        private String localPath;
        private AdTracking adTracking;

        public String getAdID() {
            return adID;
        }

        public String getAdName() {
            return adName;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public String getDesc() {
            return desc;
        }

        public String getExtend() {
            return extend;
        }

        public String getResourceURL() {
            return resourceURL;
        }

        public String getMaterialCoverUrl() {
            return materialCoverUrl;
        }

        public int getMaterialType() {
            return materialType;
        }

        public String getMaterialFormat() {
            return materialFormat;
        }

        public int getAdCreativeType() {
            return adCreativeType;
        }

        public String getDestinationRA() {
            return destinationRA;
        }

        public String getSecondaryDestinationRA() {
            return secondaryDestinationRA;
        }

        public float getBid() {
            return bid;
        }

        public String getCtaButtonText() {
            return ctaButtonText;
        }

        public String getAdvertiserName() {
            return advertiserName;
        }

        public String getPicColor() {
            return picColor;
        }

        public String getTrackId() {
            return trackId;
        }

        public boolean isVastAudio() {
            return vastAudio;
        }

        public boolean needH5ClickTracking() {
            return h5ClickTracking;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public AdTracking getAdTracking() {
            return adTracking;
        }

        public boolean isVideoMaterialType() {
            return materialType == 2;
        }

        public boolean isAudioMaterialType() {
            return materialType == 3;
        }

        public boolean isWebMaterial() {
            // Needs both parts: "H5" with an empty or null resourceURL gives false, as does a
            // non-empty URL with any other format or a null format.
            return "h5".equalsIgnoreCase(materialFormat) && !TextUtils.isEmpty(resourceURL);
        }
    }

    public static class AdTracking implements Serializable {
        /**
         * The only member of AdTracking, reached through getViewAbilityTracking.
         */
        private ViewAbilityTracking viewAbilityTracking;

        public ViewAbilityTracking getViewAbilityTracking() {
            return viewAbilityTracking;
        }
    }

    /**
     * The OMID verification vendor of an ad.
     */
    public static class ViewAbilityTracking implements Serializable {
        /**
         * The getters hand back these strings as stored, with no defaults or checks.
         */
        private String vendorKey;
        private String verificationResourceUrl;
        private String verificationParameters;

        public String getVendorKey() {
            return vendorKey;
        }

        public String getVerificationResourceUrl() {
            return verificationResourceUrl;
        }

        public String getVerificationParameters() {
            return verificationParameters;
        }
    }
}
