/*
 * Serializable holder of one boolean, false by default; MtnPhoneInfo extends it and inherits this
 * flag.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class HelInfoBean implements Serializable {
    private boolean isBundleUser;

    public boolean isBundleUser() {
        return isBundleUser;
    }

    public void setBundleUser(boolean bundleUser) {
        isBundleUser = bundleUser;
    }
}
