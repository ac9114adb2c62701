package com.obrerel.storage.cache;

import com.obrerel.model.Cache;
import com.obrerel.model.net.TrendingListBean;
import com.google.gson.reflect.TypeToken;

/**
 * Subclassing keeps Cache<TrendingListBean> readable at runtime for Gson deserialization.
 */
class ItemCache$20 extends TypeToken<Cache<TrendingListBean>> {
    ItemCache$20() {
    }
}
