/*
 * Exposes two methods to JavaScript in a web view: one stores a coin balance sent by the page, the
 * other shows a toast.
 */
package com.obrerel.ui.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ToastUtils;

/**
 * 说明【把对象对象或方法暴露给javascript】
 */
public class WebJsBridge {
    Context context;

    public WebJsBridge(Context context) {
        this.context = context;
    }

    /**
     * 充值结束后更新金币数
     *
     * @param coinInfo 充值信息
     */
    @JavascriptInterface
    public void endRecharge(String coinInfo) {
        // coinInfo must be a decimal integer string; for example "120" sets the stored balance to
        // 120.
        UserManager.getInstance().setCoin(Long.valueOf(coinInfo));
    }

    @JavascriptInterface
    public void replyComment() {
        ToastUtils.postToastText("android");
    }
}
