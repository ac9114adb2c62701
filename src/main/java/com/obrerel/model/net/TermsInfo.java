/*
 * Carries two integer version numbers and a type string with plain accessors. An unset version
 * reads as 0 and an unset type as null, so callers cannot tell a missing version from version 0.
 */
package com.obrerel.model.net;

public class TermsInfo {
     private int eulaVersion;
    private int privacyPolicyVersion;
    private  String type;

    public int getEulaVersion() {
        return eulaVersion;
    }

    public int getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    public String getType() {
        return type;
    }

    public void setEulaVersion(int eulaVersion) {
        this.eulaVersion = eulaVersion;
    }

    public void setPrivacyPolicyVersion(int privacyPolicyVersion) {
        this.privacyPolicyVersion = privacyPolicyVersion;
    }

    public void setType(String type) {
        this.type = type;
    }
}
