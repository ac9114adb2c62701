/*
 * Base bean extended by NativeColBean, NativeFeedbackBean, NativeFollowerBean and
 * NativeGetAndPlayBean, holding a string sk and a nested SourceData. It has getters and setters
 * only, so unset strings stay null and colGrpID stays 0.
 */
package com.obrerel.model;

public class NativeBaseBean {
    private String sk;
    /**
     * Null until set; getSourceData returns it as stored.
     */
    private SourceData sourceData;

    public String getSk() {
        return sk;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    /**
     * Static nested holder for source details: click, download, play, follow, visit and sing
     * sources, the recommendation engine and its version, a search keyword and a column group ID.
     * It holds no reference to the outer bean, so it can be built and set on its own.
     */
    public static class SourceData {
        private String clickSource;
        private String rcmdengine;
        private String rcmdengineversion;
        private String downloadSource;
        private String playSource;//	播放来源
        private String followSource;//	关注来源
        private String visitSource;//	進入來源
        private String keyword;
        /**
         * Primitive, so it reads 0 when never set, while the string fields read null.
         */
        private int colGrpID;
        private String singSource;

        public String getClickSource() {
            return clickSource;
        }

        public int getColGrpID() {
            return colGrpID;
        }

        public String getDownloadSource() {
            return downloadSource;
        }

        public String getFollowSource() {
            return followSource;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getPlaySource() {
            return playSource;
        }

        public String getRcmdengine() {
            return rcmdengine;
        }

        public String getRcmdengineversion() {
            return rcmdengineversion;
        }

        public String getSingSource() {
            return singSource;
        }

        public String getVisitSource() {
            return visitSource;
        }

        public void setClickSource(String clickSource) {
            this.clickSource = clickSource;
        }

        public void setColGrpID(int colGrpID) {
            this.colGrpID = colGrpID;
        }

        public void setDownloadSource(String downloadSource) {
            this.downloadSource = downloadSource;
        }

        public void setFollowSource(String followSource) {
            this.followSource = followSource;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setPlaySource(String playSource) {
            this.playSource = playSource;
        }

        public void setRcmdengine(String rcmdengine) {
            this.rcmdengine = rcmdengine;
        }

        public void setRcmdengineversion(String rcmdengineversion) {
            this.rcmdengineversion = rcmdengineversion;
        }

        public void setSingSource(String singSource) {
            this.singSource = singSource;
        }

        public void setVisitSource(String visitSource) {
            this.visitSource = visitSource;
        }
    }
}
