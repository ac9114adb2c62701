/*
 * Stands in for the device's media store in Robolectric tests. Static helpers write real files
 * into a folder and record one row per file in three static lists, and the provider answers
 * queries from those lists. install must run first: it empties the lists and registers the
 * provider under the media store authority. addVideos and addImages only append rows, and later
 * queries see them because query reads the lists each time. The nested Scanner shadow completes
 * every scan request at once, so code that scans a path before querying goes straight on.
 */
package com.obrerel.ui.scan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store for tests: audio, video and image rows for real files, no genres; the scanner reports each path. */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Column order of the audio rows; each row built in install puts its values in this same
     * order.
     */
    private static final String[] AUDIO = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.DISPLAY_NAME};
    private static final String[] VIDEO = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE};
    private static final String[] IMAGES = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED};
    /**
     * Static so the rows written by the static helpers reach the provider instance Robolectric
     * creates; they stay across tests until install clears them.
     */
    private static final List<Object[]> songs = new ArrayList<>();
    private static final List<Object[]> videos = new ArrayList<>();
    private static final List<Object[]> images = new ArrayList<>();

    /** Puts songs on the device (files of 600 KB in dir, named title.mp3 unless the title has its own extension) and registers the store; returns their paths. */
    public static List<String> install(File dir, String... titles) throws IOException {
        // Clearing all three lists first keeps rows of an earlier test out of this one.
        songs.clear();
        videos.clear();
        images.clear();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // A title with a dot keeps its name, so "Old Tape.wma" stays a .wma file, while "River
            // Song" becomes "River Song.mp3".
            File file = new File(dir, titles[i].contains(".") ? titles[i] : titles[i] + ".mp3");
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // setLength makes a file of 614400 bytes without writing any content.
                raf.setLength(600 * 1024);
            }
            paths.add(file.getAbsolutePath());
            // Values follow the index: the second title (i = 1) gets id 101, "Artist 1", "Album
            // 1", album id 11 and track 2.
            songs.add(new Object[]{100L + i, titles[i], "Artist " + i, "Album " + i, 10L + i,
                    file.getAbsolutePath(), i + 1, "2020", file.getName()});
        }
        // Registered after the rows exist, so the first query already sees them.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        return paths;
    }

    /** Adds videos (files of 600 KB in dir) to the store that install registered; returns their paths. */
    public static List<String> addVideos(File dir, String... titles) throws IOException {
        List<String> paths = new ArrayList<>();
        for (String title : titles) {
            File file = new File(dir, title + ".mp4");
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(600 * 1024);
            }
            paths.add(file.getAbsolutePath());
            // Ids continue from the list's size, so they keep counting across calls: a first call
            // with two titles gives 200 and 201, and a later call starts at 202. The size column
            // is the file's length, 614400 bytes.
            videos.add(new Object[]{200L + videos.size(), title, "Artist", file.getAbsolutePath(), 60_000, file.length()});
        }
        return paths;
    }

    /** Adds pictures (small PNG files in dir) to the store that install registered; returns their paths. */
    public static List<String> addImages(File dir, String... names) throws IOException {
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 64 by 64 bitmap compressed to PNG, so the file holds a decodable image.
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
            // The added date grows by one for each image already listed.
            images.add(new Object[]{file.getName(), file.getAbsolutePath(), 1_600_000_000L + images.size()});
        }
        return paths;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The path suffix alone picks the table. Projection, selection, arguments and sort order
        // are ignored, so every cursor holds all of its table's columns, with rows in the order
        // they were added.
        if (uri.getPath().endsWith("/video/media")) {
            MatrixCursor cursor = new MatrixCursor(VIDEO);
            for (Object[] row : videos) {
                cursor.addRow(row);
            }
            return cursor;
        }
        if (uri.getPath().endsWith("/images/media")) {
            MatrixCursor cursor = new MatrixCursor(IMAGES);
            for (Object[] row : images) {
                cursor.addRow(row);
            }
            return cursor;
        }
        // Any other path, such as a genres table, gets an empty cursor with a single id column.
        if (!uri.getPath().endsWith("/audio/media")) {
            return new MatrixCursor(new String[]{MediaStore.Video.Media._ID});
        }
        MatrixCursor cursor = new MatrixCursor(AUDIO);
        for (Object[] row : songs) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The system's delete confirmation (MediaStore.createDeleteRequest): a screen that asks the user. */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        // Only this method answers; any other returns null.
        if (!"create_delete_request".equals(method)) {
            return null;
        }
        android.os.Bundle out = new android.os.Bundle();
        // The pending intent wraps an intent whose action is the method name, stored under the key
        // "result".
        out.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0,
                new android.content.Intent(method), android.app.PendingIntent.FLAG_IMMUTABLE));
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are ignored: insert gives null, and delete and update change no rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /** The phone's scanner: each requested path is reported scanned. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Each callback runs on the calling thread before scanFile returns, with a null uri;
            // mime types are ignored.
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }
}
