package com.obrerel.storage.cache;

import com.obrerel.model.Cache;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingWhatNewBean;
import com.google.gson.reflect.TypeToken;

/**
 * Subclassing keeps this nested generic type readable at runtime for Gson.
 */
class ItemCache$18 extends TypeToken<Cache<BaseBean<TrendingWhatNewBean>>> {
    ItemCache$18() {
    }
}
