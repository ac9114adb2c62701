package com.obrerel.storage.cache;

import com.obrerel.model.WebBilling;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing keeps List<WebBilling> readable at runtime for Gson.
 */
class ItemCache$17 extends TypeToken<List<WebBilling>> {
    ItemCache$17() {
    }
}
