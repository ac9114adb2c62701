/*
 * Receives the title and address of a clicked terms link.
 */
package com.obrerel.biz.privacy;

public interface PrivacyLinkListener {

    void onLinkClick(String title, String url);
}
