// Stand-in for VideoCache (not served by any registry): a pass-through that hands back the URL of a
// cached file when one is complete in the cache directory, and the original URL otherwise.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;
    private volatile boolean running = true;

    private HttpProxyCacheServer(Builder builder) {
        cacheDirectory = builder.cacheDirectory;
        fileNameGenerator = builder.fileNameGenerator;
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && running && cacheDirectory != null && fileNameGenerator != null && url != null) {
            File cached = new File(cacheDirectory, fileNameGenerator.generate(url));
            if (cached.isFile() && cached.length() > 0) {
                return Uri.fromFile(cached).toString();
            }
        }
        // VideoCache would return a local proxy URL that caches the file as it streams, but this
        // stub returns the original URL.
        return url;
    }

    public void shutdown() {
        running = false;
    }

    public static final class Builder {
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator = url -> String.valueOf(url.hashCode());

        public Builder(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            cacheDirectory = dir;
            return this;
        }

        /**
         * The size is ignored here, unlike VideoCache, which caps its cache at this size.
         */
        public Builder maxCacheSize(long bytes) {
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
