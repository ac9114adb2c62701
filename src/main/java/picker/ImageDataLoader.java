/*
 * The constructor starts the work at once. A named background thread runs load, and a main-looper
 * handler posts the result back. load walks one media-store cursor and builds an item for each
 * file that still exists. It files each item under its parent directory, then puts the all-images
 * folder in front.
 */
package picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.obrerel.vendor.imgpicker.bean.ImageFolder;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.galviza.obrerel.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's images from the media store off the main thread, newest first, and hands
 * them back grouped by folder: first one folder holding all images, then one per directory.
 * With a path, only the images under that directory are read. The result reaches the callback
 * on the main thread, unless the activity is finishing by then.
 */
public class ImageDataLoader {

    public interface Callback {
        void onFoldersLoaded(List<ImageFolder> folders);
    }

    /**
     * load reads these columns by position: 0 is the display name, 1 the file path and 2 the time
     * added.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED};

    public ImageDataLoader(final Activity activity, final String path, final Callback callback) {
        final ContentResolver resolver = activity.getContentResolver();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The all-images label is read from resources here, on the worker thread, through
                // the activity that is held.
                final List<ImageFolder> folders = load(resolver, path, activity.getString(R.string.ip_all_images));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The finishing state is checked on the main thread at delivery time, not
                        // when loading started.
                        if (!activity.isFinishing()) {
                            callback.onFoldersLoaded(folders);
                        }
                    }
                });
            }
        }, "ImageDataLoader").start();
    }

    private static List<ImageFolder> load(ContentResolver resolver, String path, String allName) {
        List<ImageFolder> folders = new ArrayList<>();
        ArrayList<ImageItem> all = new ArrayList<>();
        // With a path, the LIKE pattern path + "%" matches every file path that begins with it, so
        // files in its subdirectories are read as well.
        String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ?";
        String[] args = path == null ? null : new String[]{path + "%"};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String file = cursor.getString(1);
                // Rows with no path, or whose file is gone from disk, are skipped, so the counts
                // can be lower than the media store's.
                if (file == null || !new File(file).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem(file, cursor.getLong(2), 1);
                item.name = cursor.getString(0);
                all.add(item);

                File dir = new File(file).getParentFile();
                ImageFolder folder = new ImageFolder();
                folder.name = dir.getName();
                folder.path = dir.getAbsolutePath();
                // A fresh folder is built for each row only to look it up. indexOf compares it
                // with ImageFolder's equals, and on a match the stored folder takes its place, so
                // a directory is added once.
                int index = folders.indexOf(folder);
                if (index < 0) {
                    // Rows arrive newest first, so the first image found in a directory, its
                    // newest, becomes the cover.
                    folder.cover = item;
                    folder.images = new ArrayList<>();
                    folders.add(folder);
                } else {
                    folder = folders.get(index);
                }
                folder.images.add(item);
            }
        } catch (RuntimeException ignored) {
            // No media store or no read permission: no images.
        } finally {
            if (cursor != null) cursor.close();
        }
        // When no image was read, or the query failed, no all-images folder is added and the list
        // comes back empty.
        if (!all.isEmpty()) {
            ImageFolder allFolder = new ImageFolder();
            allFolder.name = allName;
            allFolder.path = "/";
            // The all list itself becomes the images of this folder, newest first. Its path "/"
            // sets it apart from the real directories.
            allFolder.cover = all.get(0);
            allFolder.images = all;
            folders.add(0, allFolder);
        }
        return folders;
    }
}
