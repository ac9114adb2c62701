/*
 * Holds device and display details in a nested info object, plus the names of available commands
 * as a string array. Both parts are set and read through plain accessors with no checks or
 * conversions, and each is null until it is set.
 */
package com.obrerel.model;

public class WebSystemInfo {
    private info deviceInfo;
    /**
     * The getter returns this same array, so writes to its elements show up in this object; an
     * empty array differs from null, which means it was never set.
     */
    private String[] availableNcmds;

    public String[] getAvailableNcmds() {
        return availableNcmds;
    }

    public info getDeviceInfo() {
        return deviceInfo;
    }

    public void setAvailableNcmds(String[] availableNcmds) {
        this.availableNcmds = availableNcmds;
    }

    public void setDeviceInfo(info deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Lowercase nested type for the device fields; it is static, so it can be built without a
     * WebSystemInfo instance.
     */
    public static class info {
        /**
         * Identifier fields are plain strings holding whatever the caller stores, and they are
         * null until set.
         */
        private String channel;
        private String lan;
        private String imsi;
        private String imei;
        private String gaid;
        private String androidId;
        private String deviceID;
        private String netType;
        private String platform;
        /**
         * systemVersionCode and curClientVersionCode are strings while uwncVersionCode is an int,
         * so the string codes compare as text: "10" sorts before "9" unless they are parsed first.
         */
        private String systemVersionCode;
        private String ua;
        private String curClientVersionCode;
        /**
         * Sizes and the ratio are floats, so fractional values such as 2.75 are kept; no field is
         * derived from another here, and screenWidth is stored exactly as given, not scaled by
         * pixelRatio.
         */
        private float pixelRatio;
        private float screenWidth;
        private float screenHeight;
        private float windowWidth;
        private float windowHeight;
        /**
         * The bar and safe-area heights are stored apart from windowHeight, and nothing here
         * subtracts one from another, so a usable height must be worked out by the caller, e.g.
         * 800 minus 24 minus 48.
         */
        private float statusBarHeight;
        private float safeBottomAreaHeight;
        private float navigationBarHeight;
        /**
         * The int fields read 0 until set, and a reader cannot tell that from a real 0.
         */
        private int performanceLevel;
        private int uwncVersionCode;
        private String propertyId;

        public String getAndroidId() {
            return androidId;
        }

        public String getChannel() {
            return channel;
        }

        public String getCurClientVersionCode() {
            return curClientVersionCode;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getGaid() {
            return gaid;
        }

        public String getImei() {
            return imei;
        }

        public String getImsi() {
            return imsi;
        }

        public String getLan() {
            return lan;
        }

        public float getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public String getNetType() {
            return netType;
        }

        public int getPerformanceLevel() {
            return performanceLevel;
        }

        public float getPixelRatio() {
            return pixelRatio;
        }

        public String getPlatform() {
            return platform;
        }
        public String getPropertyId() {
            return propertyId;
        }

        public float getSafeBottomAreaHeight() {
            return safeBottomAreaHeight;
        }


        public float getScreenHeight() {
            return screenHeight;
        }

        public float getScreenWidth() {
            return screenWidth;
        }

        public float getStatusBarHeight() {
            return statusBarHeight;
        }

        public String getSystemVersionCode() {
            return systemVersionCode;
        }

        public String getUa() {
            return ua;
        }

        public int getUwncVersionCode() {
            return uwncVersionCode;
        }

        public float getWindowHeight() {
            return windowHeight;
        }

        public float getWindowWidth() {
            return windowWidth;
        }

        /**
         * Setters store values as given with no range or null checks, so negative sizes and empty
         * strings pass through.
         */
        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCurClientVersionCode(String curClientVersionCode) {
            this.curClientVersionCode = curClientVersionCode;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public void setLan(String lan) {
            this.lan = lan;
        }

        public void setNavigationBarHeight(float navigationBarHeight) {
            this.navigationBarHeight = navigationBarHeight;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public void setPerformanceLevel(int performanceLevel) {
            this.performanceLevel = performanceLevel;
        }

        public void setPixelRatio(float pixelRatio) {
            this.pixelRatio = pixelRatio;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPropertyId(String propertyId) {
            this.propertyId = propertyId;
        }

        public void setSafeBottomAreaHeight(float safeBottomAreaHeight) {
            this.safeBottomAreaHeight = safeBottomAreaHeight;
        }

        public void setScreenHeight(float screenHeight) {
            this.screenHeight = screenHeight;
        }

        public void setScreenWidth(float screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setStatusBarHeight(float statusBarHeight) {
            this.statusBarHeight = statusBarHeight;
        }

        public void setSystemVersionCode(String systemVersionCode) {
            this.systemVersionCode = systemVersionCode;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        public void setUwncVersionCode(int uwncVersionCode) {
            this.uwncVersionCode = uwncVersionCode;
        }

        public void setWindowHeight(float windowHeight) {
            this.windowHeight = windowHeight;
        }

        public void setWindowWidth(float windowWidth) {
            this.windowWidth = windowWidth;
        }

    }
}
