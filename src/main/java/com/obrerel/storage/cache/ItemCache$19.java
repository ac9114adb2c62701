package com.obrerel.storage.cache;

import com.obrerel.model.Cache;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingSuggestArtistBean;
import com.google.gson.reflect.TypeToken;

/**
 * Subclassing keeps this nested generic type readable at runtime for Gson.
 */
class ItemCache$19 extends TypeToken<Cache<BaseBean<TrendingSuggestArtistBean>>> {
    ItemCache$19() {
    }
}
