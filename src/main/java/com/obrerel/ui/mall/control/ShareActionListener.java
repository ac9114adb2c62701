package com.obrerel.ui.mall.control;

import com.obrerel.model.ShareBean;

/**
 * Told which channel a share went through, with what was shared, so a web page can hear back.
 */
public interface ShareActionListener {
    void onShareFacebook(ShareBean shareBean);

    void onShareTwitter(ShareBean shareBean);

    void onShareWhatsApp(ShareBean shareBean);

    void onShareNative(ShareBean shareBean);
}
