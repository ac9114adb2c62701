package com.obrerel.biz.download.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.StorageUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.core.AppInitializer;
import app.net.HostConfig;

/** For the download tests: where the app fetches media from, room on the phone's storages, the start's stored queue. */
public final class DownloadFixture {
    private DownloadFixture() {
    }

    /** One test's media host (pointAt) and storages with room; the app's media hosts come back after the test. */
    public static final class MediaHost extends ExternalResource {
        private String sourceHost;
        private String sourceHostAlt;

        public void pointAt(String url) {
            HostConfig.sourceHost = HostConfig.sourceHostAlt = url;
        }

        @Override
        protected void before() {
            sourceHost = HostConfig.sourceHost;
            sourceHostAlt = HostConfig.sourceHostAlt;
            roomOnStorages();
        }

        @Override
        protected void after() {
            HostConfig.sourceHost = sourceHost;
            HostConfig.sourceHostAlt = sourceHostAlt;
        }
    }

    /** A phone with room on its storages (a download checks it before it starts or retries). */
    public static void roomOnStorages() {
        for (String root : StorageUtils.getExternalStoragePathsSafe(MusicApplication.getInstance())) {
            ShadowStatFs.registerStats(root, 1_000_000, 1_000_000, 1_000_000);
        }
    }

    /** True once the start has loaded the stored download queue (in the background); a download comes after it. */
    public static BooleanSupplier storedQueueLoaded() throws Exception {
        Field done = AppInitializer.class.getDeclaredField("postInitDone");
        done.setAccessible(true);
        return ((AtomicBoolean) done.get(AppInitializer.getInstance()))::get;
    }

    /** Waits with the main looper's clock moving on (delayed retries and progress), failing when it never holds. */
    public static void waitWithClock(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
