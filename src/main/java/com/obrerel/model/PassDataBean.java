package com.obrerel.model;

public class PassDataBean extends NativeBaseBean{

    private VisitSourceBean passData;

    public VisitSourceBean getPassData() {
        return passData;
    }

    public void setPassData(VisitSourceBean passData) {
        this.passData = passData;
    }

    /**
     * Nested wrapper holding only the visit source string, which is null until set.
     */
    public static class VisitSourceBean{
        private String visitSource;

        public String getVisitSource() {
            return visitSource;
        }

        public void setVisitSource(String visitSource) {
            this.visitSource = visitSource;
        }
    }

}
