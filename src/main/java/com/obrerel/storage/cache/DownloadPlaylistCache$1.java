/*
 * Captures the generic type Cache<List<Col>> so Gson can deserialize it.
 */
package com.obrerel.storage.cache;

import com.obrerel.model.Cache;
import com.obrerel.model.Col;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class DownloadPlaylistCache$1 extends TypeToken<Cache<List<Col>>> {
}
