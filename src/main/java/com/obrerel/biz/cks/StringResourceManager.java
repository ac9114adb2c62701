package com.obrerel.biz.cks;

import android.content.Context;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.net.ConfBean;

/**
 * Texts by resource name that the server may replace: a replacement kept by StockSub wins, else
 * the app's own string of that name.
 */
public class StringResourceManager {

    private final LocalStock localStock = new LocalStock();

    private StringResourceManager() {
    }

    private static final class InstanceHolder {
        private static final StringResourceManager INSTANCE = new StringResourceManager();
    }

    public static StringResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getString(String name) {
        String remote = StockSub.getInstance().getConfString(name);
        return remote != null ? remote : localStock.getString(name);
    }

    /** The version of the replacements kept; the config request sends it. */
    public long getConfigVersion() {
        return StockSub.getInstance().getConfigVersion();
    }

    /** Keeps the replacements of the server's config (ConfBean.confStringsInfo). */
    public void saveConfig(ConfBean.CKSBean conf) {
        StockSub.getInstance().saveConfig(conf);
    }

    LocalStock getLocalStock() {
        return localStock;
    }

    /** The app's own strings, looked up by name; null for an unknown name. */
    static final class LocalStock {
        String getString(String name) {
            Context context = MusicApplication.getInstance();
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? null : context.getString(id);
        }
    }
}
