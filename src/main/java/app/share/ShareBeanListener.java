/*
 * Callback that hands a chosen share item's bean to its listener.
 */
package app.share;

import com.obrerel.model.DialogShareBean;

/**
 *
 * 分享回调 Listener
 */
public interface ShareBeanListener {
    void onShare(DialogShareBean shareBean);
}
