/*
 * Receives the user's accept or refuse choice from the privacy dialog.
 */
package com.obrerel.biz.privacy;

public interface PrivacyConsentListener {

  void onAccept();

  void onRefuse();
}
