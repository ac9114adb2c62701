/*
 * Callback run after the user accepts the terms dialog.
 */
package com.obrerel.biz.privacy;

public interface PrivacyAcceptCallback {

    void onAccept();
}
